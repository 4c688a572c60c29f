/*
 * Every billing call goes through execute, which builds one BillingClient lazily. execute runs the
 * task at once if the client is ready; otherwise it queues the task and starts at most one
 * connection, whose setup result runs or fails the whole queue. A pay looks up the product, stores
 * the caller's extra by product id, and launches the flow. purchasesUpdatedListener takes the
 * extra back and sends each purchased item to pay-verify; only resultCode 200 leads to consume,
 * then the revenue and success reports. The token set stops a purchase from being verified twice
 * at once.
 */
package com.quatetia.gpay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.network.LoginRequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import account.AccountManager;
import account.ApplicationHolder;
import account.JsonResponseListener;
import account.SdkInitManager;
import account.SdkLogger;
import account.TrackingListener;

/**
 * The Google Play payment channel: buys one-time products, has the platform server verify each
 * purchase and consumes it once verified.
 */
public class GpayManager {
    /**
     * The storeName value that getExtras reports.
     */
    public static final String CHANNEL_ID = "google-play";

    private static final GpayManager INSTANCE = new GpayManager();

    /** Answers a product query; productDetails is null when the product is unknown. */
    public interface ProductDetailsCallback {
        void onDetails(ProductDetails productDetails);
    }

    /** Work that needs a connected client; fail is called when the setup fails. */
    private abstract static class Task {
        /**
         * Called with a connected client, either straight from execute or from
         * onBillingSetupFinished.
         */
        abstract void run(BillingClient client);

        /**
         * The default only logs; queryPurchases keeps it, while queryProductDetails, pay and
         * consume override it to answer their callers.
         */
        void fail(String message) {
            SdkLogger.log("billing setup failed: " + message);
        }
    }

    /**
     * Built lazily by execute and set back to null by release; read and written under the lock on
     * this.
     */
    private BillingClient client;
    /**
     * True from startConnection until setup finishes or the service disconnects, so another
     * execute does not start a second connection.
     */
    private boolean connecting;
    /**
     * Tasks waiting for the connection; drained once per setup result, or dropped by release.
     */
    private final List<Task> pending = new ArrayList<>();
    /** The extra of each pay in progress, by product id. */
    private final Map<String, String> payExtras = new HashMap<>();
    /** Tokens being verified or already consumed, so no purchase is verified twice. */
    private final Set<String> tokens = new HashSet<>();
    /**
     * Volatile so every callback thread sees the latest listener; readers copy it to a local
     * before the null check so it cannot change between check and call.
     */
    private volatile PaymentListener listener;

    public static GpayManager getInstance() {
        return INSTANCE;
    }

    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    /**
     * storeName is always google-play; package falls back to an empty string while no application
     * is held.
     */
    public Map getExtras() {
        Map<String, String> extras = new HashMap<>();
        extras.put("storeName", CHANNEL_ID);
        Application application = ApplicationHolder.getApplication();
        extras.put("package", application == null ? "" : application.getPackageName());
        return extras;
    }

    /**
     * False before the first execute, after release, and while the connection is down or still
     * being set up.
     */
    public synchronized boolean isReady() {
        return client != null && client.isReady();
    }

    /**
     * With a null task this only builds the client, using the activity as context if none exists
     * yet, and starts connecting when needed.
     */
    public void init(Activity activity) {
        execute(activity, null);
    }

    /**
     * Each resume rescans owned purchases, which retries those whose verification or consumption
     * failed earlier.
     */
    public void resume() {
        queryPurchases();
    }

    /**
     * The client is swapped out under the lock and ended outside it; queued tasks are discarded
     * without their fail being called, so their callbacks never fire.
     */
    public void release() {
        BillingClient old;
        synchronized (this) {
            old = client;
            client = null;
            connecting = false;
            pending.clear();
        }
        if (old != null) {
            old.endConnection();
        }
    }

