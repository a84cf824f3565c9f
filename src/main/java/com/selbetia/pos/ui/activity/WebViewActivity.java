/*
 * Shows a WebViewFragment in one of four modes, chosen from intent extras in onCreate: SSO login,
 * terms-of-service acceptance, confirm-on-close, or plain. createWebViewFragment builds the final
 * URL in steps: an optional host rebranding, an optional wrap in a login-token URL, then the SSO
 * device parameters. The fragment is added only once, under its tag. The fragment reports page
 * events through the WebViewListener callbacks. These drive the progress bar, the button states
 * and the pageLoaded and pageError flags. In SSO mode each finished page is checked for a token on
 * the auth server's login-sso-app path, and a token found there is returned as the activity
 * result.
 */
package com.selbetia.pos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.fragment.WebViewFragment;
import com.tmobile.pospro.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class WebViewActivity extends BaseSessionActivity implements WebViewFragment.WebViewListener {

    private WebViewFragment webViewFragment;
    private ProgressBar progressBar;
    private ImageView doneButton;
    private Button ssoPinLoginButton;
    private TextView headerText1;
    private TextView headerText2;
    private LinearLayout footerLayout;
    private Button negativeButton;
    private Button positiveButton;

    /**
     * Becomes true after the first page finishes while the activity is resumed. Because
     * onPageFinished2 reads it before setting it, the PIN login button can appear only from the
     * second finished page onward.
     */
    private boolean pageLoaded;
    /**
     * Reset on every page start and set by onPageError. In ToS mode it keeps the footer buttons
     * disabled after a failed load.
     */
    private boolean pageError;
    private boolean confirmOnClose;
    private boolean tosAcceptance;
    private boolean ssoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view_activity);

        // Only one mode is set, checked in order: SSO before ToS before confirm-on-close. SSO mode
        // also clears the WebView cookies, so the login page starts without cookies from earlier
        // web sessions.
        if (getIntent().getBooleanExtra("web_view_is_sso_login", false)) {
            ssoLogin = true;
            syncCheckSuspended = true;
            clearCookies();
        } else if (getIntent().getBooleanExtra("web_view_is_tos_acceptance", false)) {
            tosAcceptance = true;
        } else if (getIntent().getBooleanExtra("web_view_confirm_on_close", false)) {
            confirmOnClose = true;
        }

        // initViews must run after the mode flags are set, because it shows or hides the header
        // and footer based on tosAcceptance.
        initViews();
        // If a fragment with the tag already exists, for example after the activity is recreated,
        // it is kept and createWebViewFragment is not called. webViewFragment then stays null, and
        // key events go to the default dispatch.
        ensureWebViewFragment();
    }

    @Override
    protected boolean isSignatureActivityLocked() {
        return super.isSignatureActivityLocked();
    }

    private void initViews() {
        progressBar = findViewById(R.id.webview_progress);

        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceHelper.hideSoftKeyboard(WebViewActivity.this);
                // In ToS mode, closing counts as declining and returns RESULT_CANCELED. In
                // confirm-on-close mode the user is asked first. In SSO and plain mode the
                // activity finishes without setting a result here.
                if (ssoLogin) {
                    finish();
                } else if (tosAcceptance) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else if (confirmOnClose) {
                    showCloseConfirmation();
                } else {
                    finish();
                }
            }
        });

        ssoPinLoginButton = findViewById(R.id.btn_sso_pin_login);
        ssoPinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceHelper.hideSoftKeyboard(WebViewActivity.this);
                Intent intent = new Intent();
                // Returns RESULT_OK with the offline_login_requested flag instead of a token, so
                // the caller can switch to PIN login.
                intent.putExtra("offline_login_requested", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        negativeButton = findViewById(R.id.btn_footer_negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceHelper.hideSoftKeyboard(WebViewActivity.this);
                // The footer buttons act only in ToS mode; in every other mode the footer is
                // hidden.
                if (tosAcceptance) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        });
        positiveButton = findViewById(R.id.btn_footer_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceHelper.hideSoftKeyboard(WebViewActivity.this);
                if (tosAcceptance) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        headerText1 = findViewById(R.id.header_text_1);
        headerText2 = findViewById(R.id.header_text_2);
        footerLayout = findViewById(R.id.layout_footer);
        if (tosAcceptance) {
            headerText1.setText(getString(R.string.webview_header_tos_accept_1));
            headerText1.setVisibility(View.VISIBLE);
            headerText2.setText(getString(R.string.webview_header_tos_accept_2));
            headerText2.setVisibility(View.VISIBLE);
            negativeButton.setText(getString(R.string.decline));
            positiveButton.setText(getString(R.string.accept));
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            headerText1.setVisibility(View.GONE);
            headerText2.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        }
    }

    private void showCloseConfirmation() {
        // Only the yes button finishes; cancel has no listener, so the screen stays open.
        DialogHelper.showTwoButtonAlert(this, getString(R.string.please_confirm), getString(R.string.dialog_webview_close_message), getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, getString(R.string.cancel), null);
    }

    private void ensureWebViewFragment() {
        if (getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.web_view_container, createWebViewFragment(), WebViewFragment.TAG).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private WebViewFragment createWebViewFragment() {
        String url = getIntent().getStringExtra("web_view_url");
        PosLogger.logConfigWithTag(logTag, "URL before modification: " + url);
        // Branding applies when the extra asks for it and always in ToS mode. The login-token wrap
        // runs after it, so it uses the branded host. Each step returns null if the URL cannot be
        // parsed.
        if (getIntent().getBooleanExtra("web_view_url_branding_required", false) || tosAcceptance) {
            url = brandUrl(url);
        }
        if (getIntent().getBooleanExtra("web_view_url_auth_required", false)) {
            url = buildLoginUrl(url);
        }
        if (ssoLogin) {
            try {
                // Device identifier and description are URL-encoded before being appended. If
                // encoding fails, the URL is kept as it was and the error is logged.
                url = url + "?deviceIdentifier=" + encodeUrlParam(app.getDeviceIdentifier()) + "&deviceDescription=" + encodeUrlParam(app.getDeviceInfo());
            } catch (UnsupportedEncodingException e) {
                PosLogger.logThrowableWithTag(logTag, e);
            }
        }
        PosLogger.logConfigWithTag(logTag, "URL after modification: " + withoutQuery(url));
        // The web view is locked unless the caller passes lock_web_view as false.
        webViewFragment = WebViewFragment.newInstance(url, getIntent().getBooleanExtra("lock_web_view", true));
        return webViewFragment;
    }

    private String brandUrl(String url) {
        try {
            URL urlObj = new URL(url);
            String protocol = urlObj.getProtocol();
            String authority = urlObj.getAuthority();
            if (!TextUtils.isEmpty(AppSettings.getBrandPortalUrl())) {
                URL portalUrl = new URL(AppSettings.getBrandPortalUrl());
                protocol = portalUrl.getProtocol();
                authority = portalUrl.getAuthority();
            }
            StringBuilder modifiedUrl = new StringBuilder();
            modifiedUrl.append(protocol)
                    .append("://")
                    .append(authority);
            if (!TextUtils.isEmpty(urlObj.getFile())) {
                modifiedUrl.append(urlObj.getFile());
            }
            if (!TextUtils.isEmpty(urlObj.getRef())) {
                modifiedUrl.append("#").append(urlObj.getRef());
            }
            url = modifiedUrl.toString();
        } catch (Exception e) {
            url = null;
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return url;
    }

    private String buildLoginUrl(String url) {
        try {
            URL urlObj = new URL(url);
            StringBuilder modifiedUrl = new StringBuilder();
            modifiedUrl.append(urlObj.getProtocol())
                    .append("://")
                    .append(urlObj.getAuthority())
                    .append("/login-token")
                    .append("?token=").append(AuthSettings.getAuthToken())
                    .append("&locationid=").append(AppSettings.getAccountLocationId())
                    .append("&userid=").append(UserHelper.getUserId())
                    .append("&devicetypeid=").append(AppSettings.getDeviceType().key)
                    .append("&returnUrl=").append(encodeUrlParam(urlObj.getFile()));
            url = modifiedUrl.toString();
        } catch (Exception e) {
            url = null;
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return url;
    }

    private String encodeUrlParam(String param) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, so a space becomes "+" and "/" becomes "%2F".
        return URLEncoder.encode(param, "UTF-8");
    }

    // Drops the query part so tokens passed as parameters stay out of the log
    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        int queryStart = url.indexOf('?');
        return queryStart >= 0 ? url.substring(0, queryStart) : url;
    }

    @Override
    public void onPageStarted2(String url) {
        PosLogger.logConfigWithTag(logTag, "onPageStarted: " + withoutQuery(url));
        // A new page clears the error state of the previous one before any UI change.
        pageError = false;
        // resumed comes from the base class. While the activity is not resumed, start and finish
        // callbacks change no views. Finish callbacks then also leave pageLoaded alone and skip
        // the SSO token check.
        if (resumed) {
            progressBar.setVisibility(View.VISIBLE);
            if (ssoLogin) {
                doneButton.setVisibility(View.GONE);
                ssoPinLoginButton.setVisibility(View.GONE);
            } else if (tosAcceptance) {
                negativeButton.setEnabled(false);
                positiveButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onPageFinished2(String url) {
        PosLogger.logConfigWithTag(logTag, "onPageFinished: " + withoutQuery(url));
        if (resumed) {
            progressBar.setVisibility(View.GONE);
            if (ssoLogin) {
                doneButton.setVisibility(View.VISIBLE);
                // The PIN login button appears only after an earlier page has finished and the
                // auth configuration is present.
                if (pageLoaded && !AuthSettings.isConfigMissing()) {
                    ssoPinLoginButton.setVisibility(View.VISIBLE);
                }
            } else if (tosAcceptance && !pageError) {
                negativeButton.setEnabled(true);
                positiveButton.setEnabled(true);
            }
            pageLoaded = true;
            if (ssoLogin) {
                // The token check runs after the UI update, and on success it finishes the
                // activity.
                handleSsoRedirect(url);
            }
        }
    }

    @Override
    public void onPageError(String url) {
        PosLogger.logConfigWithTag(logTag, "onPageError: " + url);
        // Also called from handleSsoRedirect, with the server's error message or null in place of
        // a URL. It reveals the done button so the user can leave.
        pageError = true;
        if (resumed) {
            doneButton.setVisibility(View.VISIBLE);
            ssoPinLoginButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleSessionTimeout() {
        // When screen-lock PIN is allowed, this screen finishes before the base timeout handling
        // runs; otherwise only the base handling runs.
        if (AppSettings.isAllowScreenLockPin()) {
            finish();
        }
        super.handleSessionTimeout();
    }

    private void handleSsoRedirect(String url) {
        if (ssoLogin && !TextUtils.isEmpty(url)) {
            if (!url.equals("about:blank")) {
                try {
                    URL currentUrl = new URL(url);
                    URL serverUrl = new URL(AuthSettings.getServerUrl());
                    if (!currentUrl.getAuthority().equalsIgnoreCase(serverUrl.getAuthority())) {
                        PosLogger.logConfigWithTag(logTag, "Skip authtoken parsing: URL Authorities don't match: " + currentUrl.getAuthority() + " | " + serverUrl.getAuthority());
                        return;
                    }
                    if (!currentUrl.getPath().equalsIgnoreCase("/login-sso-app")) {
                        PosLogger.logConfigWithTag(logTag, "Skip authtoken parsing: URL paths don't match: " + currentUrl.getPath() + " | " + "/login-sso-app");
                        return;
                    }
                } catch (Exception e) {
                    PosLogger.logThrowableWithTag(logTag, e);
                    return;
                }
                String authtoken = getQueryParam(url, "token");
                // With no token, the page is treated as failed and the activity stays open, so the
                // user can close it or use PIN login.
                if (TextUtils.isEmpty(authtoken)) {
                    String errorMessage = getQueryParam(url, "errorMessage");
                    if (!TextUtils.isEmpty(errorMessage)) {
                        onPageError(errorMessage);
                    } else {
                        onPageError(null);
                    }
                    AuditLogger.logDebug(logTag, AuditEvent.Generic, "Authtoken missing - error returned: " + errorMessage);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("web_view_sso_authtoken", authtoken);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Returns the decoded value of the first query parameter with this exact, case-sensitive name.
     * It returns null if the name is absent, either argument is empty, or the URL cannot be
     * parsed.
     */
    private String getQueryParam(String url, String paramName) {
        String param = null;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(paramName)) {
            try {
                URI uri = new URI(url);
                List<NameValuePair> queryParams = URLEncodedUtils.parse(uri, "UTF-8");
                for (NameValuePair queryParam : queryParams) {
                    if (queryParam.getName().equals(paramName)) {
                        param = queryParam.getValue();
                        break;
                    }
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(logTag, e);
            }
        }
        return param;
    }

    private void clearCookies() {
        // API 23 and later remove cookies asynchronously with no callback and then flush. Older
        // versions clear them through a CookieSyncManager session and sync at the end.
        if (Build.VERSION.SDK_INT > 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Once the fragment and its web view exist, every key event goes to the web view and is
        // reported as consumed, so the activity's own key handling, including the back key, is
        // skipped.
        if (webViewFragment == null || webViewFragment.getWebView() == null) {
            return super.dispatchKeyEvent(event);
        } else {
            webViewFragment.getWebView().dispatchKeyEvent(event);
            return true;
        }
    }
}
