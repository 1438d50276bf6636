package io.nn.lpop;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends callback.buildRequest() as a url-encoded form to url (a null request is a plain GET).
 * The request is built when the task runs. onResponse(body) runs on the worker thread for a 2xx
 * answer; then exactly one of onSuccess or onError(message, httpCode) runs on the main thread.
 * requestCode and extra are accepted as the callers pass them, and not used.
 */
public class CloudSyncTask extends BackgroundTask<Void, Void> {
    private final String url;
    private final ApiCallback callback;
    /**
     * Written on the worker thread, then read in onPostExecute after BackgroundTask posts to the
     * main thread.
     */
    private String error;
    /**
     * Stays -1 when the failure came before a status was read.
     */
    private int code = -1;

    public CloudSyncTask(Context context, int requestCode, String url, Object extra, ApiCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        callback.onStart();
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            // Both run on the worker thread, so they must not touch views.
            ApiRequest request = callback.buildRequest();
            HashMap<String, String> headers = callback.getHeaders();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Tasks share one worker thread, so a dead server must not hold it for long.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Headers go in before the body is opened, because request properties cannot be set
            // once connected.
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    connection.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // With no request the method stays the default GET and no body is sent.
            if (request != null) {
                connection.setRequestMethod(request.method);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.toFormBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // Any status outside 200..299 fails, e.g. 404 gives "HTTP 404"; the body is then not
            // read.
            if (code / 100 != 2) {
                error = "HTTP " + code;
            } else {
                // An exception from onResponse is caught below and becomes onError.
                callback.onResponse(readAll(connection.getInputStream()));
            }
            connection.disconnect();
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or a throw from the callback, ends as
            // onError with the exception text.
            error = e.toString();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onError(error, code);
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        // Decoded as UTF-8 whatever charset the server names.
        return out.toString("UTF-8");
    }
}
