/*
 * Shows the idle splash screen on the accessory display. On every resume, and whenever
 * onSplashImageUpdated is invoked, it loads a stored splash image from the app's files. If that
 * file is missing or does not decode, it shows the default logo on the window background instead.
 */
package com.selbetia.pos.ui.activity.accessorydisplay.register;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.tmobile.pospro.R;

public class RegisterAccSplashActivity extends RegisterAccessoryDisplayActivity
{
    /*************************************** Instance Elements ********************************************/
    private ImageView splashImage;
    private RelativeLayout rootLayout;
    private TextView buildInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessorydisplay_register_splash_activity);

        rootLayout = (RelativeLayout) findViewById(R.id.content);
        splashImage = (ImageView) findViewById(R.id.splash_image);
        buildInfo = (TextView)  findViewById(R.id.build_info);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        startDisplayService();
    }

    /*************************************** Overrides ***************************************************/
    @Override
    protected void onSplashImageUpdated()
    {
        startDisplayService();
    }

    /*************************************** Private Methods *********************************************/
    private void startDisplayService()
    {
        // The file name is joined to the directory path with no separator added.
        String imagePath = FileHelper.getFilesDirPath(this) + "image_splash";

        if(FileHelper.fileExists(imagePath))
        {
            Bitmap bitmap = FileHelper.loadBitmap(imagePath, true);

            // A file that exists but decodes to null falls back to the logo, the same as a missing
            // file.
            if(bitmap != null)
            {
                showSplashBitmap(bitmap);
            }
            else
            {
                bindDisplayService();
            }
        }
        else
        {
            bindDisplayService();
        }
    }

    private void showSplashBitmap(Bitmap bitmap)
    {
        try
        {
            // The black background fills whatever area the fitted image leaves uncovered, since
            // FIT_CENTER keeps the whole image visible at its own aspect ratio.
            rootLayout.setBackgroundResource(android.R.color.black);
            splashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            splashImage.setImageBitmap(bitmap);
        }
        catch (Exception e)
        {
            // View errors are logged instead of crashing the screen.
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    private void bindDisplayService()
    {
        try
        {
            // The background is reset along with the image, so switching from a stored image back
            // to the logo also removes the black background.
            rootLayout.setBackgroundResource(R.drawable.window_bg);
            splashImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            splashImage.setImageResource(R.drawable.logo_dark);
        }
        catch (Exception e)
        {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

}
