// Stand-in for com.android.billingclient.api (Google Play Billing Library).
// Reason: a billing service is not rebuilt here. The stand-in answers unpaid (no purchases).
package com.android.billingclient.api;

/**
 * The outcome of a billing call: the stand-in's calls all succeed.
 */
public final class BillingResult {

    BillingResult() {
    }
}
