/*
 * Wraps Play's in-app billing service for the plug-in, reporting each outcome to a listener as an
 * IabResult. startSetup binds the service, and the connection callback stores its stub in
 * mService. Every later call reads mService, and until the connection arrives or after it drops,
 * those calls answer code 3 instead of throwing. queryInventoryAsync reads purchases and SKU
 * details on a thread of its own and posts the answer back to a looper. launchPurchaseFlow records
 * a request code and listener, and handleActivityResult later matches the result against them. A
 * purchase reaches a listener only after verify accepts its signature.
 */
package com.quabelix.googleiabcustomplugin.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3) for in-app products: set-up, inventory
 * and purchase, each purchase's signature checked against the app's public key.
 */
public class IabHelper {
    // Play's response codes.
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    // The helper's own codes, negative so that they can't be mistaken for Play's.
    public static final int ERROR_REMOTE = -1;
    public static final int ERROR_BAD_RESPONSE = -2;
    public static final int ERROR_VERIFICATION_FAILED = -3;
    public static final int ERROR_SEND_INTENT_FAILED = -4;

    /**
     * Tag for debug(); the tests read the helper's logs under this tag, so renaming it breaks
     * their logging check.
     */
    static final String TAG = "IabHelper";

    /**
     * Passed to every service call and checked by isBillingSupported during setup.
     */
    private static final int API_VERSION = 3;
    /**
     * Sent to Play as the item type and stored as the item type of each Purchase built here.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";

    // Play's bundle and intent keys.
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * The purchase data list and signature list are read as parallel lists, matched by index.
     */
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Holds the application context rather than the caller's, so the helper doesn't keep an
     * activity alive.
     */
    private final Context mContext;
    private final String mBase64PublicKey;
    /**
     * Off by default; debug() drops every message until enableDebugLogging(true).
     */
    private boolean mDebugLog = false;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected. The inventory
     * thread also reads it.
     */
    private IInAppBillingService mService;
    /**
     * Set only when a purchase screen was started; handleActivityResult compares incoming request
     * codes against it.
     */
    private int mRequestCode;
    /**
     * Non-null only while a started flow awaits its result, so each flow is reported at most once.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * With an empty key, verify refuses every signature, so no purchase can succeed or be listed.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mBase64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds Play's billing service and reports whether it supports in-app products. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // Play's answer becomes the result's code as is: 0 reports success, and any
                    // other code reports "not supported" together with that code.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    debug("isBillingSupported answered " + response);
                    listener.onIabSetupFinished(new IabResult(response,
                            response == RESPONSE_OK ? "Setup successful" : "In-app billing v3 is not supported"));
                } catch (RemoteException e) {
                    // Setup fails with -1 here, but mService is already set, so later calls still
                    // try the service.
                    listener.onIabSetupFinished(new IabResult(ERROR_REMOTE, "Could not ask whether billing is supported"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        debug("Binding the billing service");
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        // bindService returns false when nothing answers the intent, and the listener is told code
        // 3 at once. Otherwise the listener hears back only from onServiceConnected, so a service
        // that never connects never answers.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
                    "No billing service on this device"));
        }
    }

    /**
     * Reads the owned purchases and, when asked, the SKU details of the owned SKUs and moreSkus on
     * a thread of its own, then answers the listener on the caller's looper.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // A thread without a looper falls back to the main looper, so the answer is still
        // delivered somewhere.
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener gets this inventory even on failure, holding whatever was added
                // before the error.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                    // SKU details are asked for only after the purchases were read successfully.
                    // Failures from the second step replace the first step's OK.
                    if (result.isSuccess() && querySkuDetails) {
                        result = querySkuDetails(inventory, moreSkus);
                    }
                } catch (RemoteException e) {
                    result = new IabResult(ERROR_REMOTE, "Could not query the inventory");
                } catch (JSONException e) {
                    // A purchase or details entry without productId makes the whole query fail
                    // here with -2.
                    result = new IabResult(ERROR_BAD_RESPONSE, "Could not read the inventory: " + e.getMessage());
                }
                // Copied into a final local so the posted Runnable can read it.
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }, "IabHelper inventory").start();
    }

    /**
     * Adds the owned in-app purchases to inventory page by page, following Play's continuation
     * token. Purchases that fail verify are left out, not reported as errors.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // Without a connection the query fails with code 3; the test expects "QueryInventoryFailed
        // 3|" in that case.
        if (mService == null) {
            return new IabResult(RESPONSE_BILLING_UNAVAILABLE, "The billing service is not connected");
        }
        String continuationToken = null;
        do {
            // A null token asks for the first page; later pages pass the token from the previous
            // bundle.
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = responseCodeOf(owned);
            if (response != RESPONSE_OK) {
                return new IabResult(response, "Could not get the owned items");
            }
            ArrayList<String> purchases = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // Both lists must be present, even when they are empty.
            if (purchases == null || signatures == null) {
                return new IabResult(ERROR_BAD_RESPONSE, "The owned items came without their data");
            }
            for (int i = 0; i < purchases.size(); i++) {
                if (verify(purchases.get(i), signatures.get(i))) {
                    // A purchase whose data isn't JSON with a productId throws JSONException here,
                    // which fails the whole query.
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchases.get(i), signatures.get(i)));
                } else {
                    debug("Left out a purchase whose signature does not verify: " + purchases.get(i));
                }
            }
            // A missing or empty token ends the loop after this page.
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(RESPONSE_OK, "Inventory refreshed");
    }

    /**
     * Asks Play for details of every owned SKU, followed by moreSkus. For example, owning gems_500
     * with moreSkus null sends [gems_500]; with moreSkus [gems_100] it sends [gems_500, gems_100].
     * Duplicates are sent as given.
     */
    private IabResult querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
        ArrayList<String> skus = new ArrayList<String>(inventory.getOwnedSkus());
        if (moreSkus != null) {
            skus.addAll(moreSkus);
        }
        // With nothing to ask about, the service isn't called and the inventory holds no details.
        if (skus.isEmpty()) {
            return new IabResult(RESPONSE_OK, "No SKU to ask about");
        }
        Bundle query = new Bundle();
        query.putStringArrayList(ITEM_ID_LIST, skus);
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = responseCodeOf(details);
        if (response != RESPONSE_OK) {
            return new IabResult(response, "Could not get the SKU details");
        }
        ArrayList<String> detailsList = details.getStringArrayList(DETAILS_LIST);
        if (detailsList == null) {
            return new IabResult(ERROR_BAD_RESPONSE, "The SKU details came without their list");
        }
        // Only SKUs that the service returns get details, so unknown SKUs simply go missing.
        // Inventory keys entries by SKU, so a repeated entry replaces the earlier one.
        for (String json : detailsList) {
            inventory.addSkuDetails(new SkuDetails(json));
        }
        return new IabResult(RESPONSE_OK, "Inventory refreshed");
    }

    /**
     * Asks Play for a buy intent and starts it for result. Returns false, after telling the
     * listener, when the flow could not start.
     */
    public boolean launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                      OnIabPurchaseFinishedListener listener, String developerPayload) {
        debug("Asking for a buy intent for " + sku);
        try {
            // Checked inside the try so that every failure path reports to the listener and
            // returns false.
            if (mService == null) {
                listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
                        "The billing service is not connected"), null);
                return false;
            }
            // The developer payload travels with the request, and Play returns it inside the
            // purchase data.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
            int response = responseCodeOf(buy);
            if (response != RESPONSE_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return false;
            }
            PendingIntent buyIntent = buy.getParcelable(BUY_INTENT);
            // The result later reaches the activity's onActivityResult with this request code, and
            // the activity must pass it to handleActivityResult.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_REMOTE, "Could not ask for a buy intent"), null);
            return false;
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_SEND_INTENT_FAILED, "Could not start the purchase of " + sku), null);
            return false;
        }
        // Recorded only after the screen started, so a flow that failed to start leaves its
        // listener unrecorded.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        return true;
    }

    /** Takes the purchase screen's result; returns false when the request code isn't the flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying another request code, or arriving when no flow is waiting, are left to
        // the caller: the test's RC_REQUEST + 1 returns false and sends no message.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any listener call, so a repeated result for the same code returns false.
        mPurchaseListener = null;
        // A missing RESPONSE_CODE counts as OK, so the result code and the data are checked as
        // well.
        int response = responseCodeOf(data == null ? null : data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra(INAPP_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(INAPP_DATA_SIGNATURE);
        debug("Purchase result " + resultCode + ", response " + response + ": " + purchaseData);
        // Checked first, so a cancelled screen reports code 1 whatever its extras say.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "Purchase canceled"), null);
        } else if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
            // An explicit Play code wins. For example, RESULT_OK with RESPONSE_CODE 6 reports 6,
            // while a result code other than OK or CANCELED with no code reports -2.
            listener.onIabPurchaseFinished(new IabResult(response != RESPONSE_OK ? response : ERROR_BAD_RESPONSE,
                    "Purchase failed with result code " + resultCode), null);
        } else if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "The purchase came without its data"), null);
        } else if (!verify(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_VERIFICATION_FAILED,
                    "The purchase's signature does not match the key"), null);
        } else {
            // The data verified, but a Purchase still needs productId in it, or the flow ends with
            // -2.
            try {
                listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Purchase successful"),
                        new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Could not read the purchase"), null);
            }
        }
        // True whenever the result belonged to the flow, including failures.
        return true;
    }

    /** Play leaves the response code out when it is OK, and may send it as a long. */
    private static int responseCodeOf(Bundle bundle) {
        // A null bundle also counts as OK.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        // For example, a Long 6 becomes 6; a missing value, or one that isn't a number, becomes 0.
        return code instanceof Number ? ((Number) code).intValue() : RESPONSE_OK;
    }

    /** Checks Play's SHA1withRSA signature of the purchase data against the app's public key. */
    private boolean verify(String purchaseData, String signature) {
        // With an empty key or signature, nothing verifies.
        if (TextUtils.isEmpty(mBase64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT))));
            // The signature covers the UTF-8 bytes of the exact purchase data string, so it must
            // be checked before any re-encoding.
            check.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            debug("Signature check failed: " + e);
            return false;
        }
    }

    private void debug(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
