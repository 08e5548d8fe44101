/*
 * Bridges a Unity game to Google in-app billing through IabHelper, and reports each outcome to the
 * Unity object "GoogleIABCustomAndroid" with UnitySendMessage. One shared instance holds the
 * helper: init creates it and starts setup, and the other methods use it, so init must run first.
 * A purchase goes through GoogleIABPassActivity, which calls startPurchaseFlow with itself so the
 * billing result comes back to its onActivityResult and is forwarded to handleActivityResult.
 * Results travel as strings: failures as the response code, a pipe and the message, and successes
 * as fields joined by bracketed pipe markers.
 */
package com.quabelix.googleiabcustomplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quabelix.googleiabcustomplugin.util.IabHelper;
import com.quabelix.googleiabcustomplugin.util.IabResult;
import com.quabelix.googleiabcustomplugin.util.Inventory;
import com.quabelix.googleiabcustomplugin.util.Purchase;
import com.quabelix.googleiabcustomplugin.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class GoogleIABCustomPlugin {
    // Debug tag, for logging
    static final String TAG = "GoogleIABCustomPlugin";

    // Request code for the purchase flow
    static final int RC_REQUEST = 10001;

    /**
     * Null until init runs; enableLogging, queryInventory, startPurchaseFlow and
     * handleActivityResult all dereference it.
     */
    IabHelper mHelper;

    private static GoogleIABCustomPlugin mInst;

    public GoogleIABCustomPlugin() {

    }

    /**
     * Creates the instance lazily on first use. GoogleIABPassActivity fetches it the same way, so
     * it sees the helper that init set up here.
     */
    public static GoogleIABCustomPlugin instance() {
        if (mInst == null) {
            mInst = new GoogleIABCustomPlugin();
        }
        return mInst;
    }

    public void init(String base64EncodedPublicKey) {
        // Uses the application context rather than the current activity, so the helper is not
        // bound to one Unity activity's lifetime.
        mHelper = new IabHelper(UnityPlayer.currentActivity.getApplicationContext(), base64EncodedPublicKey);

        // Reports billing support back to the Unity object
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished. " + result.toString());
                if (!result.isSuccess()) {
                    // On failure Unity gets the response code, a "|", then the message text; on
                    // success it gets an empty string.
                    UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid",
                            "BillingNotSupported",
                            result.getResponse() + "|" + result.getMessage());
                } else {
                    UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid",
                            "BillingSupported", "");
                }
            }
        });
    }

    public void enableLogging(boolean enabled) {
        mHelper.enableDebugLogging(enabled);
    }

    /** Queries purchases and SKU details and sends them to Unity as one delimited string. */
    public void queryInventory(String[] skus) {
        // A null skus array stays a null list rather than becoming an empty one, and is passed to
        // the helper as is.
        List<String> skuList = null;
        if (skus != null) {
            skuList = new ArrayList<String>(skus.length);
            for (String sku : skus) {
                skuList.add(sku);
            }
        }
        mHelper.queryInventoryAsync(true, skuList,
                new IabHelper.QueryInventoryFinishedListener() {

                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        Log.d(TAG, "Query inventory finished." + result.toString());

                        if (!result.isSuccess()) {
                            UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid",
                                    "QueryInventoryFailed",
                                    result.getResponse() + "|" + result.getMessage());
                            return;
                        }
                        // Layout: purchases joined by "[||||]", then "[|||||]", then SKU details
                        // joined by "[||||]"; fields inside each item are joined by "[|||]".
                        String contentString = "";

                        List<Purchase> purchaseList = inventory.getAllPurchases();
                        if (purchaseList != null) {
                            for (int i = 0; i < purchaseList.size(); ++i) {
                                contentString += (i > 0 ? "[||||]" : "") + getPurchaseContentString(purchaseList.get(i));
                            }
                        }

                        // Appended even when both lists are empty, so an empty inventory yields
                        // just "[|||||]". With two purchases P1 and P2 and one SKU entry D, the
                        // result is "P1[||||]P2[|||||]D".
                        contentString += "[|||||]";
                        List<SkuDetails> skudetailsList = inventory.getAllSkuDetails();
                        if (skudetailsList != null) {
                            for (int i = 0; i < skudetailsList.size(); ++i) {
                                contentString += (i > 0 ? "[||||]" : "") + getSkuDetailsContentString(skudetailsList.get(i));
                            }
                        }

                        UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid",
                                "QueryInventorySucceeded", contentString);
                    }
                });
    }

    public void purchaseProduct(final String sku, final String developerPayload) {
        // Starts no purchase here; it opens GoogleIABPassActivity with the SKU and payload as
        // extras, and that activity calls startPurchaseFlow.
        final Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, GoogleIABPassActivity.class);
        intent.setType(GoogleIABPassActivity.PASS_TYPE_PURCHASE);
        intent.putExtra(GoogleIABPassActivity.EXTRA_TAG_SKU, sku);
        intent.putExtra(GoogleIABPassActivity.EXTRA_TAG_DEVELOPER_PAYLOAD, developerPayload);
        activity.startActivity(intent);
    }

    public boolean startPurchaseFlow(Activity a, final String sku, final String developerPayload) {
        IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                if (!result.isSuccess()) {
                    UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid",
                            "PurchaseFailed",
                            result.getResponse() + "|" + result.getMessage());
                    return;
                } else {
                    UnityPlayer.UnitySendMessage("GoogleIABCustomAndroid",
                            "PurchaseSucceeded",
                            getPurchaseContentString(purchase));
                }

            }

        };

        // Returns the helper's launch result; GoogleIABPassActivity finishes at once when this is
        // false.
        return mHelper.launchPurchaseFlow(a, sku, RC_REQUEST, purchaseFinishedListener, developerPayload);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // True when the helper consumed the result, as with one carrying RC_REQUEST; the pass
        // activity then only logs it.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private String getPurchaseContentString(Purchase purchase) {
        // Nine fields in a fixed order, from item type to signature; the Unity side must split on
        // "[|||]" and read them in this same order.
        return purchase.getItemType() + "[|||]" + purchase.getOrderId() + "[|||]" + purchase.getPackageName()
                + "[|||]" + purchase.getSku() + "[|||]" + purchase.getPurchaseTime() + "[|||]" + purchase.getPurchaseState()
                + "[|||]" + purchase.getDeveloperPayload() + "[|||]" + purchase.getToken() + "[|||]" + purchase.getSignature();
    }

    private String getSkuDetailsContentString(SkuDetails skuDetails) {
        // Five fields in the order SKU, type, price, title, description, split on "[|||]" like
        // purchase strings.
        return skuDetails.getSku() + "[|||]" + skuDetails.getType() + "[|||]" + skuDetails.getPrice() + "[|||]" + skuDetails.getTitle() + "[|||]" + skuDetails.getDescription();
    }
}
