/*
 * A WebView that makes the soft keyboard offer a Next action in place of the page's own action,
 * and turns on remote WebView debugging outside Production.
 */
package com.selbetia.pos.ui.views;

import android.content.Context;
import android.os.Build;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.constants.AppConstants;

public class ImeOptionsWebView extends WebView
{
	public ImeOptionsWebView(Context context)
	{
		super(context);
		configureDebugging();
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// The action values share the bits of IME_MASK_ACTION, so these masks together clear bits
		// 0 to 2. For DONE (6), clearing 2 and then 4 leaves 0, and the OR with NEXT (5) then
		// gives 5.
		outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_GO;
		outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_SEARCH;
		outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_SEND;
		outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_DONE;
		outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_NONE;
		outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
		return connection;
	}

	private void configureDebugging()
	{
		if (AppConfig.runMode != AppConstants.Environment.Production)
		{
			// setWebContentsDebuggingEnabled exists from API 19; it is static, so it applies to
			// every WebView in the process.
			if (Build.VERSION.SDK_INT >= 19)
				setWebContentsDebuggingEnabled(true);
		}
	}
}
