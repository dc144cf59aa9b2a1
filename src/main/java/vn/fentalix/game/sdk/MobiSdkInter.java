/*
 * Connects the game's login, logout and payment calls to dialogs, the SDK server (API2) and Google
 * Play's billing service, all through static state that the latest constructor call sets. Network
 * calls run on new threads and return to the activity's UI thread before they touch dialogs or
 * listeners. Login goes through the chooser or the login dialog, then checkSession or checkNotice,
 * and finally the game's listener and loadDashboard. A purchase comes back through
 * onActivityResult to onPurchaseResult and verifyPurchase, and payments the server does not
 * confirm are stored in PaymentFailedDB for retryFailedPayment.
 */
package vn.fentalix.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.webkit.ValueCallback;

import com.android.vending.billing.IInAppBillingService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.fentalix.game.sdk.adapter.PaymentFailedAdapter;
import vn.fentalix.game.sdk.adapter.PaymentFailedAdapterItem;
import vn.fentalix.game.sdk.dialogs.DialogDashboardNew;
import vn.fentalix.game.sdk.dialogs.DialogGoogleChooseAccount;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnChangeLanguage;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnLoginInterListener;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnLogoutInterListener;
import vn.fentalix.game.sdk.dialogs.DialogNotice;
import vn.fentalix.game.sdk.dialogs.DialogPaymentFailed;
import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.PaymentFailedDB;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.utils.VietTokenManager;
import vn.fentalix.game.sdk.views.DashboardButton;

/**
 * The SDK as the game sees it: login (with the stored account chooser and the server's notice),
 * logout, payment through Google Play billing, the dashboard button, and the server logs.
 */
public class MobiSdkInter {
	/** Request code of the Play purchase screen. */
	public static final int BILLING_REQUEST_CODE = 1001;
	/** Request code of the dashboard pages' file chooser and of its storage permission. */
	public static final int PICKFILE_REQUEST_CODE = 1002;

	public static Object lastResultNew, lastResultOld;
	/**
	 * Pending file chooser callbacks in the single-Uri and Uri-array forms; onActivityResult
	 * answers whichever is set and then clears both.
	 */
	public static ValueCallback<Uri> filePathCallback;
	public static ValueCallback<Uri[]> filePathCallback2;
	/**
	 * Written only by the billing connection and vInitGoogleBillingStop, so mService is null
	 * whenever this is false.
	 */
	public static boolean isInAppBillingConnected;
	public static IInAppBillingService mService;

	/**
	 * Each new instance overwrites these, so every static method works with the latest activity
	 * and listeners.
	 */
	static Activity mActivity;
	static OnLoginInterListener mOnLoginInterListener;
	static OnLogoutInterListener mOnLogoutInterListener;
	static DashboardButton mDashboardButton;
	static List<DashBoardItem> mDashboardItems;
	private static ServiceConnection mServiceConn;
	/**
	 * A chooser that waits for the storage permission answer; requestPermision sets it and
	 * onRequestPermissionsResult uses and clears it.
	 */
	private static Intent pendingChooser;

	public interface OnInviteListener {
		void onCancel();

		void onSuccess(int count);
	}

	public MobiSdkInter(Activity activity, OnLoginInterListener loginListener, OnLogoutInterListener logoutListener) {
		mActivity = activity;
		mOnLoginInterListener = loginListener;
		mOnLogoutInterListener = logoutListener;
		// A new instance starts without a dashboard, so loadDashboard builds the button and the
		// item list again for this activity.
		mDashboardButton = null;
		mDashboardItems = null;
	}

	/**
	 * With a stored session of an account this device keeps, the chooser offers it; otherwise, or
	 * to switch, the login dialog opens.
	 */
	public void loginInter(final OnChangeLanguage onChangeLanguage) {
		String token = Utils.getSoapAccessToken(mActivity);
		// The chooser appears only when the stored session is also in VietTokenManager's list,
		// which openLogin adds to and clearSession removes from.
		if (!TextUtils.isStringNull(token) && Arrays.asList(VietTokenManager.getVietIdToken()).contains(token)) {
			new DialogGoogleChooseAccount(mActivity, new DialogGoogleChooseAccount.OnChooseAccountListener() {
				@Override
				public void onAutoLogin() {
					checkSession(onChangeLanguage);
				}

				@Override
				public void onSwitchAccount() {
					openLogin(onChangeLanguage);
				}
			});
		} else {
			openLogin(onChangeLanguage);
		}
	}

