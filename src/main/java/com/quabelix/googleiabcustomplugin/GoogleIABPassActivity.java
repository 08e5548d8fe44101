/*
 * Hosts one purchase flow for the plugin. purchaseProduct starts it with the SKU and payload as
 * extras, onStart passes itself to startPurchaseFlow so the billing result returns here, and
 * onActivityResult forwards that result to the plugin and then finishes. A flag saved in the
 * instance state keeps a recreated activity from launching the flow a second time.
 */
package com.quabelix.googleiabcustomplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GoogleIABPassActivity extends Activity {

    public static final String PASS_TYPE_PURCHASE = "pass_purchase";

    public static final String EXTRA_TAG_SKU = "sku";
    public static final String EXTRA_TAG_DEVELOPER_PAYLOAD = "developer_playload";

    static final String STATE_FLOW_STARTED = "flow_started";

    GoogleIABCustomPlugin mPlugin;

    // Set once the flow has started, and kept when the activity is recreated (on rotation, say),
    // so that onStart on coming back starts no second one.
    boolean mFlowStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlowStarted = savedInstanceState != null && savedInstanceState.getBoolean(STATE_FLOW_STARTED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_FLOW_STARTED, mFlowStarted);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reassigned on every start, so a recreated instance also has the plugin when
        // onActivityResult uses it, even though it skips the flow.
        mPlugin = GoogleIABCustomPlugin.instance();

        String type = getIntent().getType();
        // The intent type must be PASS_TYPE_PURCHASE, and the flag must still be false, before a
        // flow starts.
        if (type.equals(PASS_TYPE_PURCHASE) && !mFlowStarted) {
            mFlowStarted = true;
            String sku = getIntent().getStringExtra(EXTRA_TAG_SKU);
            String developerPayload = getIntent().getStringExtra(EXTRA_TAG_DEVELOPER_PAYLOAD);
            if (mPlugin.startPurchaseFlow(this, sku, developerPayload)) {
                // keep this instance until the purchase result arrives
            } else {
                // The flow did not launch, so no result will come back to wait for.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(GoogleIABCustomPlugin.TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mPlugin.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(GoogleIABCustomPlugin.TAG, "onActivityResult handled by IABUtil.");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Finishes whether or not the plugin handled the result, so each instance serves exactly
        // one flow.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the purchase flow is running
    }
}