    public void queryProductDetails(final String productId, final ProductDetailsCallback callback) {
        execute(null, new Task() {
            @Override
            void run(BillingClient client) {
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build()))
                        .build();
                client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                        ProductDetails found = null;
                        // The response code is not checked; a null or empty list, or one without
                        // this id, yields null.
                        for (int i = 0; list != null && i < list.size(); i++) {
                            if (productId.equals(list.get(i).getProductId())) {
                                found = list.get(i);
                            }
                        }
                        callback.onDetails(found);
                    }
                });
            }

            @Override
            public void fail(String message) {
                // A setup failure reaches the caller as an unknown product.
                callback.onDetails(null);
            }
        });
    }

    public void pay(final PaymentParam param) {
        final String productId = param.getProductId();
        // paymentStart is sent before any connection work, so every later outcome of this pay
        // follows a start notice.
        PaymentListener l = listener;
        if (l != null) {
            l.paymentStart(productId);
        }
        execute(null, new Task() {
            @Override
            void run(final BillingClient client) {
                // A nested execute; with the client already ready the product query runs directly
                // instead of queuing.
                queryProductDetails(productId, new ProductDetailsCallback() {
                    @Override
                    public void onDetails(ProductDetails productDetails) {
                        if (productDetails == null) {
                            // An unknown product ends the pay with paymentFailed, while a setup
                            // failure goes to setupHelperFailed below.
                            failed("product not found: " + productId);
                            return;
                        }
                        synchronized (GpayManager.this) {
                            // Keyed by product id, so two pays of the same product in flight share
                            // one slot and the later extra wins.
                            payExtras.put(productId, param.getExtra());
                        }
                        BillingFlowParams flow = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(Collections.singletonList(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails).build()))
                                .build();
                        // A failed launch is also answered through onPurchasesUpdated.
                        BillingResult result = client.launchBillingFlow(ApplicationHolder.getActivity(), flow);
                        // The launch response code is only logged here.
                        SdkLogger.log("launchBillingFlow " + productId + ": " + result.getResponseCode());
                    }
                });
            }

            @Override
            public void fail(String message) {
                PaymentListener l = listener;
                if (l != null) {
                    l.setupHelperFailed(message);
                }
            }
        });
    }

    /** Verifies and consumes each purchase left over from earlier runs or interrupted pays. */
    public void queryPurchases() {
        execute(null, new Task() {
            @Override
            void run(BillingClient client) {
                // Only in-app products are queried, the same type that pay buys.
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        // A failed query is only logged; the next resume tries again.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                            SdkLogger.log("queryPurchases failed: " + message(result));
                            return;
                        }
                        for (Purchase purchase : purchases) {
                            // Pending purchases are skipped until a later query sees them as
                            // purchased.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Leftovers carry an empty extra and report=false, so their
                                // verification errors are not sent to the listener.
                                verify(purchase, "", false);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Registered on the client in execute; receives the result of every billing flow.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            int code = result.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    String extra;
                    synchronized (GpayManager.this) {
                        // Keyed by the purchase's first product id, as each pay buys a single
                        // product; the extra is removed even when the purchase is still pending.
                        extra = payExtras.remove(purchase.getProducts().get(0));
                    }
                    // A pending purchase is delivered by queryPurchases once it is paid.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // report=true: failures of a purchase just made reach paymentFailed.
                        verify(purchase, extra == null ? "" : extra, true);
                    }
                }
                return;
            }
            synchronized (GpayManager.this) {
                // A non-OK result, or OK with a null list, drops every stored extra, not only the
                // one for the flow that failed.
                payExtras.clear();
            }
            // USER_CANCELED becomes "canceled"; other codes use the debug message, or the numeric
            // code when that is empty.
            failed(code == BillingClient.BillingResponseCode.USER_CANCELED ? "canceled" : message(result));
        }
    };

    private final BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult result) {
            List<Task> tasks;
            BillingClient current;
            synchronized (GpayManager.this) {
                connecting = false;
                // The queue is copied and cleared under the lock and the tasks run outside it, so
                // a task that calls execute, as pay does, never changes the list being walked.
                tasks = new ArrayList<>(pending);
                pending.clear();
                current = client;
            }
            // A null client means release ran before setup finished; every copied task then fails
            // instead of running.
            boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK && current != null;
            for (Task task : tasks) {
                if (ok) {
                    task.run(current);
                } else {
                    // Each task's fail receives the setup's debug message, which may be empty.
                    task.fail(result.getDebugMessage());
                }
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Only clears the flag; the client stays, and the next execute that finds it not ready
            // starts a new connection.
            synchronized (GpayManager.this) {
                connecting = false;
            }
        }
    };

    /** Runs task (may be null) now if connected, else connects first and runs it on setup. */
    private void execute(Context context, Task task) {
        // ready and connect are chosen under the lock but used after it, so billing calls and
        // tasks never run while the lock is held.
        BillingClient ready = null;
        BillingClient connect = null;
        synchronized (this) {
            if (client == null) {
                // The context matters only for this first build; later calls reuse the client.
                client = BillingClient.newBuilder(context != null ? context : ApplicationHolder.getApplication())
                        .setListener(purchasesUpdatedListener).enablePendingPurchases().build();
            }
            if (client.isReady()) {
                ready = client;
            } else {
                if (task != null) {
                    // Queued tasks all run or all fail when the pending setup finishes.
                    pending.add(task);
                }
                // Only one startConnection is in flight; later tasks just wait in the queue.
                if (!connecting) {
                    connecting = true;
                    connect = client;
                }
            }
        }
        // A null task on a ready client does nothing.
        if (ready != null && task != null) {
            task.run(ready);
        } else if (connect != null) {
            connect.startConnection(stateListener);
        }
    }

    /**
     * Has the server verify the purchase, then consumes it. report is true for a pay the player
     * just made: its failures go to the listener. A leftover purchase's failures are only logged;
     * it stays owned and is tried again on the next resume.
     */
    private void verify(final Purchase purchase, String extra, final boolean report) {
        final String token = purchase.getPurchaseToken();
        synchronized (this) {
            // A token already in the set is being verified or was consumed, so a purchase that
            // arrives from both onPurchasesUpdated and queryPurchases is verified once.
            if (!tokens.add(token)) {
                return;
            }
        }
        final String productId = purchase.getProducts().get(0);
        // The arguments alternate key and value; only the purchase's first product id is sent.
        HttpRequest request = LoginRequests.request("pay-verify", "accountId", AccountManager.accountId(),
                "productId", productId, "purchaseToken", token, "orderId", purchase.getOrderId(), "extra", extra);
        request.setListener(new JsonResponseListener() {
            @Override
            public void onStart(HttpRequest request) {
            }

            @Override
            public void onResponse(HttpRequest request, JSONObject object) {
                // Only resultCode 200 counts as verified; a missing code reads as 0 and fails.
                if (object.optInt("resultCode") == 200) {
                    consume(token, productId, report);
                } else {
                    // Any other code frees the token and passes the server's message on.
                    done(token, object.optString("message"), report);
                }
            }

            @Override
            public void onError(HttpRequest request, Exception e) {
                // Network and parsing errors also free the token for a later retry.
                done(token, e.getLocalizedMessage(), report);
            }
        });
        request.start();
    }

    private void consume(final String token, final String productId, final boolean report) {
        // Consumption needs a connected client, so it goes through execute like every other
        // billing call.
        execute(null, new Task() {
            @Override
            void run(BillingClient client) {
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            // A failed consume frees the token; the purchase stays owned and a
                            // later queryPurchases verifies it again.
                            done(token, message(result), report);
                            return;
                        }
                        // The token stays in the set: it is consumed and must not be verified
                        // again. A leftover purchase is reported as a success too, since its
                        // item is delivered now.
                        revenue(productId);
                        // Success is sent right after the price query is started, not after
                        // revenue is delivered, because that query is asynchronous.
                        PaymentListener l = listener;
                        if (l != null) {
                            l.paymentSuccess(productId);
                        }
                    }
                });
            }

            @Override
            public void fail(String message) {
                done(token, message, report);
            }
        });
    }

    /** Gives each tracking listener the paid product's store price in whole units and its currency. */
    private void revenue(String productId) {
        // A second product query after the consume, made only to read the store price.
        queryProductDetails(productId, new ProductDetailsCallback() {
            @Override
            public void onDetails(ProductDetails productDetails) {
                ProductDetails.OneTimePurchaseOfferDetails offer =
                        productDetails == null ? null : productDetails.getOneTimePurchaseOfferDetails();
                // A failed query or a product without a one-time offer reports no revenue.
                if (offer == null) {
                    SdkLogger.log("no price to report for " + productId);
                    return;
                }
                for (TrackingListener l : SdkInitManager.getInstance().getTrackingListeners()) {
                    // Converts micros to whole units, e.g. 1990000 micros gives 1.99.
                    l.onRevenue(offer.getPriceAmountMicros() / 1000.0 / 1000, offer.getPriceCurrencyCode());
                }
            }
        });
    }

    /** Ends a failed verification: the token may be verified again later. */
    private void done(String token, String message, boolean report) {
        synchronized (this) {
            // Removing the token lets queryPurchases try the same purchase again later.
            tokens.remove(token);
        }
        SdkLogger.log("pay-verify failed: " + message);
        if (report) {
            // Only purchases just made report failures; leftovers are only logged.
            failed(message);
        }
    }

    private void failed(String message) {
        PaymentListener l = listener;
        if (l != null) {
            l.paymentFailed(message);
        }
    }

    private static String message(BillingResult result) {
        String message = result.getDebugMessage();
        // Falls back to the response code as text when the debug message is null or empty.
        return message == null || message.isEmpty() ? String.valueOf(result.getResponseCode()) : message;
    }
}
