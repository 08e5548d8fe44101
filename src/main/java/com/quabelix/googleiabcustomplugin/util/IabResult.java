package com.quabelix.googleiabcustomplugin.util;

/**
 * The outcome of a billing operation: Play's response code (0 is OK, positive codes are Play's)
 * or one of the helper's own negative codes, and a readable message.
 */
public class IabResult {
    /** Play's in-app billing API 3 responses, by code. */
    private static final String[] PLAY_RESPONSES = {"OK", "user canceled", "service unavailable",
            "billing unavailable", "item unavailable", "developer error", "error", "item already owned",
            "item not owned"};
    /** The helper's own responses, by the negated code. */
    private static final String[] OWN_RESPONSES = {null, "billing service call failed",
            "bad response from the billing service", "signature verification failed",
            "could not start the purchase screen"};

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (" + describe(response) + ")";
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.RESPONSE_OK;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "IabResult " + mResponse + ": " + mMessage;
    }

    private static String describe(int response) {
        if (response >= 0 && response < PLAY_RESPONSES.length) {
            return PLAY_RESPONSES[response];
        }
        if (response < 0 && -response < OWN_RESPONSES.length) {
            return OWN_RESPONSES[-response];
        }
        return "unknown response";
    }
}
