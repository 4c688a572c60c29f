/*
 * Result callback passed to ThirdPartyLogin.login: success with a data map, error text, or
 * cancellation.
 */
package account;

import java.util.Map;

public interface ThirdPartyCallback {
    void onSuccess(Map data);

    void onError(String error);

    void onCancel();
}
