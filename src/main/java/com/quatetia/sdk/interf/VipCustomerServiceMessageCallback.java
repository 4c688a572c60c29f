/*
 * Receives a count of VIP customer service messages as an int.
 */
package com.quatetia.sdk.interf;

public interface VipCustomerServiceMessageCallback {
    void onMessageCount(int count);
}
