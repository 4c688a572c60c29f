// Stand-in for Google Play Billing (the store service can't run here): it plays both the
// library and the store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The client and the store in one. The store (catalogue, owned purchases, approve flag) is static,
 * so every client sees the same store. Callbacks are answered synchronously.
 */
public class BillingClient {
    private static final Map<String, ProductDetails> CATALOGUE = new LinkedHashMap<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final Random RANDOM = new Random();
    private static boolean approvePurchases;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Stand-in control: adds a one-time product to the store's catalogue. */
    public static synchronized void addProduct(String productId, long priceAmountMicros, String currencyCode) {
        CATALOGUE.put(productId, new ProductDetails(productId, priceAmountMicros, currencyCode));
    }

    /** Stand-in control: when false (the default) every purchase is answered USER_CANCELED. */
    public static synchronized void setApprovePurchases(boolean approve) {
        approvePurchases = approve;
    }

    /** Stand-in control: clears the catalogue, the owned purchases and the approve flag. */
    public static synchronized void reset() {
        CATALOGUE.clear();
        OWNED.clear();
        approvePurchases = false;
    }

    /**
     * The context is ignored and build() accepts a missing listener, where the Play library's
     * build() throws without a purchases-updated listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Ready at once and answered OK on the calling thread; the Play library binds to the store
     * service and reports setup later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                ProductDetails details = CATALOGUE.get(product.getProductId());
                if (details != null) {
                    found.add(details);
                }
            }
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    /** Answers the PurchasesUpdatedListener and returns the launch result. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown: the listener gets the outcome before this method returns,
        // whereas the Play library answers after the user acts in the store UI.
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        BillingResult launch;
        BillingResult answer;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (!CATALOGUE.containsKey(productId)) {
                launch = result(BillingResponseCode.ITEM_UNAVAILABLE, "item unavailable: " + productId);
                answer = launch;
            } else if (!approvePurchases) {
                launch = result(BillingResponseCode.OK, "");
                answer = result(BillingResponseCode.USER_CANCELED, "user canceled");
            } else {
                Purchase purchase = new Purchase(productId, UUID.randomUUID().toString(),
                        "GPA." + (RANDOM.nextLong() & Long.MAX_VALUE) % 10000000000000000L);
                OWNED.add(purchase);
                purchases = new ArrayList<>();
                purchases.add(purchase);
                launch = result(BillingResponseCode.OK, "");
                answer = launch;
            }
        }
        if (listener != null) {
            listener.onPurchasesUpdated(answer, purchases);
        }
        return launch;
    }

    /**
     * The params are ignored, so every owned purchase comes back whatever product type was asked
     * for, unlike the Play library.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = new ArrayList<>(OWNED);
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = OWNED.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    removed = true;
                    break;
                }
            }
        }
        responseListener.onConsumeResponse(removed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "item not owned"), token);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }
}
