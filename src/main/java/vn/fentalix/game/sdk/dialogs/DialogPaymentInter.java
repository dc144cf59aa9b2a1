/*
 * Shows a full-screen dialog with a web payment page and connects it to in-app billing. The page
 * calls the injected AppSDKexecute function, which hands an order object to the PaymentInterface
 * bridge; the bridge reads its package_id, asks the server to create a transaction, then opens the
 * billing purchase flow with that transaction id as payload. A page redirect to the uri_payment
 * address reports success or failure. The dialog and listeners are static, so each new instance
 * replaces the previous ones. Closing by any route runs the dismiss listener, which undoes the
 * setup the constructor did.
 */
package vn.fentalix.game.sdk.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkApplication;
import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.AnimationUtils;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.NetworkUtils;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class DialogPaymentInter implements View.OnClickListener {
    /**
     * Name of the global JavaScript object the bridge is exposed as; it must match the
     * PaymentInterface name called inside javascriptImplementation.
     */
    private static final String PAYMENT_INTERFACE = "PaymentInterface";
    /**
     * Static, so it is overwritten by each new instance; the receiver, key handler and page
     * callbacks all reach the dialog through it.
     */
    public static Dialog mDialog;
    public static OnPaymentListener mOnPaymentListener;
    public static DialogLoginInter.OnLoginInterListener mOnLoginInterListener;
    LinearLayout lnErr;
    private Button btnTryAgain;
    WebView wv;
    /**
     * Defines AppSDKexecute in the page so its order object is stringified and passed to the
     * bridge's sohapay method; it is reinjected after every page finishes loading.
     */
    String javascriptImplementation = "javascript:function AppSDKexecute(method, orderInfo) {var orderText = JSON.stringify(orderInfo); PaymentInterface.sohapay(orderText);}";
    String javascriptImplementation2 = "javascript:function AppSDKexecute('iappay', { package_id : [PACKAGE_ID_ID] })";
    String javascriptImplementation3 = "javascript:function AppSDKexecute('connect_account')";
    String javascriptImplementation4 = "javascript:function AppSDKexecute('close_popup')";
    private PaymentJavaScriptInterface mPaymentJavaScriptInterface;


    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so the receiver gets one call as soon as it is
     * registered as well as on later network changes.
     */
    private IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    Activity mActivity;
    /**
     * Set when a page finishes loading; the back key handler checks it for "#home" to decide
     * between going back in history and closing.
     */
    String curUrl = "";
    Handler h = new Handler();

    /**
     * Order matters: language is set before vInit inflates the layout, and vInit must run before
     * the receiver is registered because the receiver uses mDialog, lnErr and wv. Billing and
     * keep-screen-on are started here and stopped in the dismiss listener.
     */
    public DialogPaymentInter(Activity mActivity, OnPaymentListener mOnPaymentListener, DialogLoginInter.OnLoginInterListener mOnLoginInterListener) {
        MobiSdkInter.hideDashboard();
        this.mActivity = mActivity;
        setupLanguage();
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DialogPaymentInter.mOnPaymentListener = mOnPaymentListener;
        DialogPaymentInter.mOnLoginInterListener = mOnLoginInterListener;
        MobiSdkInter.vInitGoogleBillingStart(mActivity);
        vInit();

        MobiSdkInter.sendLog("open_pay", "");
        MobiSdkInter.trackLog("open_pay", "");
        MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "open_pay", "");
        MobiSdkApplication.getInstance().trackScreenView("form_payment");

        mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
        // Starts in the offline state at once: the loading overlay rl is hidden and the error
        // panel with the retry button is shown.
        if (!NetworkUtils.isInternetConnected(mActivity)) {
            mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
            lnErr.setVisibility(View.VISIBLE);
        }
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // True when there is no active network, so the first branch shows the error panel. On
            // reconnect the page reloads only if the error panel was showing, so a normal
            // connectivity change does not reload a working page.
            boolean isConnected = activeNetwork == null;
            if (isConnected) {
                mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
                lnErr.setVisibility(View.VISIBLE);
            } else if (lnErr.getVisibility() == View.VISIBLE) {
                lnErr.setVisibility(View.GONE);
                wv.reload();
            }
        }
    };


    /**
     * CALLBACK
     */
    public interface OnPaymentListener {
        void onDismiss();

        void onSuccessful(String trans_id);
    }


    private class PaymentJavaScriptInterface {
        @JavascriptInterface
        public void sohapay(final String orderText) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("mytag", "PaymentJavaScriptInterface: " + orderText);
                    // When the page calls AppSDKexecute without an order object, the text arrives
                    // as the literal "undefined" and is treated as a request to close the dialog.
                    if (!orderText.equals("undefined")) {
                        getOrderInfoGooglePay(orderText);
                        Logger.e(orderText);
                    } else {
                        MobiSdkInter.trackLog("close_pay", "");
                        MobiSdkInter.sendLog("close_pay", "");
                        mDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Only logs and dismisses; the cleanup itself (receiver, billing, screen flag, dashboard) runs
     * in the dismiss listener.
     */
    final void closeDialog() {
        Log.e("closepay", "___close pay back");
        MobiSdkInter.trackLog("close_pay", "");
        MobiSdkInter.sendLog("close_pay", "");
        MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "close_pay", "");
        mDialog.dismiss();
    }


    /**
     * GOOGLE PAY
     */
    final void getOrderInfoGooglePay(String orderInfo) {
        try {
            JSONObject _jsonObject = new JSONObject(orderInfo);
            String orderId = _jsonObject.getString("package_id");
            if (NetworkUtils.isInternetConnected(mActivity)) {
                // While a create request is in flight or in its 500 ms cool-down, a second tap
                // shows an error toast instead of creating a second transaction.
                if (isEnableButtonPay) {
                    vPaymentCreate(orderId);
                } else {
                    ToastUtils.vToastErrorTryAgain(mActivity);
                }
            } else {
                ToastUtils.vToastErrorNetwork(mActivity);
            }
            Logger.e("orderInfo = " + orderId);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.vToastErrorTryAgain(mActivity);
        }

    }

    private void setupLanguage() {
        String language = Utils.getSelectedLang(mActivity);
        // Only the exact value "vi-VN" selects Vietnamese; any other selected language, including
        // null-free unknown values, falls back to English.
        if (language.equals("vi-VN")) {
            language = "vi";
        } else {
            language = "en"; // set English
        }
        setLocale(language);
    }

    /**
     * Uses the in-app billing v3 service: product is the package id, the purchase type is "inapp"
     * and oderId is sent as the developer payload. The purchase result reaches the host activity's
     * onActivityResult with request code 1001.
     */
    final void vGooglePay(String product, String oderId) {
        if (MobiSdkInter.isInAppBillingConnected && MobiSdkInter.mService != null) {
            try {
                Bundle buyIntentBundle = MobiSdkInter.mService.getBuyIntent(3, mActivity.getPackageName(), product, "inapp", oderId);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                Logger.e("called Google Play, product = " + product + ", " + oderId);
            } catch (Exception e) {
                // A failure with no stored email is treated as the user not being signed in to
                // Google, so a sign-in is started through MobiSdkInter.connect.
                if (TextUtils.isStringNull(TextUtils.getEmail(mActivity))) {
                    ToastUtils.vToastLong(mActivity, mActivity.getString(R.string.toastErrorNotLoginGoogle));
                    MobiSdkInter.connect();
                } else {
                    ToastUtils.vToastErrorTryAgain(mActivity);
                }
                e.printStackTrace();
            }
        } else {
            ToastUtils.vToastErrorTryAgain(mActivity);
        }

    }

    /**
     * orderInfo here is the package id, posted as order_info and later used as the billing
     * product. The network call runs on a new thread and the result is handled on the UI thread.
     */
    private void vPaymentCreate(String orderInfo) {
        // Cleared before the request and set back only 500 ms after the response is handled, on
        // every outcome.
        isEnableButtonPay = false;
        DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The system property sdk.url.iapcreate, when set, replaces the default create
                // endpoint.
                JSONObject jsonObject = API2.post(mActivity, System.getProperty("sdk.url.iapcreate", "https://pay.gamepay.example/api/post/pay/iapcreate"), "app_id=" + Utils.getAppId(mActivity) + "&order_info="
                        + orderInfo);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.vDialogLoadingDismiss();
                        if (jsonObject != null) {
                            try {
                                String status = jsonObject.getString("status");
                                final JSONObject _jsonObject = new JSONObject();
                                // A reply like {"status":"success","data":"T1"} logs iap_start
                                // with base64 of {"trans_id":"T1","item_id":"gem_100"} and then
                                // calls vGooglePay("gem_100","T1"). Any other status shows the
                                // server's message.
                                if (status.equals("success")) {
                                    final String orderId = jsonObject.getString("data");
                                    _jsonObject.put("trans_id", orderId);
                                    _jsonObject.put("item_id", orderInfo);

                                    MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "iap_start", "");
                                    MobiSdkInter.trackLog("iap_start", Base64.encodeToString(_jsonObject.toString().getBytes(), Base64.DEFAULT));
                                    MobiSdkInter.sendLog("iap_start", Base64.encodeToString(_jsonObject.toString().getBytes(), Base64.DEFAULT));

                                    vGooglePay(orderInfo, orderId);

                                    Logger.e("orderId1 = " + orderId);
                                } else {
                                    ToastUtils.vToastLong(mActivity, jsonObject.getString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Nulling the copy makes the check below show the try-again toast
                                // for a malformed reply as well as for no reply.
                                jsonObject = null;
                            }
                        }
                        if (null == jsonObject)
                            ToastUtils.vToastErrorTryAgain(mActivity);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isEnableButtonPay = true;
                            }
                        }, 500);
                    }

                    // A field rather than the captured local, because a captured local is
                    // effectively final and could not be set to null on a parse error; setParams
                    // fills it before the runnable is posted.
                    private JSONObject jsonObject;

                    public Runnable setParams(JSONObject jsonObject) {
                        this.jsonObject = jsonObject;
                        return this;
                    }
                }.setParams(jsonObject));
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        AnimationUtils.vAnimationClick(view);
        if (view.getId() == R.id.imgClose) {
            MobiSdkInter.trackLog("close_pay", "");
            MobiSdkInter.sendLog("close_pay", "");
            MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "close_pay", "");
            mDialog.dismiss();
            Log.e("closepay", "___close pay close click");
        }
    }

    boolean isEnableButtonPay = true;

    /**
     * Changes the locale on the activity's shared Resources, so strings resolved afterwards
     * anywhere in the activity use the new language, not just this dialog.
     */
    public void setLocale(String lang) {
        Resources res = mActivity.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, dm);
    }

    @SuppressLint("NewApi")
    public void vInit() {
        try {
            int sdk = android.os.Build.VERSION.SDK_INT;
            // Remote WebView debugging is turned on only for debuggable builds on API 19 or later;
            // the catch keeps a failure here from stopping the dialog setup.
            if (sdk >= 19 && (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                WebView.setWebContentsDebuggingEnabled(true);
        } catch (Exception e) {

        }
        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_webview_payment);

        lnErr = mDialog.findViewById(R.id.lnErr);
        btnTryAgain = mDialog.findViewById(R.id.btnTryAgain);

        mDialog.setCancelable(true);
        mDialog.show();

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {

                // Back is consumed on key down only; the matching key up falls through and returns
                // false.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    Log.e("closepay", wv.canGoBack()  ? "___close pay can back": "___close pay can not back");
                    Log.e("closepay", !curUrl.contains("#home") ? "___close pay ! home " + curUrl : "___close pay is home " + curUrl);

                    // Goes back in page history unless there is none or the current page is the
                    // "#home" page, where back closes the dialog.
                    if (wv.canGoBack() && !curUrl.contains("#home")) {
                        wv.goBack();
                    } else {
                        closeDialog();
                    }
                    return true;
                }
                return false;
            }
        });


        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("closepay", "___close pay call ondismiss");
                try {
                    // The exception is logged rather than thrown, so the remaining cleanup and the
                    // onDismiss callback still run.
                    mActivity.unregisterReceiver(mBroadcastReceiver);
                } catch (final Exception e) {
                    Log.e("unregisterReceiver", e.getMessage());
                }
                mOnPaymentListener.onDismiss();
                MobiSdkInter.vInitGoogleBillingStop(mActivity);
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                MobiSdkInter.showDashboard(mActivity);
            }
        });
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button rechecks connectivity itself; while offline it only shows a
                // network toast and the error panel stays.
                if (NetworkUtils.isInternetConnected(mActivity)) {
                    lnErr.setVisibility(View.GONE);
                    wv.reload();
                } else {
                    ToastUtils.vToastErrorNetwork(mActivity);
                }
            }
        });

        mDialog.findViewById(R.id.imgClose).setOnClickListener(this);
        wv = mDialog.findViewById(R.id.wv);
        // Form data, cache and history are cleared only when Utils.isClearCache says so; otherwise
        // earlier payment pages stay cached.
        if (Utils.isClearCache(mActivity)) {
            wv.clearFormData();
            wv.clearCache(true);
            wv.clearHistory();
        }

        wv.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, HTTP content inside an HTTPS page is blocked.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        mPaymentJavaScriptInterface = new PaymentJavaScriptInterface();
        // Registered before any URL is loaded, so the first page can already call the bridge.
        wv.addJavascriptInterface(mPaymentJavaScriptInterface, PAYMENT_INTERFACE);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                curUrl = url;

                Log.e("url", "payment_url_" + url);
                Log.e("title", "payment_title_" + view.getTitle());
                // All four scripts are injected after every finished page, and the loading overlay
                // rl is hidden only after injection.
                view.loadUrl(javascriptImplementation);
                view.loadUrl(javascriptImplementation2);
                view.loadUrl(javascriptImplementation3);
                view.loadUrl(javascriptImplementation4);
                mDialog.findViewById(R.id.rl).setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.e(DialogPaymentInter.class.getSimpleName() + ": " + url);
                // The overlay is shown for each navigation and hidden again in onPageFinished.
                mDialog.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                Log.e("paymentURL", url);
                // Matches the redirect_uri=uri_payment target passed in the first URL. For example
                // a redirect to uri_payment?status=success&message=ok&trans_id=42 calls
                // onSuccessful("42") and closes the dialog; any other status shows the message as
                // a toast and leaves the dialog open.
                if (url.contains("uri_payment") && url.contains("status")
                        && url.contains("message")) {
                    Uri data = Uri.parse(url);
                    if (data.getQueryParameter("status").equals("success")) {
                        final JSONObject _jsonObject = new JSONObject();
                        try {
                            _jsonObject.put("trans_id", data.getQueryParameter("trans_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The listener is told about success before the dialog is dismissed, so
                        // onSuccessful always comes before onDismiss.
                        mOnPaymentListener.onSuccessful(data.getQueryParameter("trans_id"));

                        // Logs the transaction id as base64 of {"trans_id":"42"}, the same
                        // encoding used for iap_start.
                        MobiSdkInter.sendLog("pay_finish", Base64.encodeToString(_jsonObject.toString().getBytes(), Base64.DEFAULT));
                        MobiSdkInter.trackLog("pay_finish", Base64.encodeToString(_jsonObject.toString().getBytes(), Base64.DEFAULT));
                        MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "pay_finish", "");
                        mDialog.dismiss();
                        Log.e("closepay", "___close pay sucess");
                    } else {
                        Log.e("mytag", "___close pay sucess");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("message", data.getQueryParameter("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtils.vToastLong(mActivity, data.getQueryParameter("message"));
                    }
                }
            }

        });
        wv.setWebChromeClient(new WebChromeClient());
        // Loads the payment page with uri_payment as the redirect target that onPageStarted
        // watches for, followed by the app id and the default parameters from Utils.
        wv.loadUrl(API2.payment + "?redirect_uri=uri_payment&app_id=" + Utils.getAppId(mActivity)
                + Utils.createDefaultSOAPParams(mActivity));
    }


}
