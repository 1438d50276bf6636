package io.nn.lpop;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** A built form (ApiEndpoints.Builder), sent by CloudSyncTask. */
public class ApiRequest {
    public final String method;
    public final Map<String, String> params;

    ApiRequest(String method, Map<String, String> params) {
        this.method = method;
        // The builder's map itself is kept, so a later addParam on the same builder shows up in
        // this request too.
        this.params = params;
    }

    /** application/x-www-form-urlencoded body; a null value is sent empty. */
    public String toFormBody() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            // Spaces become "+", e.g. "a b" gives "a+b"; "&" and "=" inside names or values are
            // escaped so the pairs stay apart.
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    // Names only: the values hold the password, and this text is logged.
    @Override
    public String toString() {
        return method + " form " + params.keySet();
    }
}
