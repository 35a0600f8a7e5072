// Stand-in for com.android.billingclient.api (Google Play Billing Library).
// Reason: a billing service is not rebuilt here. The stand-in answers unpaid (no purchases).
package com.android.billingclient.api;

import java.util.List;

/**
 * Told about purchases made through a purchase flow. The stand-in starts no purchase flow, so it
 * is never called.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
