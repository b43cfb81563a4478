package com.app.EdugorillaTest1;

/**
 * A Google Play purchase the cart has started and not yet settled: the server's order for a Play
 * product. Read with Gson from the StartPayment answer and kept in the app's SharedPreferences.
 */
public class PurchaseData {
    private String product_id;
    private String order_id;

    public String getProduct_id() {
        return product_id;
    }

    public String getOrder_id() {
        return order_id;
    }
}
