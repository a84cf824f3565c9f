/*
 * Downloads a binary from a URL into a destination file, publishing whole-percent progress while
 * writing and optionally checking a SHA-1 hex digest afterwards. doInBackground prepares the
 * destination, opens the stream and reads Content-Length. It then hands the stream to writeToFile
 * and the written file to verifyHash. The outcome is carried as a BinaryDownloadStatus in the
 * returned result. Every return path calls waitForInit first, except the early exit when an
 * existing destination cannot be deleted.
 */
package com.selbetia.pos.async.web;

import android.text.TextUtils;

import com.selbetia.pos.constants.enums.BinaryDownloadStatus;
import com.selbetia.pos.domainobjects.BinaryDownloadResult;
import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.utils.HttpClientUtils.HttpResult;
import com.selbetia.pos.library.utils.PosLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class BinaryDownloadTask extends WebServiceTask<Void, Integer, BinaryDownloadResult> {
	private static final String logTag = BinaryDownloadTask.class.getName();
	
	private String url;
	private int bufferSize;
	private boolean useFile;
	private File destination;
	private String expectedHash;
	/**
	 * The last percentage published. It starts at 0, so 0% is never published, and only a change
	 * of whole percent triggers publishProgress2.
	 */
	private int lastProgress;
	
	public BinaryDownloadTask(android.support.v4.app.FragmentActivity parent, String url, int bufferSize, File destination,
			String expectedHash) {
		super(parent);
		
		this.url = url;
		this.bufferSize = bufferSize;
		this.destination = destination;
		this.expectedHash = expectedHash;
		useFile = true;
	}

	@Override
	protected BinaryDownloadResult doInBackground(Void... params) {
		BinaryDownloadResult result = new BinaryDownloadResult();
		
		if(destination != null) {
			if(destination.mkdirs()) {
				PosLogger.logConfigWithTag(logTag, "Created directory hierarchy in preparation for download: "
						+ destination.getAbsolutePath());
			}
			
			// Any existing entry at the destination must be removed first. If deletion fails, the
			// task returns DownloadError without opening a connection.
			if(destination.exists() && !destination.delete()) {
				PosLogger.logConfigWithTag(logTag, "Unable to delete existing file in preparation for replacement: "
						+ destination.getAbsolutePath());
				result.setStatus(BinaryDownloadStatus.DownloadError);
				return result;
			}
		}
		
		HttpResult connection = null;
		
		try {
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/octet-stream");
			
			connection = HttpClientUtils.getStream(url, headers, -1, true);
			
			// A null connection means ConnectionError. Any status other than 200, or a thrown
			// exception, means DownloadError.
			if(connection == null) {
				result.setStatus(BinaryDownloadStatus.ConnectionError);
			} else if(connection.getStatusCode() != 200) {
				result.setStatus(BinaryDownloadStatus.DownloadError);
			}
		} catch(Exception ex) {
			PosLogger.logThrowableWithTag(logTag, ex);
			result.setStatus(BinaryDownloadStatus.DownloadError);
		}
		
		// The status is still null only while nothing has failed, so a non-null status here marks
		// a failure and ends the task.
		if(connection == null || result.getStatus() != null) { waitForInit(); return result; }
		
		int fileSize = 0;
		
		try {
			// Non-digit characters are stripped before parsing, so "1,048,576" becomes 1048576. A
			// missing header, an all-non-digit value or a number beyond int range throws and
			// leaves the size at 0, which turns progress reporting off.
			fileSize = Integer.parseInt(connection.getHeaders().get("Content-Length").replaceAll("[^\\d]", ""));
		} catch(Exception ignored) {
			fileSize = 0;
		}
		
		if(useFile) {
			try {
				result.setDestinationFile(writeToFile(connection.getStream(), fileSize));
				result.setStatus(BinaryDownloadStatus.Success);
				
				// The hash is checked only when one was supplied. A mismatch yields
				// ValidationError, but the written file stays set in the result.
				if(!TextUtils.isEmpty(expectedHash)) {
					if(!verifyHash()) {
						result.setStatus(BinaryDownloadStatus.ValidationError);
					}
				}
			} catch(Exception e) {
				// On an exception while writing or hashing, the file reference is cleared, so a
				// file is only returned alongside Success or ValidationError.
				PosLogger.logThrowableWithTag(logTag, e);
				result.setDestinationFile(null);
				result.setStatus(BinaryDownloadStatus.DownloadError);
			}
		} else {
			try {
				result.setByteArray(readBytes(connection.getStream()));
				result.setStatus(BinaryDownloadStatus.Success);
			} catch(Exception e) {
				PosLogger.logThrowableWithTag(logTag, e);
				result.setByteArray(null);
				result.setStatus(BinaryDownloadStatus.DownloadError);
			}
		}
		
		waitForInit();
		return result;
	}
	
	private byte[] readBytes(InputStream source) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		try {
			byte[] buffer = new byte[bufferSize];
			int read = 0;
			
			while((read = source.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, read);
			}

			return output.toByteArray();
		} finally {
			source.close();
			output.close();
		}
	}
	
	private File writeToFile(InputStream source, int size) throws IOException {
		OutputStream output = new BufferedOutputStream(new FileOutputStream(destination));
		
		try {
			byte[] buffer = new byte[bufferSize];
			
			int read = 0;
			long totalReceived = 0;
			
			while((read = source.read(buffer)) != -1) {
				totalReceived += read;
				
				if(size > 0) {
					// The percentage is truncated: 512 of 2048 bytes gives 25, and 2047 of 2048
					// gives 99. It can pass 100 if more bytes arrive than Content-Length stated.
					int downloadProgress = (int)(((double)totalReceived / (double)size) * 100);
					
					if(downloadProgress != lastProgress) {
						lastProgress = downloadProgress;
						publishProgress2(downloadProgress);
					}
				}
				
				output.write(buffer, 0, read);
			}
		} catch(IOException ex) {
			// Read or write errors are logged and rethrown so doInBackground records
			// DownloadError. The finally block closes both streams either way.
			PosLogger.logThrowableWithTag(logTag, ex);
			throw ex;
		} finally {
			source.close();
			output.close();
		}
		return destination;
	}

	/**
	 * Re-reads the written file in 1 KB chunks and formats the digest as two lowercase hex digits
	 * per byte. It compares the result with expectedHash ignoring case, so an uppercase expected
	 * value also matches.
	 */
	private boolean verifyHash() throws Exception {
		// generates and verifies SHA-1 hashes for downloaded files

		MessageDigest md = MessageDigest.getInstance("SHA-1");
		InputStream ins = new BufferedInputStream(new FileInputStream(destination));

		byte[] buffer = new byte[1024];
		int read = 0;

		while((read = ins.read(buffer)) != -1) {
			md.update(buffer, 0, read);
		}

		ins.close();
		StringBuilder hashStr = new StringBuilder();

		for(byte b : md.digest()) {
			hashStr.append(String.format("%02x", b));
		}

		boolean passed = expectedHash.equalsIgnoreCase(hashStr.toString());

		if(!passed) {
			PosLogger.logConfigWithTag(logTag, "Binary download hash mismatch - Calculated: "
					+ hashStr.toString() + " / Reported: " + expectedHash);
		}

		return passed;
	}
}
