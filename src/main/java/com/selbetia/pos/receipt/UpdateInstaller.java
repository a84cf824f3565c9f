/*
 * Checks for, locates and installs application updates. isUpdateAvailable compares the server's
 * build number with the local versionCode 400, getUpdateFile gives the expected APK path, and
 * installUpdate builds an install intent suited to the API level, tries EloView silent install
 * first and otherwise starts the system installer.
 */
package com.selbetia.pos.receipt;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.async.tasks.BaseWebServiceTask;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.VersionResponseDto;
import com.selbetia.pos.device.EloViewHelper;

import java.io.File;

public class UpdateInstaller extends BaseWebServiceTask {
    private static final String TAG = UpdateInstaller.class.getName();

    public static boolean isUpdateAvailable(VersionResponseDto dto) {
        //Use versionCode here
        PosLogger.logConfigWithTag(TAG, "Software update check - local versionCode:400 / reported from server: " + dto.getBuildVersionInt());

        // The comparison is strict, so a server build of 400 reports no update and 401 reports
        // one.
        return (dto.getBuildVersionInt() > 400);
    }

    public static int getBufferSize() {
        // 64 KiB, that is 65536 bytes.
        return 64 * 1024;
    }

    public static File getUpdateFile() {
        // Points into the app-specific external files directory, giving <dir>/updates/update.apk;
        // the directory is not created here.
        String updatesDir = MainApplication.getInstance().getExternalFilesDir(null) + "/updates";
        File apkFile = new File(updatesDir, "update.apk");
        return apkFile;
    }

    public static void installUpdate(File file) {
        Uri uri = null;
        Intent intent = null;

        if (Build.VERSION.SDK_INT <= 23) {
            uri = Uri.fromFile(file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            String packageName = "com.tmobile.pospro.fileprovider";

            uri = FileProvider.getUriForFile(MainApplication.getInstance(), packageName, file);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(uri);
        }

        // Short-circuit order means silentInstall runs only when the EloView SDK exists, and the
        // installer activity starts if the SDK is absent or silent install returns false.
        if (!EloViewHelper.isEloViewSdkExists() || !EloViewHelper.silentInstall(uri)) {
            // NEW_TASK is needed to start an activity from the application context, and the read
            // grant lets the installer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            MainApplication.getInstance().startActivity(intent);
        }
    }
}
