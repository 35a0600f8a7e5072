// Stand-in for com.android.billingclient.api (Google Play Billing Library).
// Reason: a billing service is not rebuilt here. The stand-in answers unpaid (no purchases); only
// a test's own call to BillingClient.setPurchasesForTest may set a purchase.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the billing service. Connecting always succeeds (reported on the main looper), and
 * the user owns nothing unless a test has said otherwise.
 */
public final class BillingClient {

    /** Purchases set by tests, by SKU type. Empty: the user has paid for nothing. */
    private static final Map<String, List<Purchase>> PURCHASES_FOR_TEST = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: sets the purchases of the given SKU type that
     * {@link #queryPurchases(String)} answers; null or an empty list clears them. Nothing in the
     * app calls this.
     */
    public static synchronized void setPurchasesForTest(String skuType, List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            PURCHASES_FOR_TEST.remove(skuType);
        } else {
            PURCHASES_FOR_TEST.put(skuType, new ArrayList<>(purchases));
        }
    }

    /**
     * Connects, then tells the listener on the main looper.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResult.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * @return the purchases owned of the given SKU type: none unless a test has set some.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            List<Purchase> set = PURCHASES_FOR_TEST.get(skuType);
            purchases = set == null ? Collections.<Purchase>emptyList() : new ArrayList<>(set);
        }
        return new Purchase.PurchasesResult(purchases);
    }

    /**
     * Builds a {@link BillingClient}.
     */
    public static final class Builder {

        private Builder() {
        }

        /**
         * Accepts the listener; no purchase flow is ever started, so it is never called.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    /**
     * Product types.
     */
    public static final class SkuType {

        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
