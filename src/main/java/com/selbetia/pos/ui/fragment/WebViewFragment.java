/*
 * Hosts a WebView that loads a URL passed in as an argument and reports page start, finish and
 * error events to the activity, which must implement WebViewListener. The fragment is retained
 * across configuration changes, so the WebView field outlives the view hierarchy. onCreateView
 * destroys any old WebView and builds a fresh one, onDestroyView marks it detached, and onDestroy
 * destroys it. Every error callback passes null as the message and writes the detail to the audit
 * log.
 */
package com.selbetia.pos.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.device.EloViewHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.ui.misc.BlockingWebViewClient;
import com.selbetia.pos.ui.views.ImeOptionsWebView;

public class WebViewFragment extends BaseFragment2 {

	public static final String TAG = WebViewFragment.class.getName();

	/**
	 * lock is handed to BlockingWebViewClient when the client is created.
	 */
	public static WebViewFragment newInstance(String url, boolean lock) {
		WebViewFragment fragment = new WebViewFragment();

		Bundle args = new Bundle();
		args.putString("web_view_url", url);
		args.putBoolean("lock_web_view", lock);
		fragment.setArguments(args);

		return fragment;
	}

	private WebViewListener webViewListener;

	public WebView getWebView() {
		// Returns null between onDestroyView and the next onCreateView, even though the WebView
		// object still exists.
		return attached ? webView : null;
	}

	private String url;
	private boolean locked;

	private boolean attached;

	private ImeOptionsWebView webView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Get the extras
		url = getArguments().getString("web_view_url");
		locked = getArguments().getBoolean("lock_web_view");

		// Add the callbacks listener
		try {
			// A failed cast is rethrown with the activity named, so a host without the interface
			// fails at attach time rather than on the first page event.
			webViewListener = (WebViewListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IWebViewFragmentCallbacks");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A retained instance can reach here still holding the WebView of a previous view; that
		// one is destroyed before a new one replaces it.
		if (webView != null) {
			webView.destroy();
		}

		webView = new ImeOptionsWebView(getActivity());
		attached = true;

		// Setup the WebView
		webView.setWebViewClient(createWebViewClient());
		// Long presses are consumed here and long clicks are turned off, so they do not reach the
		// WebView's own handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setLongClickable(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		// Built-in zoom is on but its on-screen buttons are hidden, so zooming is by gesture only.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(false);
		// Both helpers need webView to exist, so they run after it is created and before loadUrl.
		enableThirdPartyCookies();
		applyInitialScale();

		webView.loadUrl(url);

		return webView;
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onResume() {
		webView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		attached = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	private BlockingWebViewClient createWebViewClient() {
		return new BlockingWebViewClient(locked) {

			// Page started to load
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				PosLogger.logConfigWithTag(TAG, "onPageStarted: " + url);
				webViewListener.onPageStarted2(url);
			}

			// Page finished loading
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PosLogger.logConfigWithTag(TAG, "onPageFinished: " + url);
				webViewListener.onPageFinished2(url);
			}

			// HTTP error occurred
			@Override
			@SuppressWarnings("deprecation")
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The deprecated signature serves older platforms and the request-based one newer
				// platforms; both report an error the same way.
				webViewListener.onPageError(null);
				AuditLogger.logDebug(TAG, AuditEvent.Generic, "onReceivedError: " + description);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				webViewListener.onPageError(null);
				AuditLogger.logDebug(TAG, AuditEvent.Generic, "onReceivedError: " + error.toString());
			}

			// HTTP error received
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				// Ignore favicon failures
				if (!request.getUrl().getPath().equals("/favicon.ico")) {
					webViewListener.onPageError(null);
					AuditLogger.logDebug(TAG, AuditEvent.Generic, "onReceivedHttpError: " + request.getUrl().toString() + " :: " + errorResponse.getStatusCode());
				}
			}

			// SSL error received
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				webViewListener.onPageError(null);
				AuditLogger.logDebug(TAG, AuditEvent.Generic, "onReceivedSslError: " + error.toString());
			}
		};
	}

	private void enableThirdPartyCookies() {
		// Third-party cookies are turned on only for the book-fair flavor on Lollipop or newer,
		// where setAcceptThirdPartyCookies exists.
		if (FlavorUtils.isBookFairFlavor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
	}

	private void applyInitialScale() {
		if (EloViewHelper.isEloViewSdkExists()) {
			// setInitialScale takes a percentage, so pages start at 150 percent when the EloView
			// SDK is present.
			webView.setInitialScale(150);
		}
	}

	/**
	 * Start and finish events carry the page URL, and every error path in this fragment passes
	 * null as msg.
	 */
	public interface WebViewListener {
		void onPageStarted2(String url);

		void onPageFinished2(String url);

		void onPageError(String msg);
	}
}
