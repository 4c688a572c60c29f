// Stand-in for Google Play Billing (the store service can't run here): it plays both the
// library and the store.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
