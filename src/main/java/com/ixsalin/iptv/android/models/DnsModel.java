/*
 * A plain holder for a DNS entry, with a Builder that fills it one field at a time.
 */
package com.ixsalin.iptv.android.models;

/** One DNS entry of the remote config. */
public class DnsModel {
    public String url;
    public String dns_title;
    public String dns_id;

    public String getUrl() { return url; }

    public static class Builder {
        /**
         * Each Builder owns one model, and build returns that same instance, so a with call made
         * after build still changes the returned object.
         */
        private final DnsModel model = new DnsModel();

        public Builder withDnsTitle(String title) { model.dns_title = title; return this; }
        public Builder withUrl(String url) { model.url = url; return this; }
        public Builder withDnsID(String id) { model.dns_id = id; return this; }
        public DnsModel build() { return model; }
    }
}
