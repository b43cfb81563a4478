// Stand-in for Google Play Billing (served versions lack Purchase.getSku()).
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String orderId;
    private final String purchaseToken;

    /**
     * Unlike Play Billing, which parses JSON and a signature, this stub takes each field directly.
     */
    public Purchase(String sku, int purchaseState, String orderId, String purchaseToken) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
