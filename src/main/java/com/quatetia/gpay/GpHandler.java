/*
 * Plugs Google Play billing into the SDK when this class is loaded. The static block records the
 * store name in preferences. It then registers a payment channel whose methods each delegate to
 * the GpayManager singleton, an exit listener that releases it, and activity callbacks that query
 * existing purchases on create. Price lookups are the only place that adapts data, turning Play
 * product details into a currency code and a decimal price string.
 */
package com.quatetia.gpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.ProductDetails;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;

import account.ActivityCallbacks;
import account.ExitListener;
import account.PaymentChannel;
import account.PriceCallback;
import account.SdkInitManager;
import account.SdkLogger;
import account.SdkPreferences;

import java.util.Map;

public class GpHandler {

    static {
        // set payment channel
        SdkPreferences.putString("storeName", "google-play");
        SdkLogger.log("存入storeName：google-play");

        // The registry key is GpayManager.CHANNEL_ID, while getChannelName reports the same store
        // name written to preferences above.
        SdkInitManager.getInstance().registerPaymentChannel(GpayManager.CHANNEL_ID, new PaymentChannel() {
            @Override
            public Map getExtras() {
                return GpayManager.getInstance().getExtras();
            }

            @Override
            public void onResume() {
                GpayManager.getInstance().resume();
            }

            @Override
            public boolean isAvailable() {
                return GpayManager.getInstance().isReady();
            }

            @Override
            public void init(Activity activity) {
                GpayManager.getInstance().init(activity);
            }

            @Override
            public void pay(PaymentParam param) {
                GpayManager.getInstance().pay(param);
            }

            @Override
            public void queryPrice(String productId, PriceCallback callback) {
                // The result comes back asynchronously; every path through this callback ends in
                // onResult, with the currency code first and the price second.
                GpayManager.getInstance().queryProductDetails(productId, new GpayManager.ProductDetailsCallback() {
                    @Override
                    public void onDetails(ProductDetails productDetails) {
                        // Missing product details yield two empty strings rather than an error.
                        if (productDetails == null) {
                            callback.onResult("", "");
                            return;
                        }

                        try {
                            // Micros are divided by a million as a double, so 1990000 becomes the
                            // string "1.99"; a product without one-time offer details throws here
                            // and falls through to the empty-string result.
                            callback.onResult(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000.0/1000 + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult("", "");
                        }
                    }
                });
            }

            @Override
            public void setListener(PaymentListener listener) {
                GpayManager.getInstance().setListener(listener);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public String getChannelName() {
                return "google-play";
            }
        });
        SdkInitManager.getInstance().registerExitListener(new ExitListener() {
            @Override
            public void onExit() {
                GpayManager.getInstance().release();
            }
        });
        SdkInitManager.getInstance().registerActivityCallbacks(new ActivityCallbacks() {
            @Override
            public void onCreate(Context context) {
                // Each activity creation re-queries purchases through GpayManager.
                GpayManager.getInstance().queryPurchases();
            }

            @Override
            public void onStart(Context context) {

            }

            @Override
            public void onStop(Context context) {

            }

            @Override
            public void onDestroy(Context context) {

            }
        });
    }

}
