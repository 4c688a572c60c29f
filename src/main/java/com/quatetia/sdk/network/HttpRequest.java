/*
 * Set the listener, then call start(). start() resolves the URL and posts the body on a shared
 * pool. It parses the whole reply as one JSON object and passes it to the listener. A reply that
 * is not a JSON object, including an empty one, fails parsing and is reported through onError.
 */
package com.quatetia.sdk.network;

import account.ApplicationHolder;
import account.DialogThemes;
import account.JsonResponseListener;
import account.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * One POST of a JSON body, to an action of the platform server (quatetia_server_url) or to an
 * absolute URL. start() reports onStart on the caller's thread and answers onResponse or onError
 * on a background thread.
 */
public class HttpRequest {
    /**
     * A cached pool reuses idle threads and creates new ones on demand, so concurrent start()
     * calls run in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String action;
    private final JSONObject body;
    private JsonResponseListener listener;

    public HttpRequest(String action, JSONObject body) {
        this.action = action;
        // A null body becomes an empty object, so post() sends "{}".
        this.body = body == null ? new JSONObject() : body;
    }

    public String getAction() {
        return action;
    }

    public void setListener(JsonResponseListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) {
            listener.onStart(this);
        }
        // Any action beginning with "http", including "https", is used as is. Any other action is
        // appended to the configured base string with no separator added.
        final String url = action.startsWith("http") ? action
                : ApplicationHolder.getApplication().getString(
                DialogThemes.getResId(ApplicationHolder.getApplication(), "quatetia_server_url")) + action;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    // Network failures, timeouts and non-JSON bodies all land in the catch below.
                    // An HTTP error status alone does not, because post() returns the error body
                    // for parsing.
                    reply = new JSONObject(post(url, body.toString()));
                } catch (Exception e) {
                    SdkLogger.log("request " + action + " failed: " + e);
                    if (listener != null) {
                        listener.onError(HttpRequest.this, e);
                    }
                    return;
                }
                // A GeneralSecurityException thrown by onResponse is only logged. It is not passed
                // to onError, so the listener then gets no further call.
                if (listener != null) {
                    try {
                        listener.onResponse(HttpRequest.this, reply);
                    } catch (GeneralSecurityException e) {
                        SdkLogger.log("response " + action + ": " + e);
                    }
                }
            }
        });
    }

    private static String post(String url, String content) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting may take 10 seconds and each read 20 seconds. A timeout throws, and
            // start() reports it as an error.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more reads the error stream, which can be null. The loop guard
            // then yields an empty string, which fails JSON parsing.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read() returns -1 at the end of the stream, which ends the loop.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            // disconnect() runs even when the write or the read throws.
            connection.disconnect();
        }
    }
}