	static void openLogin(OnChangeLanguage onChangeLanguage) {
		new DialogLoginInter(mActivity, new OnLoginInterListener() {
			@Override
			public void onLoginFailed(String msg) {
				mOnLoginInterListener.onLoginFailed(msg);
			}

			@Override
			public void onLoginSuccessful(String userId, String sessionId) {
				// The new session is recorded so a later loginInter can offer it in the chooser.
				VietTokenManager.saveVietIdToken(sessionId);
				checkNotice(userId, sessionId);
			}
		}, onChangeLanguage);
	}

	/** Signs in again with the stored session, if the server still knows it. */
	static void checkSession(final OnChangeLanguage onChangeLanguage) {
		final Activity activity = mActivity;
		// The loading dialog stays up until the answer reaches the UI thread.
		DialogUtils.vDialogLoadingShowProcessing(activity, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null result is taken as a network failure and reported to the game as a failed
				// login.
				final JSONObject result = API2.post(activity, API2.session, "");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						if (result == null) {
							ToastUtils.vToastErrorNetwork(activity);
							mOnLoginInterListener.onLoginFailed(activity.getString(R.string.toastErrorNetwork));
						} else if ("success".equals(result.optString("status"))) {
							// The stored token itself becomes the session id that is handed to the
							// game.
							checkNotice(result.optString("user_id"), Utils.getSoapAccessToken(activity));
						} else {
							// Any other status means the session is no longer valid, so it is
							// dropped everywhere before the login dialog opens.
							clearSession(activity);
							openLogin(onChangeLanguage);
						}
					}
				});
			}
		}).start();
	}

	/** A notice from the server stands between the login and the game until it is gone. */
	static void checkNotice(final String userId, final String sessionId) {
		final Activity activity = mActivity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject notice = API2.post(activity, API2.notice, "app_id=" + Utils.getAppId(activity));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the status "notice" holds the player back; a failed request (null)
						// lets the login through.
						if (notice != null && "notice".equals(notice.optString("status"))) {
							new DialogNotice(activity, notice, new DialogNotice.onRetryListener() {
								@Override
								public void onRetry() {
									// Retry asks the server again, so the notice can appear again
									// until it stops being returned.
									checkNotice(userId, sessionId);
								}
							}, mOnLogoutInterListener, mOnLoginInterListener);
						} else {
							mOnLoginInterListener.onLoginSuccessful(userId, sessionId);
							// The dashboard is loaded only after the game has been told of the
							// login, and with no follow-up action.
							loadDashboard(activity, null);
						}
					}
				});
			}
		}).start();
	}

	public void logoutInter() {
		final Activity activity = mActivity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The logout answer is ignored, so the local session is cleared even when the
				// server could not be reached.
				API2.post(activity, API2.logout, "");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearSession(activity);
						hideDashboard();
						// Dropping the button makes the next loadDashboard create a new one.
						mDashboardButton = null;
						mOnLogoutInterListener.onLogoutSuccessful();
					}
				});
			}
		}).start();
	}

	/** The notice's Logout: the session is already cleared by then. */
	public static void logoutFromNotice() {
		clearSession(mActivity);
		hideDashboard();
		mDashboardButton = null;
		mOnLogoutInterListener.onLogoutSuccessful();
	}

	static void clearSession(Context context) {
		String token = Utils.getSoapAccessToken(context);
		if (!TextUtils.isStringNull(token)) {
			// Removes the token from the chooser's list, so a later loginInter goes straight to
			// the login dialog.
			VietTokenManager.deleteVietIdToken(token);
		}
		Utils.saveSoapAccessToken(context, "");
		Utils.saveUser(context, "", "", "", "");
		// Besides the stored token, the user fields are emptied and the clear-cache flag is set.
		Utils.setClearCache(context, true);
	}

	public void pay(DialogPaymentInter.OnPaymentListener listener, OnLoginInterListener loginListener) {
		new DialogPaymentInter(mActivity, listener, loginListener);
	}

	public void setUserConfig(String userId, String sessionId, String appId, String orderId) {
		Utils.saveUserConfig(mActivity, userId, sessionId, appId, orderId);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BILLING_REQUEST_CODE) {
			onPurchaseResult(resultCode, data);
		} else if (requestCode == PICKFILE_REQUEST_CODE) {
			// A cancelled or empty result delivers null, so a waiting page is always answered.
			Uri file = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
			if (filePathCallback2 != null) {
				filePathCallback2.onReceiveValue(file == null ? null : new Uri[] {file});
			}
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(file);
			}
			// Both callbacks are cleared so each chooser result is delivered only once.
			filePathCallback = null;
			filePathCallback2 = null;
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != PICKFILE_REQUEST_CODE || pendingChooser == null) {
			return;
		}
		// Starts false when grantResults is empty (an interrupted request), and any single denial
		// makes it false.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			mActivity.startActivityForResult(pendingChooser, PICKFILE_REQUEST_CODE);
		} else {
			// A denial is reported as a cancelled chooser, which answers the waiting callbacks
			// with null.
			onActivityResult(PICKFILE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		}
		// Cleared so that later permission answers fail the guard at the top.
		pendingChooser = null;
	}

	public void onPause() {
		// Hides the button while the activity is paused; onResume shows it again unless the
		// dashboard dialog is open or a click is pending.
		hideDashboard();
	}

	public void onResume() {
		showDashboard(mActivity);
	}

	public void onDestroy() {
		// Unbinds billing and resets its state, so a later vInitGoogleBillingStart can bind again.
		vInitGoogleBillingStop(mActivity);
		DialogUtils.vDialogLoadingDismiss();
		mDashboardButton = null;
	}

	/** The dashboard configuration; the button appears, or its counts refresh, then after runs. */
	public static void loadDashboard(final Activity activity, final Runnable after) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject result = API2.post(activity, API2.dashboard, "app_id=" + Utils.getAppId(activity));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONArray data = result == null ? null : result.optJSONArray("data");
						// Ignores a failed answer, and also an answer for an activity that a newer
						// instance has replaced.
						if (data == null || activity != mActivity) {
							return;
						}
						List<DashBoardItem> items = new ArrayList<>();
						for (int i = 0; i < data.length(); i++) {
							items.add(new DashBoardItem(data.optJSONObject(i)));
						}
						// With the same number of items, the existing objects are kept and only
						// their notify counts are copied by position; e.g. 4 items before and 4
						// now update in place, while 4 before and 5 now replace the list.
						if (mDashboardItems != null && mDashboardItems.size() == items.size()) {
							for (int i = 0; i < items.size(); i++) {
								mDashboardItems.get(i).setNotify(items.get(i).getNotify());
							}
						} else {
							mDashboardItems = items;
						}
						if (mDashboardButton == null) {
							mDashboardButton = new DashboardButton(activity);
						}
						mDashboardButton.setItems(mDashboardItems);
						// The button stays hidden while the dashboard dialog is open or a button
						// click is pending.
						if (!DialogDashboardNew.isShowing && !DashboardButton.isPendingClick) {
							mDashboardButton.show();
						}
						// after runs only when dashboard data arrived; failed or outdated answers
						// skip it.
						if (after != null) {
							after.run();
						}
					}
				});
			}
		}).start();
	}

	public static void hideDashboard() {
		if (mDashboardButton != null) {
			mDashboardButton.hide();
		}
	}

	public static void showDashboard(Activity activity) {
		if (mDashboardButton != null && !DialogDashboardNew.isShowing && !DashboardButton.isPendingClick) {
			mDashboardButton.show();
		}
	}

	public static void setCurrentDashBoard(DashboardButton dashboardButton) {
		mDashboardButton = dashboardButton;
	}

	public static void vInitGoogleBillingStart(Activity activity) {
		// Prevents a second bind while a connection already exists.
		if (mServiceConn != null) {
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				isInAppBillingConnected = mService != null;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				isInAppBillingConnected = false;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!activity.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// A refused bind leaves no connection, so a later call can try again.
			mServiceConn = null;
		}
	}

	public static void vInitGoogleBillingStop(Activity activity) {
		if (mServiceConn != null) {
			try {
				activity.unbindService(mServiceConn);
			} catch (Exception e) {
				// Unbinding errors are only logged, and the state below is reset either way.
				Logger.e("unbind billing: " + e);
			}
		}
		mServiceConn = null;
		mService = null;
		isInAppBillingConnected = false;
	}

	/** Google Play pays with the device's Google account: asks the user to add one. */
	public static void connect() {
		try {
			mActivity.startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT)
					.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"}));
		} catch (Exception e) {
			Logger.e("connect: " + e);
		}
	}

	/** Starts the file chooser once storage may be read. */
	public static void requestPermision(Intent chooser) {
		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			mActivity.startActivityForResult(chooser, PICKFILE_REQUEST_CODE);
		} else {
			pendingChooser = chooser;
			ActivityCompat.requestPermissions(mActivity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PICKFILE_REQUEST_CODE);
		}
	}

	/** A completed Play purchase goes to the server; until it takes it, it waits among the failed payments. */
	static void onPurchaseResult(int resultCode, Intent data) {
		final Activity activity = mActivity;
		final String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// A missing RESPONSE_CODE reads as 0. Without purchase data, with a result other than OK,
		// or with a nonzero code, nothing is sent to the server.
		if (purchaseData == null || resultCode != Activity.RESULT_OK || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
			ToastUtils.vToastErrorTryAgain(activity);
			return;
		}
		final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// The payload is read now for the failed-payments record, and is "" when the data does not
		// parse.
		final String payload = field(purchaseData, "developerPayload");
		verifyPurchase(activity, purchaseData, signature, new Verified() {
			@Override
			public void onVerified(boolean ok) {
				if (ok) {
					if (DialogPaymentInter.mDialog != null) {
						DialogPaymentInter.mDialog.dismiss();
					}
				} else {
					// Stored with its signature so retryFailedPayment can send exactly the same
					// data again.
					new PaymentFailedDB(activity).vInsert(payload, purchaseData, signature);
					ToastUtils.vToastLong(activity, activity.getString(R.string.toastPaymentPending));
					new DialogPaymentFailed(activity);
				}
			}
		});
	}

	/** The failed payments list's Retry. */
	public static void retryFailedPayment(final Activity activity, final PaymentFailedAdapterItem item, final PaymentFailedAdapter adapter) {
		verifyPurchase(activity, item.purchaseData, item.dataSignature, new Verified() {
			@Override
			public void onVerified(boolean ok) {
				if (ok) {
					// The record leaves the database and the list only after the server confirms
					// it.
					new PaymentFailedDB(activity).vDelete(item.id);
					adapter.remove(item);
				} else {
					ToastUtils.vToastErrorTryAgain(activity);
				}
			}
		});
	}

	interface Verified {
		void onVerified(boolean ok);
	}

	/** The server credits the purchase; then it is consumed and the game hears of the transaction. */
	static void verifyPurchase(final Activity activity, final String purchaseData, final String signature, final Verified done) {
		DialogUtils.vDialogLoadingShowProcessing(activity, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every value is URL-encoded through enc, and the request runs off the UI thread.
				final JSONObject result = API2.post(activity, API2.iapVerify, "app_id=" + enc(Utils.getAppId(activity))
						+ "&purchase_data=" + enc(purchaseData) + "&signature=" + enc(signature));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						boolean ok = result != null && "success".equals(result.optString("status"));
						if (ok) {
							String transId = result.optString("trans_id");
							try {
								if (mService != null) {
									// 3 is the billing API version passed to consumePurchase. When
									// the service is disconnected, consumption is skipped, and
									// errors are only logged, so the server's confirmation stands
									// either way.
									mService.consumePurchase(3, activity.getPackageName(),
											field(purchaseData, "purchaseToken"));
								}
							} catch (Exception e) {
								Logger.e("consume: " + e);
							}
							// The log data is the JSON {"trans_id":...} encoded in Base64; e.g.
							// trans_id 42 encodes the text {"trans_id":"42"}.
							String log = Base64.encodeToString(("{\"trans_id\":\"" + transId + "\"}").getBytes(), Base64.DEFAULT);
							sendLog("pay_finish", log);
							trackLog("pay_finish", log);
							ToastUtils.vToastShort(activity, activity.getString(R.string.toastPaymentVerified));
							if (DialogPaymentInter.mOnPaymentListener != null) {
								DialogPaymentInter.mOnPaymentListener.onSuccessful(transId);
							}
						}
						// done runs for both outcomes, and on success it runs after the consume,
						// logs and listener call.
						done.onVerified(ok);
					}
				});
			}
		}).start();
	}

	/** A field of the purchase data, or "" when it does not parse. */
	static String field(String json, String key) {
		try {
			return new JSONObject(json).optString(key);
		} catch (Exception e) {
			return "";
		}
	}

	/** The SDK server's event log. */
	public static void sendLog(String event, String data) {
		postLog(API2.log, event, data);
	}

	/** The tracking server's event log. */
	public static void trackLog(String event, String data) {
		postLog(API2.track, event, data);
	}

	private static void postLog(final String url, final String event, final String data) {
		final Activity activity = mActivity;
		// Without an activity there is no context for the request, so the log is dropped.
		if (activity == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				API2.post(activity, url, "event=" + enc(event) + "&data=" + enc(data) + "&app_id=" + enc(Utils.getAppId(activity)));
			}
		}).start();
	}

	static String enc(String s) {
		try {
			// null is sent as "", and other text is form-encoded as UTF-8; e.g. "a b&c" becomes
			// "a+b%26c".
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
