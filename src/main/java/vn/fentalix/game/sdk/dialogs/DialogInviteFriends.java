/*
 * Opens a full-screen dialog whose WebView loads the friend-invite URL, then reads each page-start
 * URL to decide the result. An error code either cancels or shows a retry toast. A bare "?#_=_"
 * means no friend was chosen. Encoded "to[n]" values are collected as friend ids and verified on a
 * background thread. Each outcome dismisses the invite dialog.
 */
package vn.fentalix.game.sdk.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.server.API;
import vn.fentalix.game.sdk.server.APIConnector;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.ToastUtils;

@SuppressLint("SetJavaScriptEnabled")
public class DialogInviteFriends {
	Activity mActivity;
	Dialog mDialog;
	MobiSdkInter.OnInviteListener mOnInviteListener;

	public DialogInviteFriends(Activity activity, MobiSdkInter.OnInviteListener mOnInviteListener) {
		this.mActivity = activity;
		this.mOnInviteListener = mOnInviteListener;
		vInit();
	}

	public void vInit() {
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_invite_friend);
		mDialog.setCancelable(true);

		mDialog.show();
		WebView wv = (WebView) mDialog.findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);
		// The overlay view rl is shown while a page loads and hidden when it finishes.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mDialog.findViewById(R.id.rl).setVisibility(View.VISIBLE);
				Logger.e(url);

				// The error check comes first. "error_code=4201" goes to onCancel, and any other
				// error code shows a retry toast. Neither of these paths calls onSuccess.
				if (url.contains("error_code")) {
					if (url.contains("error_code=4201")) {
						mDialog.dismiss();
						mOnInviteListener.onCancel();
					} else {
						mDialog.dismiss();
						ToastUtils.vToastErrorTryAgain(mActivity);
					}
				} else if (url.contains("?#_=_")) {
					ToastUtils.vToastShort(mActivity, mActivity.getString(R.string.toastPleaseChooseFriend));
					mDialog.dismiss();
					return;
				} else if (url.contains("%5D=")) {
					String _url = url;
					// "%5D" is the percent-encoded "]", so each piece after the first begins with
					// one id. For "...&to%5B0%5D=111&to%5B1%5D=222#_=_" the pieces after index 0
					// are "111&to%5B1" and "222#_=_", which clean up to "111" and "222".
					String[] arrS = _url.split("%5D=");
					final List listFriend = new ArrayList();
					for (int i = 1; i < arrS.length; i++) {
						String tr = arrS[i].replaceAll("#_=_", "");
						// strip the trailing "&to[<n>" parameter prefix
						tr = tr.replaceAll("&to%5B\\d+", "");
						listFriend.add(tr);
					}
					DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
					// The network call runs off the UI thread, and its result is handled back on
					// the UI thread. The loading dialog is dismissed after every branch there,
					// including the JSON error path.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final JSONObject object = APIConnector.inviteFriendFacebookVerify(mActivity, listFriend);
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									try {
										// "lists" is read before "status", so a response without
										// "lists" falls into the catch and shows the retry toast.
										// onSuccess receives the number of entries in that array.
										JSONArray arrAddFriend = object.getJSONArray("lists");
										if (object.getString("status").equals("success")) {
											mOnInviteListener.onSuccess(arrAddFriend.length());
										} else {
											ToastUtils.vToastShort(mActivity, object.getString("msg"));
										}
									} catch (JSONException e) {
										ToastUtils.vToastErrorTryAgain(mActivity);
										e.printStackTrace();
									}
									DialogUtils.vDialogLoadingDismiss();
								}
							});
						}
					}).start();
					// The invite dialog closes right after the thread starts and does not wait for
					// the verification result.
					mDialog.dismiss();
				}

			}
		});
		wv.loadUrl(API.getURLInviteFriendFacebook(mActivity));

	}
}
