package io.nn.lpop;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Callback of CloudSyncTask and DnsFetcher: onStart (main thread), buildRequest and getHeaders,
 * onResponse (worker thread), then onSuccess or onError (main thread).
 */
public interface ApiCallback {
    void onStart();

    void onSuccess();

    /**
     * code is the HTTP status, or -1 when no status was read.
     */
    void onError(String error, int code);

    void onResponse(String body);

    /**
     * CloudSyncTask never calls this.
     */
    void onStream(InputStream in);

    /** The form to send; null sends a plain GET. */
    ApiRequest buildRequest();

    /** Extra request headers; null for none. */
    HashMap<String, String> getHeaders();
}
