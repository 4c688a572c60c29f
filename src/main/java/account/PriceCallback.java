/*
 * Receives a product's currency and price, both as strings, from PaymentChannel.queryPrice.
 */
package account;

public interface PriceCallback {
    void onResult(String currency, String price);
}
