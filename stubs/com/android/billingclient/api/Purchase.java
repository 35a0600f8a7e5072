// Stand-in for com.android.billingclient.api (Google Play Billing Library).
// Reason: a billing service is not rebuilt here. The stand-in answers unpaid (no purchases); only
// a test's own call to BillingClient.setPurchasesForTest may set a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A purchase of one or more products (SKUs).
 */
public final class Purchase {

    private final ArrayList<String> skus;

    /**
     * For tests only: the app never makes a purchase; see
     * {@link BillingClient#setPurchasesForTest(String, List)}.
     */
    public Purchase(String... skus) {
        this.skus = new ArrayList<>(Arrays.asList(skus));
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }

    /**
     * The answer of {@link BillingClient#queryPurchases(String)}.
     */
    public static final class PurchasesResult {

        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        /**
         * @return the purchases owned, empty when none; null when the client was not connected.
         */
        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
