/*
 * Tests paying through the payment page: a package chosen on the page, the order created on the
 * SDK server, the purchase made through Play billing, then verified, consumed and reported. Failed
 * verifications are stored, listed and retried. Setup signs in a new buyer and binds a billing
 * object that tests can set as paid or unpaid. `buy` opens the page, reads a package id from its
 * script, and calls the page's JavaScript bridge as the page would. Listener calls are recorded in
 * `heard` as "paid <order>" and "dismiss".
 */
package vn.fentalix.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingStandIn;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.PaymentFailedDB;

/** Jobs F8 and I6: payment through the payment page, iapcreate and Play billing; failed payments retried. */
public class PaymentTest extends SdkTest {
    private InAppBillingStandIn billing;
    private final DialogPaymentInter.OnPaymentListener paid = new DialogPaymentInter.OnPaymentListener() {
        @Override
        public void onDismiss() {
            heard.add("dismiss");
        }

        @Override
        public void onSuccessful(String transId) {
            heard.add("paid " + transId);
        }
    };

    @Before
    public void signedInWithBilling() throws Exception {
        server.addPackage("gem_100", "100 gems");
        signIn("buyer" + System.nanoTime());
        // Drops what signing in left, so only payment events are in `heard`.
        heard.clear();
        billing = new InAppBillingStandIn(activity);
        // Any bind to this billing component returns the test's billing object, so the SDK's
        // billing calls reach it.
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), billing);
    }

    /** Opens the payment page and presses a package's button as its JavaScript would. */
    private void buy(String packageId) throws Exception {
        sdk.pay(paid, login);
        idle();
        WebView wv = DialogPaymentInter.mDialog.findViewById(R.id.wv);
        String url = shadowOf(wv).getLastLoadedUrl();
        // Takes the first package id from the page's script call. The match has to succeed before
        // the id can be used.
        Matcher button = Pattern.compile("AppSDKexecute\\('iappay', \\{package_id: '([^']+)'\\}\\)").matcher(http(url, null)[2]);
        assertTrue(button.find());
        // The page is never really loaded, so finishing it is signalled by hand before the bridge
        // is used.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        Object bridge = shadowOf(wv).getJavascriptInterface("PaymentInterface");
        Method sohapay = bridge.getClass().getMethod("sohapay", String.class);
        // `setAccessible` lets the reflective call through even when the bridge's class is not
        // public.
        sohapay.setAccessible(true);
        // An empty argument buys the package read from the page; any other value is sent as given,
        // so an unknown id can be tried.
        sohapay.invoke(bridge, new JSONObject().put("package_id", packageId.isEmpty() ? button.group(1) : packageId).toString());
        idle();
    }

    @Test
    public void unpaidPurchaseIsReportedAndNothingIsCredited() throws Exception {
        buy("");
        // With billing left unpaid the SDK asks for an account, opens the add-account screen and
        // keeps the payment dialog open. The server still logs that the purchase started.
        waitFor(() -> "Please sign in to a Google account to pay".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(DialogPaymentInter.mDialog.isShowing());
        assertTrue(heard.isEmpty());
        waitFor(() -> server.logs().contains("log:iap_start"));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        billing.setPaid(true);
        buy("");
        waitFor(() -> billing.purchaseResult() != null);
        JSONObject purchase = new JSONObject(billing.purchaseResult().getStringExtra("INAPP_PURCHASE_DATA"));
        // The purchase's developer payload carries the server's order id, which is still "created"
        // until the result is verified.
        String orderId = purchase.getString("developerPayload");
        assertEquals("created", server.orderState(orderId));

        // The result handler verifies the order. The game then hears "paid" before "dismiss", the
        // order becomes "paid", and the billing object no longer owns the purchase token because
        // the purchase was consumed.
        sdk.onActivityResult(1001, Activity.RESULT_OK, billing.purchaseResult());
        waitFor(() -> heard.contains("dismiss"));
        assertEquals("[paid " + orderId + ", dismiss]", heard.toString());
        assertEquals("paid", server.orderState(orderId));
        assertFalse(billing.owns(purchase.getString("purchaseToken")));
    }

    @Test
    public void unverifiedPurchaseIsListedAndRetried() throws Exception {
        billing.setPaid(true);
        buy("");
        waitFor(() -> billing.purchaseResult() != null);
        String verify = API2.iapVerify;
        // Points verification at a port with nothing listening, so it fails; the old address is
        // restored in `finally` so that the retry below can succeed.
        API2.iapVerify = "http://127.0.0.1:1/down";
        try {
            sdk.onActivityResult(1001, Activity.RESULT_OK, billing.purchaseResult());
            waitFor(() -> latestDialog().findViewById(R.id.lv) != null);
        } finally {
            API2.iapVerify = verify;
        }
        Dialog failed = latestDialog();
        ListView list = failed.findViewById(R.id.lv);
        assertEquals(1, list.getAdapter().getCount());
        // The failed purchase is in both the list dialog and the failed-payment database, and the
        // game hears nothing yet.
        assertEquals(1, new PaymentFailedDB(activity).vGet().getCount());
        assertTrue(heard.isEmpty());

        // The row's retry button is reached by building the row view from the adapter. Once
        // verification succeeds, the row and the database entry are removed and the game hears the
        // order.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btRetry).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, new PaymentFailedDB(activity).vGet().getCount());
        assertTrue(heard.get(0).startsWith("paid ORD"));
    }

    @Test
    public void unknownPackageNoNetworkAndCancelledPurchaseCreditNothing() throws Exception {
        buy("gem_unknown");
        waitFor(() -> "Unknown package".equals(ShadowToast.getTextOfLatestToast()));

        // A cancelled result with no data only shows the generic error toast.
        sdk.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, `buy` stops at the no-network toast, and none of these three
        // cases credits anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        buy("");
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());
    }
}
