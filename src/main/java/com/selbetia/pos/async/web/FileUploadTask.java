/*
 * Uploads a file, or the merged contents of a directory, with the given upload type, name and
 * overwrite flag. The DTO passes through waitForDto before being wrapped in a Response.
 */
package com.selbetia.pos.async.web;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.FileUploadType;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;

import java.io.File;

public class FileUploadTask extends WebServiceTask<Void, Void, Response<StatusResponseDto>> {
	private static final String logTag = FileUploadTask.class.getName();
	
	private File file;
	private FileUploadType uploadType;
	private String fileName;
	private boolean overwrite;
	
	public FileUploadTask(android.support.v4.app.FragmentActivity parent, File file, FileUploadType uploadType, String fileName,
						  boolean overwrite) {
		super(parent);
		
		// A missing file fails at construction, before the task can be executed.
		if(!file.exists()) { throw new IllegalStateException("File does not exist: " + file.toString()); }
		this.file = file;
		this.uploadType = uploadType;
		this.fileName = fileName;
		this.overwrite = overwrite;
	}

	@Override
	protected Response<StatusResponseDto> doInBackground(Void... params) {
		Response<StatusResponseDto> result = null;
		
		try {
			File fileToUpload = file;

			// For a directory, its files are merged in date order into mergefile.txt inside that
			// same directory. Any earlier merge file is deleted first so its old content is not
			// merged again.
			if(file.isDirectory()) {
				fileToUpload = new File(file, "mergefile.txt");
				if(fileToUpload.exists()) { fileToUpload.delete(); }
				FileHelper.mergeFiles(FileHelper.listFilesSortedByDate(file), fileToUpload);
			}

			result = new Response<>(waitForDto(FileHelper.uploadFile(getAuthToken(), fileToUpload, uploadType, fileName, overwrite)));

		} catch(Exception ex) {
			// Any exception is only logged, so the task then returns null instead of a Response
			// and skips waitForDto. Callers must handle a null result.
			PosLogger.logThrowableWithTag(logTag, ex);
		}
		
		return result;
	}
}
