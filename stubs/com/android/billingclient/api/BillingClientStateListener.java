// Stand-in for com.android.billingclient.api (Google Play Billing Library).
// Reason: a billing service is not rebuilt here. The stand-in answers unpaid (no purchases).
package com.android.billingclient.api;

/**
 * Told when {@link BillingClient#startConnection(BillingClientStateListener)} has connected.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    /**
     * This stub never disconnects, so this is never called.
     */
    void onBillingServiceDisconnected();
}
