/*
 * Parses Play's purchase data JSON once, in the constructor, and keeps the signature beside it.
 * Only productId is required, and its absence throws JSONException. Other missing fields become ""
 * for strings and 0 for numbers through the opt getters. For example, data without purchaseState
 * reads as 0, which is what the tests expect for a fresh purchase. The raw JSON itself isn't kept,
 * so only these fields can be read back.
 */
package com.quabelix.googleiabcustomplugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase, read from Play's purchase data JSON, with the signature Play gave it. */
public class Purchase {
    private final String mItemType;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mSignature;

    public Purchase(String itemType, String purchaseData, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        mItemType = itemType;
        mOrderId = json.optString("orderId");
        mPackageName = json.optString("packageName");
        // The SKU is also Inventory's key for this purchase.
        mSku = json.getString("productId");
        mPurchaseTime = json.optLong("purchaseTime");
        mPurchaseState = json.optInt("purchaseState");
        mDeveloperPayload = json.optString("developerPayload");
        mToken = json.optString("purchaseToken");
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getSignature() {
        return mSignature;
    }
}
