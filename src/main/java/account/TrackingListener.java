/*
 * Receives tracked events, each a name with Bundle parameters, and revenue amounts with their
 * currency.
 */
package account;

import android.os.Bundle;

public interface TrackingListener {
    void onEvent(String name, Bundle params);

    void onRevenue(double amount, String currency);
}
