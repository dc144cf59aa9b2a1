/*
 * Shows the VietID sign-in page in a WebView and turns its navigation into login callbacks.
 * onCreate reads the action type and start URL from the intent or saved state, takes the callback
 * and notice URL from the shared VietIdController config, then loads the page. Each page start is
 * checked: the notice page reports an invalid app, and a URL that begins with the configured
 * redirect URI has its code parameter exchanged for a token on a background thread. The token is
 * stored before onSuccess is called. Load errors and a missing code finish the activity with
 * onFailed, and back with no history finishes it with onCancel.
 */
package com.solvevia.vietidsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevia.vietidsdk.entities.AccessToken;
import com.solvevia.vietidsdk.entities.ActionType;

import java.net.URL;
import java.util.Map;

public class VietIdAuthenActivity extends Activity {

    static final String TAG = VietIdAuthenActivity.class.getName();

    /**
     * Taken from the intent or saved state, defaulting to WEB_DIALOG, and written back in
     * onSaveInstanceState.
     */
    private ActionType actionType;
    /**
     * This is the start page that setupWebView loads. It stays empty when the intent has no URI
     * extra.
     */
    private String url = "";
    private ProgressDialog progressDialog;
    TextView emptyText;
    WebView nativeWebView;
    private WebView fallbackWebView;
    private RelativeLayout fallbackLayout;
    private RelativeLayout nativeLayout;
    private ImageView closeButton;
    ImageView backButton;
    /**
     * Comes from the controller config in onCreate and may stay null, so every call on it is
     * null-checked.
     */
    OnVietIdLoginCallback loginCallback;
    /**
     * Default notice page; onCreate replaces it with the debug or release host from the config
     * (the settings vietid.debug.url and vietid.url point those hosts elsewhere).
     */
    String invalidAppUrl = "https://oauth.vietid.net/notice/invalidApp";

