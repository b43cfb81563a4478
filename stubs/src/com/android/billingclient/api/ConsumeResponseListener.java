// Stand-in for Google Play Billing (served versions lack Purchase.getSku()).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
