/*
 * File utilities for an Android app: internal and external paths, bitmap loading, gzip compression
 * with a SHA-1 hash before upload through ApiClient, a per-day text log that can be appended to or
 * sent by intent, and merging of files in modification order. The mutable static folderName is
 * shared by the external-storage fallback, the database path log line and the log file name. The
 * external-storage methods read AppState.getAppContext() and AppState.isDebugEnabled(), so
 * AppState must be set up first. Helper failures are mostly caught and logged, but gzipFile,
 * computeSha1 and uploadFile throw to the caller.
 */
package com.selbetia.pos.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.enums.FileUploadType;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

public class FileHelper {
    private static final String logTag = FileHelper.class.getName();
    /**
     * Call setFolderName before logging starts, because the log file name is rebuilt from this
     * value on every call.
     */
    private static String folderName = "im3pos";

    public static void setFolderName(String folderName) {
        FileHelper.folderName = folderName;
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(String path) {
        // A missing file is a no-op, and the boolean result of delete is ignored.
        if (fileExists(path)) new File(path).delete();
    }

    public static Bitmap loadBitmap(String path, boolean reSize) {
        Bitmap b;
        
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            
            if (reSize) {
                // A sample size of 2 halves each dimension, so a 1000x800 image decodes as
                // 500x400, a quarter of the memory.
                options.inSampleSize = 2;
            }

            // decodeFile returns null for a missing or undecodable file instead of throwing, so
            // callers must null-check on both paths.
            b = BitmapFactory.decodeFile(path, options);
        } catch (Exception ex) {
            PosLogger.logException(ex);
            b = null;
        }
        
        return b;
    }
    
    public static String getDirPath(Context context) {
        return getSubDirPath(context, null);
    }
    
    public static String getSubDirPath(Context context, String subPath) {
        String retVal = null;

        try {
            File file;
            if (subPath != null) {
                file = new File(context.getFilesDir(), "/" + subPath + "/");
            } else {
                file = context.getFilesDir();
            }

            // Only the parent is created. For subPath "a/b" this makes filesDir/a and leaves b
            // itself to the caller.
            file.getParentFile().mkdirs();
            retVal = file.toString();
        } catch (Exception ex) {
            // On any exception retVal stays null, so callers get null rather than a path.
            PosLogger.logThrowableWithTag(logTag, ex);
        }

        return retVal;
    }

    public static String getDbPath(String fileName) {
        // The bare name is returned unless debug is on and external storage is writable.
        String retVal = fileName;

        if (AppState.isDebugEnabled() && isExternalStorageWritable()) {
            try {
                // Debug databases go under <storage>/db/, the same layout logDatabaseLocation
                // prints for adb pull.
                File file = new File(getStorageDir(), "/db/" + fileName);
                file.getParentFile().mkdirs();
                retVal = file.toString();
            } catch (Exception ex) {
                PosLogger.logThrowableWithTag(logTag, ex);
            }
        }

        return retVal;
    }

    /**
     * File compression and calculation of hash.
     */

    public static void gzipFile(File sourceFile, File targetFile) throws Exception {
        byte[] buffer = new byte[1024];

        FileInputStream fis = new FileInputStream(sourceFile);
        FileOutputStream fos = new FileOutputStream(targetFile);
        GZIPOutputStream gzos = new GZIPOutputStream(fos);

        int len;
        while ((len = fis.read(buffer)) != -1) {
            gzos.write(buffer, 0, len);
        }

        // Closing the GZIP stream writes the gzip trailer, and without it the target is not a
        // valid archive. It also closes fos, so the later fos.close() only repeats it.
        gzos.close();
        fos.close();
        fis.close();
    }

    public static String computeSha1(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");

        InputStream is = new BufferedInputStream(new FileInputStream(file));
        byte[] buff = new byte[1024];

        int readByte;
        while ((readByte = is.read(buff)) != -1) {
            md.update(buff, 0, readByte);
        }

        is.close();

        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // %02x prints each byte as two lowercase hex digits, treating a negative byte as
            // unsigned (-1 gives "ff"), so the 20-byte digest becomes 40 characters.
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }
    
