/*
 * Shows a full-screen notice dialog built from a JSON object as soon as it is constructed. The
 * constructor stores the activity and callbacks, then vInitUI sets the message text and shows or
 * hides the retry, logout and detail buttons according to the "retry", "logout" and "detail_url"
 * fields. Retry calls the caller's onRetryListener when online, logout clears the saved access
 * token and hands off to MobiSdkInter, and detail opens the URL in another app.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.utils.AnimationUtils;
import vn.fentalix.game.sdk.utils.NetworkUtils;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

public class DialogNotice implements OnClickListener {

	Activity mActivity;
	Dialog mDialog;
	DialogLoginInter.OnLoginInterListener loginListener;
	DialogLoginInter.OnLogoutInterListener logoutlistener;

	onRetryListener onRetryListener;

	public DialogNotice(Activity activity, JSONObject obj,
			onRetryListener onRetryListener,
			DialogLoginInter.OnLogoutInterListener logoutlistener,
			DialogLoginInter.OnLoginInterListener loginListener) {
		this.mActivity = activity;
		this.onRetryListener = onRetryListener;
		this.loginListener = loginListener;
		this.logoutlistener = logoutlistener;
		// The dialog is created and shown here, so building an instance is enough to display it.
		vInitUI(obj);

	}

	@Override
	public void onClick(View v) {
		AnimationUtils.vAnimationClick(v);

	}

	public void vInitUI(JSONObject obj) {
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		WindowManager.LayoutParams params = mDialog.getWindow()
				.getAttributes();
		params.windowAnimations = R.style.dialogAnim;
		mDialog.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_notice_inter);
		Utils.getIconGame(mActivity);
		// Back presses and outside taps do not close the dialog, so it closes only through a
		// successful retry or the logout button.
		mDialog.setCancelable(false);
		mDialog.show();

		// A missing "message", "retry", "logout" or "detail_url" is read as an empty string, so
		// every step still runs and each button gets its visibility set.
		try {
			String msg = obj.has("message") ? obj.getString("message") : "";
			TextView tv = (TextView) mDialog.findViewById(R.id.tv);
			tv.setText(msg);
			// optString gives "" for a missing key, so only the exact text "1" shows the button; a
			// value such as "true" or "0" hides it.
			if (obj.optString("retry").equals("1")) {
				mDialog.findViewById(R.id.btRetry).setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.btRetry).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Offline taps only show a toast and leave the dialog open, so the
								// user can try again once connected.
								if (NetworkUtils
										.isInternetConnected(mActivity)) {
									AnimationUtils.vAnimationClick(v);
									// The listener is called before dismissing and must be
									// non-null whenever "retry" is "1", or the tap throws.
									onRetryListener.onRetry();
									mDialog.dismiss();
								} else
									ToastUtils.vToastErrorNetwork(mActivity);

							}
						});
			} else {
				mDialog.findViewById(R.id.btRetry).setVisibility(View.GONE);
			}
			if (obj.optString("logout").equals("1")) {
				mDialog.findViewById(R.id.btLogout)
						.setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.btLogout).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The dialog closes first, then the stored access token is
								// overwritten with an empty string before the SDK is told to log
								// out.
								mDialog.dismiss();
								AnimationUtils.vAnimationClick(v);
								Utils.saveSoapAccessToken(mActivity, "");
								MobiSdkInter.logoutFromNotice();

							}
						});
			} else {
				mDialog.findViewById(R.id.btLogout).setVisibility(View.GONE);
			}

			final String detailUrl = obj.optString("detail_url");
			if (!TextUtils.isStringNull(detailUrl)) {
				mDialog.findViewById(R.id.btDetail).setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.btDetail).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								AnimationUtils.vAnimationClick(v);
								Uri uri = Uri.parse(detailUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								// The dialog is not dismissed here, so it is still showing when
								// the user returns from the opened page.
								mActivity.startActivity(intent);

							}
						});
			} else {
				mDialog.findViewById(R.id.btDetail).setVisibility(View.GONE);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Implemented by the caller, who receives one onRetry call per tap made while connected, after
	 * which this dialog closes.
	 */
	public interface onRetryListener {
		void onRetry();
	}
}
