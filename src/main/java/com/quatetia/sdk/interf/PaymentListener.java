/*
 * Payment progress: setup failure, start and success by product id, a failure message, and other
 * finishes.
 */
package com.quatetia.sdk.interf;

public interface PaymentListener {
    void setupHelperFailed(String message);

    void paymentStart(String productId);

    void paymentFailed(String message);

    void paymentSuccess(String productId);

    void otherPaymentFinish();
}
