/*
 * Stand-in for Google Play's purchase screen, the activity that the stand-in store's buy intent
 * opens. It answers unpaid: the user cancelled (Play's code 1). Only a test's own call to payWith,
 * with the test's own private key, makes it pay: it then records the purchase in the store and
 * returns Play's purchase data with its SHA1withRSA signature.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.UUID;

public class StandInPurchaseScreen extends Activity {
    private static PrivateKey sPayingKey;

    /** For a test alone: purchases are paid and signed with this key from now on; null stops paying. */
    public static void payWith(PrivateKey key) {
        sPayingKey = key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (sPayingKey == null) {
            setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", 1));
        } else {
            Intent buy = getIntent();
            String sku = buy.getStringExtra(StandInBillingService.EXTRA_SKU);
            try {
                String purchaseData = new JSONObject()
                        .put("orderId", "GPA.STANDIN-" + UUID.randomUUID())
                        .put("packageName", buy.getStringExtra(StandInBillingService.EXTRA_PACKAGE_NAME))
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", buy.getStringExtra(StandInBillingService.EXTRA_DEVELOPER_PAYLOAD))
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .toString();
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(sPayingKey);
                signer.update(purchaseData.getBytes(StandardCharsets.UTF_8));
                String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
                ((StandInBillingService) buy.getExtras().getBinder(StandInBillingService.EXTRA_STORE))
                        .record(sku, purchaseData, signature);
                setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", purchaseData)
                        .putExtra("INAPP_DATA_SIGNATURE", signature));
            } catch (Exception e) {
                throw new IllegalStateException("Could not sign the purchase", e);
            }
        }
        finish();
    }
}
