/*
 * Reduces an Android NetworkInfo to one of four connection states.
 */
package account;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkState {
    NONE, WIFI, MOBILE, OTHER;

    public static NetworkState of(NetworkInfo info) {
        // A null info, meaning no active network, and a disconnected one both count as NONE.
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? MOBILE : OTHER;
    }
}
