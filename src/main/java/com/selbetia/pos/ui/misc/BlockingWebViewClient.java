/*
 * Holds a navigation-blocking flag and, when it is set, cancels every URL load the WebView offers
 * to this client; otherwise the default handling decides.
 */
package com.selbetia.pos.ui.misc;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BlockingWebViewClient extends WebViewClient
{

    private boolean blockNavigation;

    public BlockingWebViewClient( boolean blockNavigation )
    {
        this.blockNavigation = blockNavigation;
    }

    @SuppressWarnings( "deprecation" )
    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url )
    {
        // Returning true tells the WebView the load was handled, so no page change happens; the
        // flag is fixed at construction and never changes afterwards.
        return blockNavigation ? true : super.shouldOverrideUrlLoading( view, url );
    }
}