    @SuppressLint({"SdCardPath", "HardwareIds"})
    public static void logDatabaseLocation(String fileName) {
        if (AppState.isDebugEnabled()) {
            String fullPath;

            // Retrieve the simulated external storage root...
            String rootPath = System.getenv("EXTERNAL_STORAGE");
            // Used when the environment variable is absent.
            if (rootPath == null) rootPath = "/sdcard/";

            // Retrieve the path for app-specific directory...
            File appFilesDir = AppState.getAppContext().getExternalFilesDir(null);
            // getExternalFilesDir returns null when external storage is unavailable, which selects
            // the folderName fallback below.
            if (appFilesDir != null) {
                String basePath = appFilesDir.getPath();

                // If external storage is emulated...
                if (Environment.isExternalStorageEmulated()) {
                    // Strip out everything from /Android/... onwards...
                    String[] pathFragments = basePath.split("\\/Android\\/");

                    if (pathFragments.length >= 2) {
                        // With rootPath "/sdcard", "/storage/emulated/0/Android/data/pkg/files"
                        // becomes "/sdcard/Android/data/pkg/files", a path adb can reach.
                        basePath = rootPath + "/Android/" + pathFragments[1];
                    }
                }

                fullPath = basePath;
            } else {
                // Fall back to simplest alternative...
                fullPath = rootPath + "/" + folderName;
            }

            // Append other directories and filename...
            fullPath += ("/db/" + fileName);

            // Build.SERIAL goes into "adb -s" so the printed command targets this device.
            PosLogger.logConfigWithTag(logTag, "DATABASE \"" + fileName + "\" RETRIEVABLE VIA: adb -s " + Build.SERIAL + " pull " + fullPath);
        }
    }

    @SuppressWarnings("unused")
    static void logToFile2(String tag, String text) {
        try {
            // Nothing is written unless external storage is mounted read-write.
            if (isExternalStorageWritable()) {
                String fileName = getLogFileName();
                File file = getLogFile(fileName);
                if (file != null) {
                    // Append mode makes every call during a day add to that day's file.
                    FileOutputStream fos = new FileOutputStream(file, true);
                    PrintWriter pw = new PrintWriter(fos);

                    if (text != null) {
                        pw.append(getTimestamp()).append(" : ").append(tag).append("  >  ").append(text).append("\n");
                    } else {
                        // A null text writes only a blank line.
                        pw.append("\n");
                    }

                    pw.flush();
                    pw.close();
                    fos.close();
                }
            }
        } catch (IOException ex) {
            Log.e(logTag, "logToFile() failed to access writeable storage", ex);
        }
    }

    public static StatusResponseDto uploadFile(String token, File file, FileUploadType fileType, String username, boolean reportingEnabled) throws Exception {
        // When reportingEnabled is true the payload is gzipped, and the same flag is passed on to
        // ApiClient.
        if (reportingEnabled) {
            // 1. Compress archive file
            File gz = new File(getDirPath(AppState.getAppContext()), "file.gz");
            // The fixed name is reused, so any file.gz left from an earlier call is removed first.
            if (gz.exists()) gz.delete();
            gzipFile(file, gz);

            // Reassigning file makes both the hash and the upload use the compressed bytes.
            file = gz;
        }

        // 2. Calculate compressed sha-1 hash
        String fileHash = computeSha1(file);

        // 3. Make file upload call
        InputStream fis = new FileInputStream(file);
        // A length of -1 marks the size as unknown. Chunked transfer then streams the file without
        // a Content-Length.
        cz.msebera.android.httpclient.entity.InputStreamEntity entityContent = new cz.msebera.android.httpclient.entity.InputStreamEntity(fis, -1L,
                cz.msebera.android.httpclient.entity.ContentType.APPLICATION_OCTET_STREAM);
        entityContent.setChunked(true);

        return ApiClient.uploadFile(token, fileType, username, fileHash, reportingEnabled, entityContent, true);
    }

    // ==========================================
    // PRIVATE METHODS
    // ==========================================