    /**
     * New access token
     * @param code              Authentication code
     * @param redirectUrl       Redirect url
     */
    final void fetchAccessToken(String code, String redirectUrl){
        // getToken runs on a new thread, and each outcome is posted to the UI thread, where the
        // activity finishes before the callback fires.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VietIdController.BuilderConfig config = VietIdController.shared().getConfig();
                // AccessToken.convertToObj parses the raw string from getToken. A null object or
                // an empty token string counts as failure.
                final AccessToken accessToken = AccessToken.convertToObj(VietIdAuthentication.getToken(config.getClientId(), config.getClientSecret(), redirectUrl, code, config.isDebug()));

                if (accessToken != null && !TextUtils.isEmpty(accessToken.getAccessToken()))
                {
                    // The token is saved with the config's context before onSuccess is delivered.
                    AccessToken.setAccessToken(config.getContext(), accessToken);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            if (loginCallback != null) {
                                loginCallback.onSuccess(accessToken);
                            }
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            if (loginCallback != null) {
                                // A failed exchange is reported as code 404 with the invalid-token
                                // message.
                                VietIdException ex = new VietIdException(404, getString(R.string.str_token_invalid));
                                loginCallback.onFailed(ex);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Any exception from dismiss is swallowed, including the one thrown when the field is already
     * null. The field is always cleared, so the method can be called repeatedly.
     */
    final void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
        progressDialog = null;
    }

    /**
     * Cancelling this dialog finishes the activity, and no login callback is called on that path.
     * Any failure while building or showing the dialog is ignored.
     */
    final void showProgress() {
        try {
            progressDialog = new ProgressDialog(VietIdAuthenActivity.this);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.str_please_wait));
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The native layout is always shown and the fallback one hidden. The back arrow goes through
     * onBackPressed, so it follows the same history and exit rules as the system back key.
     */
    private void setupLayout() {
        fallbackLayout.setVisibility(View.GONE);
        nativeLayout.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        emptyText.setVisibility(View.GONE);
        nativeWebView.setVisibility(View.VISIBLE);

        // History and cache are cleared and caching is turned off, so each sign-in loads fresh
        // pages. The no-cache mode is only set above API 18.
        nativeWebView.clearHistory();
        nativeWebView.clearCache(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
            nativeWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        nativeWebView.getSettings().setAppCacheEnabled(false);
        nativeWebView.getSettings().setLoadsImagesAutomatically(true);
        nativeWebView.getSettings().setJavaScriptEnabled(true);
        nativeWebView.getSettings().setLoadWithOverviewMode(true);
        nativeWebView.getSettings().setUseWideViewPort(true);
        nativeWebView.setWebViewClient(new WebViewClient() {
            // Re-enables the back arrow. It is hidden (INVISIBLE, so it keeps its space) only when
            // exiting login is disabled and the WebView has no history, since back would then do
            // nothing.
            void updateBackButton(WebView webView) {
                backButton.setEnabled(true);
                if (VietIdController.shared().isDisableExitLogin() && !webView.canGoBack()) {
                    backButton.setVisibility(View.INVISIBLE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                updateBackButton(view);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateBackButton(view);
                dismissProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Back is disabled while a page loads. updateBackButton enables it again on
                // commit, finish or error.
                backButton.setEnabled(false);
                emptyText.setVisibility(View.GONE);
                // Any dialog from the previous page is dismissed before the URL checks, and
                // showProgress at the end puts up a new one.
                dismissProgress();
                String lowerURL = url.toLowerCase();
                // The invalid-app branch returns before showProgress, so no dialog is left over
                // after it finishes.
                if(lowerURL.equalsIgnoreCase(invalidAppUrl)){
                    Log.d(TAG, "Invalid application");
                    finish();
                    if(loginCallback != null){
                        VietIdException ex = new VietIdException(100, getString(R.string.str_invalid_application));
                        loginCallback.onFailed(ex);
                    }
                    return;
                } else {
                    // A page whose URL begins with the redirect URI is treated as the OAuth return
                    // and is never shown. For example, with redirect URI R, loading R?code=abc
                    // sends code abc to fetchAccessToken.
                    final String redirectUrl = VietIdController.shared().getConfig().getRedirectUri();
                    // Both the page URL and the configured redirect URI are compared in lowercase,
                    // so the prefix match ignores case.
                    if(lowerURL.startsWith(redirectUrl.toLowerCase())){
                        // The WebView is hidden so the redirect target page does not appear while
                        // the token is fetched.
                        nativeWebView.setVisibility(View.INVISIBLE);
                        try {
                            URL pageUrl = new URL(url);
                            // Only the code key of the query parameters is used.
                            Map<String, String> params = VietIdUtils.parseQueryParams(pageUrl);
                            if (params.containsKey("code")) {
                                String code = params.get("code");
                                fetchAccessToken(code, redirectUrl);
                            }
                            else {
                                // A redirect without a code parameter ends the login with 401.
                                finish();
                                if(loginCallback != null){
                                    VietIdException ex = new VietIdException(401, getString(R.string.str_getauthen_code));
                                    loginCallback.onFailed(ex);
                                }
                            }
                        } catch (Exception e) {
                            // A malformed URL or a parsing failure takes the same 401 path as a
                            // missing code.
                            e.printStackTrace();
                            finish();
                            if (loginCallback != null) {
                                VietIdException ex = new VietIdException(401, getString(R.string.str_getauthen_code));
                                loginCallback.onFailed(ex);
                            }
                        }
                    }
                }
                // This also runs after the redirect branch, so the dialog stays up while the token
                // request is in flight.
                showProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Older error callback. It passes the raw WebView error code and description to
                // onFailed after finishing.
                super.onReceivedError(view, errorCode, description, failingUrl);
                updateBackButton(view);
                dismissProgress();
                Log.d(TAG, "onReceivedError: " + errorCode);
                nativeWebView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                emptyText.setText(description);

                finish();
                if (loginCallback != null) {
                    VietIdException ex = new VietIdException(errorCode, description);
                    loginCallback.onFailed(ex);
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of subresources such as images or scripts are ignored. Only main-frame
                // errors, or errors with no request, end the login.
                if (request != null && !request.isForMainFrame()) {
                    return;
                }
                updateBackButton(view);
                dismissProgress();
                nativeWebView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                // These defaults are kept below API 23, where the WebResourceError getters are not
                // available.
                int errorCode = 300;
                String errorDescription = getString(R.string.unknown_error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    emptyText.setText(error.getDescription());
                    Log.d(TAG, "onReceivedError: " + error.getErrorCode());
                    errorDescription = String.valueOf(error.getDescription());
                    errorCode = error.getErrorCode();
                } else {
                    emptyText.setText(getString(R.string.unknown_error));
                }

                if (loginCallback != null) {
                    // A null error also falls back to code 300.
                    VietIdException ex = new VietIdException(error == null ? 300 : errorCode, errorDescription);
                    loginCallback.onFailed(ex);
                }
            }
        });
        nativeWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        nativeWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first. With none left, the activity closes and onCancel
        // is called, unless the controller disables exiting, in which case back does nothing.
        if (nativeWebView.canGoBack()) {
            nativeWebView.goBack();
        } else if (!VietIdController.shared().isDisableExitLogin()) {
            super.onBackPressed();
            if (loginCallback != null) {
                loginCallback.onCancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viet_id_authen);

        // A fresh launch reads the intent extras. A recreated activity reads the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            this.actionType = ActionType.WEB_DIALOG;
            if (intent.hasExtra("ACTION_TYPE"))
                this.actionType = ActionType.valueOf(intent.getStringExtra("ACTION_TYPE"));

            if (intent.hasExtra("URI"))
                this.url = intent.getStringExtra("URI");
        } else {
            // If the key is missing, the action type falls back to WEB_DIALOG. The URI becomes
            // null if its key is missing.
            this.actionType = ActionType.valueOf(savedInstanceState.getString("ACTION_TYPE", ActionType.WEB_DIALOG.name()));
            this.url = savedInstanceState.getString("URI");
        }

        // This first dialog is never shown. The first onPageStarted dismisses it, and showProgress
        // replaces it.
        this.progressDialog = new ProgressDialog(VietIdAuthenActivity.this);
        this.fallbackLayout = findViewById(R.id.layout_fallback);
        this.nativeLayout = findViewById(R.id.layout_native);
        this.closeButton = findViewById(R.id.imageview_close_dialog);
        this.backButton = findViewById(R.id.imageview_back);
        this.emptyText = findViewById(R.id.textview_empty);
        this.fallbackWebView = findViewById(R.id.webview_login_fallback);
        this.nativeWebView = findViewById(R.id.webview_login_native);

        // The back arrow starts hidden and is shown by the first page event that calls
        // updateBackButton.
        this.backButton.setVisibility(View.INVISIBLE);

        if (VietIdController.shared() != null) {
            final VietIdController.BuilderConfig config = VietIdController.shared().getConfig();
            // The path is appended to whichever host the system property or its fallback gives.
            this.invalidAppUrl = config.isDebug() ? System.getProperty("vietid.debug.url", "https://oauth.vietidv2.net") + "/notice/invalidApp" : System.getProperty("vietid.url", "https://oauth.vietid.net") + "/notice/invalidApp";
            this.loginCallback = config.getOnVietIdLoginCallback();
        }

        // This must come after the views, URL and callback are set, because it wires the WebView
        // client and loads the page at once.
        setupLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys match the intent extra names that onCreate reads, so both launch paths share
        // one format.
        outState.putString("ACTION_TYPE", actionType.name());
        outState.putString("URI", url);
        super.onSaveInstanceState(outState);
    }
}
