// Stand-in for com.android.billingclient.api (Google Play Billing Library).
// Reason: a billing service is not rebuilt here. The stand-in answers unpaid (no purchases).
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Client of the billing service. Connecting always succeeds (reported on the main looper), and
 * the user owns nothing.
 */
public final class BillingClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Connects, then tells the listener on the main looper.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult());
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
     * @return the purchases owned of the given SKU type: none.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // The real client returns the purchases the user owns; this one always gives an empty
        // result.
        return new Purchase.PurchasesResult();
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
