// Stand-in for com.android.billingclient.api (Google Play Billing Library).
// Reason: a billing service is not rebuilt here. The stand-in answers unpaid (no purchases).
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * A purchase of one or more products (SKUs). The stand-in answers unpaid, so none is ever made.
 */
public final class Purchase {

    public ArrayList<String> getSkus() {
        return new ArrayList<>();
    }

    /**
     * The answer of {@link BillingClient#queryPurchases(String)}.
     */
    public static final class PurchasesResult {

        PurchasesResult() {
        }
    }
}
