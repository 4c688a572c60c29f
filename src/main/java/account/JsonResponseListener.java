/*
 * Callbacks of an HttpRequest: a start notice, the parsed JSON response, whose handler may throw
 * GeneralSecurityException, or an error.
 */
package account;

import com.quatetia.sdk.network.HttpRequest;

import java.security.GeneralSecurityException;

import org.json.JSONObject;

public interface JsonResponseListener {
    void onStart(HttpRequest request);

    void onResponse(HttpRequest request, JSONObject object) throws GeneralSecurityException;

    void onError(HttpRequest request, Exception e);
}
