// Stand-in for Google Play Billing (the store service can't run here): it plays both the
// library and the store.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
