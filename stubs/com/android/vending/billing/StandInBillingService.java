/*
 * Stand-in for Google Play's in-app billing service (API 3), the service that the helper binds. It
 * sells the products of a catalogue handed to it (a JSON array of Play's SKU details: productId,
 * type, price, title, description) and keeps the purchases made in it, with their signatures. Its
 * buy intent opens the stand-in purchase screen (StandInPurchaseScreen). Response codes and bundle
 * keys are Play's own.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
    static final String EXTRA_STORE = "store";
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";
    static final String EXTRA_PACKAGE_NAME = "packageName";

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final Context mContext;
    private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<String, JSONObject>();
    /** Owned SKU to its purchase data and signature. */
    private final Map<String, String[]> mPurchases = new LinkedHashMap<String, String[]>();

    public StandInBillingService(Context context, String catalogueJson) throws JSONException {
        mContext = context;
        JSONArray products = new JSONArray(catalogueJson);
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            mCatalogue.put(product.getString("productId"), product);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API version 3 with type "inapp" gets 0 here; Play also answers 0 for "subs" where
        // subscriptions are available.
        return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = mCatalogue.get(sku);
            if (product != null && type.equals(product.optString("type"))) {
                details.add(product.toString());
            }
        }
        Bundle response = response(RESULT_OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        JSONObject product = mCatalogue.get(sku);
        if (product == null || !type.equals(product.optString("type"))) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        // Nothing here ever removes a recorded purchase, so an item bought once stays owned for
        // this object's life; Play frees an item again when it is consumed.
        if (mPurchases.containsKey(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        Bundle store = new Bundle();
        store.putBinder(EXTRA_STORE, this);
        Intent screen = new Intent(mContext, StandInPurchaseScreen.class)
                .putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload)
                .putExtra(EXTRA_PACKAGE_NAME, packageName)
                .putExtras(store);
        Bundle response = response(RESULT_OK);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> purchases = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> owned : mPurchases.entrySet()) {
            skus.add(owned.getKey());
            purchases.add(owned.getValue()[0]);
            signatures.add(owned.getValue()[1]);
        }
        Bundle response = response(RESULT_OK);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return response;
    }

    /** The purchase screen records a paid purchase here. */
    synchronized void record(String sku, String purchaseData, String signature) {
        mPurchases.put(sku, new String[] {purchaseData, signature});
    }

    private static Bundle response(int code) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", code);
        return response;
    }
}
