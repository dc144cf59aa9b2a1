/*
 * Runs the web login. The constructor checks the network first and, when offline, reports a
 * failure straight away without building any dialog; otherwise vInit shows a full-screen,
 * non-cancelable dialog whose WebView loads the login page. The WebViewClient watches every page
 * start for the redirect, then dismisses the dialog and calls the listener. The close button also
 * ends in onLoginFailed, while the language button flips the stored language and reloads the page
 * without closing.
 */
package vn.fentalix.game.sdk.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.NetworkUtils;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

/**
 * The login dialog: the SDK server's login page in a WebView. The page ends on
 * uri_login?status=...: success carries the user and the session (access token), which are stored
 * before the listener hears of them; anything else carries the message of the failure.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DialogLoginInter {
	/**
	 * Static, so it holds the most recently opened login dialog; a later instance replaces it.
	 */
	public static Dialog mDialog;
	Activity mActivity;
	OnLoginInterListener mOnLoginInterListener;
	OnChangeLanguage mOnChangeLanguage;
	WebView wv;

	public interface OnLoginInterListener {
		void onLoginFailed(String msg);

		void onLoginSuccessful(String userId, String sessionId);
	}

	public interface OnLogoutInterListener {
		void onLogoutSuccessful();
	}

	public interface OnChangeLanguage {
		void onChange(String lang);
	}

	public DialogLoginInter(Activity activity, OnLoginInterListener listener, OnChangeLanguage onChangeLanguage) {
		this.mActivity = activity;
		this.mOnLoginInterListener = listener;
		this.mOnChangeLanguage = onChangeLanguage;
		if (!NetworkUtils.isInternetConnected(activity)) {
			ToastUtils.vToastErrorNetwork(activity);
			// The listener still hears a failure, so the caller is answered even though no dialog
			// opens.
			listener.onLoginFailed(activity.getString(R.string.toastErrorNetwork));
			return;
		}
		vInit();
	}

	void vInit() {
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Set before show so that opening and closing use the dialog animation style.
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_login_inter);
		// Back cannot dismiss it; in the code shown only the close button or the login redirect
		// dismisses it.
		mDialog.setCancelable(false);
		mDialog.show();

		mDialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mOnLoginInterListener.onLoginFailed(mActivity.getString(R.string.toastLoginCanceled));
			}
		});
		mDialog.findViewById(R.id.btLanguage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Vietnamese becomes English, and any other stored value becomes Vietnamese; an
				// unset value reads as LANG_VI and so becomes English.
				String lang = Utils.LANG_VI.equals(Utils.getSelectedLang(mActivity)) ? Utils.LANG_EN : Utils.LANG_VI;
				Utils.setSelectedLang(mActivity, lang);
				mOnChangeLanguage.onChange(lang);
				// Reloaded so that the new lang goes into the page's parameters through
				// createDefaultSOAPParams.
				loadLoginPage();
			}
		});

		wv = (WebView) mDialog.findViewById(R.id.wv);
		// isClearCache resets its flag when read, so the cache and history are wiped once, on the
		// first login page after the flag was set.
		if (Utils.isClearCache(mActivity)) {
			wv.clearCache(true);
			wv.clearHistory();
		}
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shows the loading overlay on every page start; onPageFinished hides it.
				mDialog.findViewById(R.id.rl).setVisibility(View.VISIBLE);
				// Checked at page start so the redirect is caught before its page loads; both
				// substrings must appear, e.g. uri_login?status=success&user_id=7&access_token=t.
				if (url.contains("uri_login") && url.contains("status")) {
					Uri data = Uri.parse(url);
					mDialog.dismiss();
					if ("success".equals(data.getQueryParameter("status"))) {
						String userId = data.getQueryParameter("user_id");
						String token = data.getQueryParameter("access_token");
						// The token and user are stored before the listener runs, so a listener
						// reading Utils already sees the new session.
						Utils.saveSoapAccessToken(mActivity, token);
						Utils.saveUser(mActivity, userId, data.getQueryParameter("username"),
								data.getQueryParameter("email"), data.getQueryParameter("avatar"));
						mOnLoginInterListener.onLoginSuccessful(userId, token);
					} else {
						// Any status other than success counts as a failure; the message parameter
						// is shown and passed on as it is, and it is null when the page sent none.
						ToastUtils.vToastLong(mActivity, data.getQueryParameter("message"));
						mOnLoginInterListener.onLoginFailed(data.getQueryParameter("message"));
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
			}
		});
		loadLoginPage();
	}

	void loadLoginPage() {
		// redirect_uri is the bare marker uri_login that onPageStarted looks for; the default
		// parameters already begin with "&", so they are appended directly.
		wv.loadUrl(API2.login + "?redirect_uri=uri_login&app_id=" + Utils.getAppId(mActivity)
				+ Utils.createDefaultSOAPParams(mActivity));
	}
}
