// Stand-in for Paytm's PG SDK (not served here). There is no Paytm page to pay on: every transaction
// answers unpaid (cancelled), unless a test's own call has set testResponse, the response the
// gateway's page would give (STATUS, RESPMSG); it is then answered with the order's MID, ORDERID and
// CHECKSUMHASH added, and cleared.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class PaytmPGService {
    public static Bundle testResponse;
    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG, PaytmPaymentTransactionCallback callback) {
        Bundle response = testResponse;
        testResponse = null;
        if (response == null) {
            callback.onTransactionCancel("Transaction cancelled", null);
            return;
        }
        Map<String, String> params = order.getRequestParamMap();
        response.putString("MID", params.get("MID"));
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("CHECKSUMHASH", params.get("CHECKSUMHASH"));
        callback.onTransactionResponse(response);
    }
}
