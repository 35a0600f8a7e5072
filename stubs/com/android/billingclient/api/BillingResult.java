// Stand-in for com.android.billingclient.api (Google Play Billing Library).
// Reason: a billing service is not rebuilt here. The stand-in answers unpaid (no purchases); only
// a test's own call to BillingClient.setPurchasesForTest may set a purchase.
package com.android.billingclient.api;

/**
 * The outcome of a billing call.
 */
public final class BillingResult {

    /** Response code of a call that succeeded. */
    static final int OK = 0;

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * @return 0 when the call succeeded.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
