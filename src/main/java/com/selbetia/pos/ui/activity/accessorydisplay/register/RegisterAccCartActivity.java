/*
 * Shows the cart on the accessory display beside an advertising image. The cart comes from the
 * launching command if there is one, and later through updateCart. The image is reloaded from the
 * app's files on every resume and whenever onAdImageUpdated is invoked. A stored image replaces
 * the default logo only if it exists and decodes.
 */
package com.selbetia.pos.ui.activity.accessorydisplay.register;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.fragment.CartFragment;
import com.tmobile.pospro.R;

public class RegisterAccCartActivity extends RegisterAccessoryDisplayActivity
{
    //region Variables
    /*************************************** Instance Elements ********************************************/
    private CartFragment cartFragment;
    private ImageView adImageView;
    //endregion

    //region Activity Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessorydisplay_register_cart_activity);

        cartFragment = (CartFragment)getSupportFragmentManager().findFragmentById(R.id.cart_fragment);
        cartFragment.setSelectionMode(CartFragment.SelectionMode.None);

        AccessoryDisplayCommand extra = getCommandExtra();

        // getCommandExtra may return null here; in that case the cart is filled only by a later
        // updateCart call.
        if(extra != null)
        {
            updateCart(extra.getCart());
        }

        // Must be found here in onCreate, because onResume, which always follows, loads the image
        // into it.
        adImageView = (ImageView)findViewById(R.id.ad_half_screen);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so an image changed while the screen was hidden is picked up.
        startDisplayService();
    }
    //endregion

    //region Methods
    /*************************************** Private Methods *********************************************/
    private void showAdBitmap(Bitmap bitmap)
    {
        try
        {
            // FIT_CENTER scales the whole bitmap to fit the view and keeps its aspect ratio. Any
            // view error is logged rather than crashing the display.
            adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            adImageView.setImageBitmap(bitmap);
        }
        catch (Exception e)
        {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    private void bindDisplayService()
    {
        try
        {
            // CENTER_INSIDE leaves the logo at its own size when it fits and only shrinks it
            // otherwise.
            adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            adImageView.setImageResource(R.drawable.logo_dark);
        }
        catch (Exception e)
        {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    private void startDisplayService()
    {
        // The file name is appended straight onto the returned directory path, with no separator
        // added.
        String adImagePath = FileHelper.getFilesDirPath(this) + "image_ad";

        if(FileHelper.fileExists(adImagePath))
        {
            Bitmap bitmap = FileHelper.loadBitmap(adImagePath, true);
            // A file that exists but decodes to null falls back to the logo, the same as a missing
            // file.
            if(bitmap != null)
            {
                showAdBitmap(bitmap);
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
    //endregion

    //region Overrides
    /*************************************** Overrides *************************************************/
    @Override
    protected void updateCart(Cart cart)
    {
        // Overrides the base-class hook and is also called directly from onCreate with the cart
        // from the launch extra.
        cartFragment.setCart(cart, true);
    }

    @Override
    protected void onAdImageUpdated()
    {
        startDisplayService();
    }
    //endregion
}
