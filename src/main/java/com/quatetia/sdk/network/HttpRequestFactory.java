package com.quatetia.sdk.network;

/**
 * Requests to absolute URLs that the config names.
 */
public class HttpRequestFactory {
    public static HttpRequest create(String url) {
        return new HttpRequest(url, null);
    }

    public static HttpRequest create(String url, String content) {
        return LoginRequests.request(url, "content", content);
    }
}
