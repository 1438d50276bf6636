/*
 * Collects form fields in insertion order and hands them, with the method, to a new ApiRequest.
 */
package io.nn.lpop;

import java.util.LinkedHashMap;

/** Builds a POST form; the URL is given to CloudSyncTask. */
public class ApiEndpoints {
    public static final String POST = "POST";

    public static class Builder {
        /**
         * POST unless setMethod replaces it.
         */
        private String method = POST;
        private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder addParam(String name, String value) {
            // Adding a name twice keeps its first position but takes the later value, because
            // LinkedHashMap keeps order on a re-put.
            params.put(name, value);
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(method, params);
        }
    }
}