    private static boolean isExternalStorageWritable() {
        boolean canRead = false;
        boolean canWrite = false;
        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED sets both flags. The read-only state sets canRead alone, so it still
        // yields false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media...
            canRead = canWrite = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media...
            canRead = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write...
        }

        return canWrite && canRead;
    }

    private static File getStorageDir() {
        File logFilesDir = AppState.getAppContext().getExternalFilesDir(null);
        // With no app-specific external dir, logs and databases fall back to <external
        // root>/<folderName>.
        if (logFilesDir == null) {
            File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            logFilesDir = new File(sdCard, "/" + folderName + "/");
        }

        return logFilesDir;
    }

    private static File getLogFile(String fileName) {
        File logStorageFile = null;

        try {
            // Log files live in <storage>/logs/. Only the parent directory is created here, and
            // the file itself is created by the first write.
            logStorageFile = new File(getStorageDir(), "/logs/" + fileName);
            logStorageFile.getParentFile().mkdirs();
        } catch (Exception ex) {
            Log.e(logTag, "getLogStoragePath() failed to access writeable storage", ex);
        }

        return logStorageFile;
    }

    //================================================
    // Used to email the debug log file

    public static void sendDebugLog(Context context, String fileProviderAuthority) {
        // Only the current day's log file is sent.
        String fileName = getLogFileName();
        File file = getLogFile(fileName);

        if ((file != null) && file.exists() && file.canRead()) {
            Uri uri;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                uri = Uri.fromFile(file);
            } else {
                if (TextUtils.isEmpty(fileProviderAuthority)) {
                    throw new IllegalArgumentException("fileProviderAuthority cannot be null on this version of Android");
                }

                uri = FileProvider.getUriForFile(context, fileProviderAuthority, file);
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "DEBUG LOG: " + fileName);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lets the user pick an email or sharing app, which receives the log as
            // EXTRA_STREAM.
            context.startActivity(Intent.createChooser(sendIntent, "Send Debug Log..."));
        } else {
            PosLogger.logConfigWithTag("LogHelper", "Unable to email file - file not available/readable");
        }
    }

    private static String getLogFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        String dateSuffix = sdf.format(new Date());
        // Yields folderName, an underscore, the eight-digit local date and ".txt", so a new file
        // starts each calendar day.
        return folderName + "_" + dateSuffix + ".txt";
    }

    private static String getTimestamp() {
        // Millisecond precision in the device's default time zone, prefixed to each log line.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date());
    }

   /*----------------------------------------+
    | Merge log files                         |
    +----------------------------------------*/

    public static File[] listFilesSortedByDate(File dir) {
        File[] files = dir.listFiles();
        // Returns null, not an empty array, for an empty, missing or unreadable directory, so
        // callers must check for null.
        if (files == null || files.length == 0) return null;

        // The raw Comparator sorts ascending by lastModified, oldest first. Arrays.sort on objects
        // is stable, so files with equal times keep their listing order.
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByModified((File) o1, (File) o2);
            }

            public int compareByModified(File f1, File f2) {
                // Long.compareTo avoids the overflow that subtracting two timestamps could cause.
                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
            }
        });
        return files;
    }

    public static void mergeFiles(File[] files, File mergedFile) {
        try {

            // Opened in append mode, so anything already in mergedFile is kept and new lines
            // follow it.
            FileWriter fstream = new FileWriter(mergedFile, true);
            BufferedWriter out = new BufferedWriter(fstream);
            for (File f : files) {
                PosLogger.logConfigWithTag(logTag, "Merging: " + f.getName());
                FileInputStream fis;
                fis = new FileInputStream(f);
                BufferedReader in = new BufferedReader(new InputStreamReader(fis));

                String aLine;

                // readLine strips line terminators and newLine writes the platform separator, so
                // every line, including an unterminated last one, ends with the same separator.
                while ((aLine = in.readLine()) != null) {
                    out.write(aLine);
                    out.newLine();
                }
                in.close();
            }
            out.close();

        } catch (Exception ex) {
            // Any failure is logged and swallowed, and lines already written stay in mergedFile.
            PosLogger.logThrowableWithTag(logTag, ex);
        }
    }
}
