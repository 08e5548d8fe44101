/*
 * Parses one SKU details JSON object in the constructor. Only productId is required and throws
 * JSONException when absent. Type, price, title and description fall back to an empty string when
 * missing. For example, {"productId":"a"} gives an empty price.
 */
package com.quabelix.googleiabcustomplugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One product's details, read from Play's SKU details JSON. */
public class SkuDetails {
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String detailsJson) throws JSONException {
        JSONObject json = new JSONObject(detailsJson);
        mSku = json.getString("productId");
        mType = json.optString("type");
        mPrice = json.optString("price");
        mTitle = json.optString("title");
        mDescription = json.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
