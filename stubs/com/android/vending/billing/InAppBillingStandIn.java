/*
 * Stand-in for the Play Store's billing service behind IInAppBillingService. It takes no payment:
 * every purchase answers RESPONSE_CODE 1 (not completed) and no BUY_INTENT, unless a test's own
 * call to setPaid(true) lets it complete. It keeps the purchases it handed out until consumed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private boolean paid;
    /** purchase token -> purchase data */
    private final Map<String, String> owned = new ConcurrentHashMap<>();
    private String lastPurchase;

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

    /** Only a test calls this. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        // When unpaid, this answers RESPONSE_CODE 1 with no BUY_INTENT, whereas Google Play
        // answers getBuyIntent with 0 and a buy intent and reports a cancel only in the purchase
        // result.
        if (!paid) {
            bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return bundle;
        }
        String token = UUID.randomUUID().toString();
        try {
            lastPurchase = new JSONObject().put("orderId", "GPA." + token.substring(0, 8)).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, lastPurchase);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** What the purchase screen hands back to onActivityResult for the last buy intent; null before one. */
    public Intent purchaseResult() {
        if (lastPurchase == null) {
            return null;
        }
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", RESULT_OK);
        data.putExtra("INAPP_PURCHASE_DATA", lastPurchase);
        // A hex hash of the purchase data, not the Base64 signature of it that Google Play gives.
        data.putExtra("INAPP_DATA_SIGNATURE", Integer.toHexString(lastPurchase.hashCode()));
        return data;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    public boolean owns(String purchaseToken) {
        return owned.containsKey(purchaseToken);
    }
}
