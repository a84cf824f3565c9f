package com.selbetia.pos.tsys;

import android.content.Context;
import android.util.Log;

import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.PosLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Daily text log files under the app files directory, each named LOGS_yyyyMMdd.txt and kept about
 * 30 days.
 */
class LogFile
{
    // Constants
    private static final String TAG = LogFile.class.getName(); // Stores the name of the class for logging purposes.
    /**
     * 30 days is 2,592,000,000 ms; a file whose midnight date is at least this old is removed.
     */
    private static final long RETENTION_MILLIS = TimeUnit.DAYS.toMillis(30);

    // Private Methods

    private static String getDirectoryPath(Context context, String path)
    {
        String result = null;

        try
        {
            File dirFile;

            if (path != null)
            {
                dirFile = new File(context.getFilesDir(), "/" + path + "/");
            }
            else
            {
                dirFile = context.getFilesDir();
            }

            // Ensure Existence of Directory File Parent
            dirFile.getParentFile().mkdirs();

            if (dirFile.exists())
            {
                result = dirFile.toString();
            }
        }
        catch (Exception e)
        {
            PosLogger.logThrowableWithTag(TAG, e);
        }

        return result;
    }

    static void appendLog(String tag, String message)
    {
        try
        {
            // A new day's file triggers cleanup of old files before the first write.
            File logFile = getLogFile(getTodayFileName());
            if (logFile != null)
            {
                // Create File Output Stream
                FileOutputStream fos = new FileOutputStream(logFile, true);
                PrintWriter writer = new PrintWriter(fos);

                if (message != null)
                {
                    writer.append(getTimestamp()).append(" : ").append(tag).append("  >  ").append(message).append("\n");
                }
                else
                {
                    // A null message writes only a blank line, with no timestamp or tag.
                    writer.append("\n");
                }

                // Flush
                writer.flush();

                // Close the Writer Object
                writer.close();

                // Close the File Output Stream
                fos.close();
            }
        }
        catch (IOException e)
        {
            // Failures are written to logcat only, so logging cannot recurse into this file.
            Log.e(TAG, "logToFile() failed to access internal storage", e);
        }
    }

    static File getLogDirectory(Context context)
    {
        File logDir = null;

        String logDirPath = getLogDirectoryPath(context);
        if (logDirPath != null)
        {
            logDir = new File(logDirPath);
        }

        return logDir;
    }

    // Private Methods
    private static String getLogDirectoryPath(Context context)
    {
        return getDirectoryPath(context, "LOGS");
    }

    private static File getLogsDirectory()
    {
        File logDir = null;

        // Uses the app-wide context; this needs AppState to be set up before the first log call.
        Context context = AppState.getAppContext();
        File file = context.getFilesDir();
        if (file != null)
        {
            logDir = new File(file.getAbsolutePath(), "/LOGS/");
        }

        return logDir;
    }

    private static File getLogFile(String fileName)
    {
        File result = null;

        try
        {
            File logsDirectory = getLogsDirectory();

            result = new File(logsDirectory, "/" + fileName);

            // If log file does not yet exist
            if (!result.exists())
            {
                // Perform file rotation to delete any log file older
                // than 30 days.
                deleteExpiredLogs();
            }
            result.getParentFile().mkdirs();
        }
        catch (Exception e)
        {
            Log.e(TAG, "getLogStoragePath() failed to access writeable storage", e);
            result = null;
        }

        return result;
    }

    // Perform file rotation.
    private static void deleteExpiredLogs()
    {
        File logsDirectory = getLogsDirectory();

        if (logsDirectory.isDirectory())
        {
            // Get reference to log file names in the form:
            // LOGS_20000101.txt
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

            // If the retention period is greater than 0
            if (RETENTION_MILLIS != 0)
            {
                // Get all files in the logs directory
                File[] files = logsDirectory.listFiles();

                // For each file in the directory
                for (int i = 0; files != null && i < files.length; i++)
                {
                    // Get reference to file
                    File file = files[i];

                    // If the current file is not a directory
                    if (!file.isDirectory())
                    {
                        // Create regular expression pattern in form: LOGS_[0-9]{8}\.txt
                        Pattern pattern = Pattern.compile("LOGS_[0-9]{8}\\.txt");
                        String name = file.getName();

                        // If the current file matches the pattern
                        if (pattern.matcher(name).matches())
                        {
                            try
                            {
                                // Parse the file name into a date
                                Date d = fmt.parse(name.substring("LOGS_".length()).substring(0, 8));

                                // If the file date is older than the retention period
                                if (System.currentTimeMillis() - d.getTime() >= RETENTION_MILLIS)
                                {
                                    // Delete the file
                                    file.delete();
                                }
                            }
                            catch (ParseException e)
                            {
                                // Print the stack trace
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    private static String getTodayFileName()
    {
        // Initialize Date Format with desired format
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);

        // Set the default time zone on the date format
        fmt.setTimeZone(TimeZone.getDefault());

        return String.format("LOGS_%s.txt", fmt.format(new Date()));
    }

    private static String getTimestamp()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getDefault());

        return format.format(new Date());
    }
}
