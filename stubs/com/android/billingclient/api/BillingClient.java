package com.android.billingclient.api;

/**
 * Stand-in for the app store's billing, which can't be had here: every purchase answers unpaid,
 * unless a test's own call to setPaid has said otherwise.
 */
public class BillingClient {
    private static boolean sPaid;

    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean paid);
    }

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void purchase(String productId, PurchaseListener listener) {
        listener.onPurchaseResult(productId, sPaid);
    }
}
