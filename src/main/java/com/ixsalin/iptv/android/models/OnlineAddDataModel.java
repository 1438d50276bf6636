package com.ixsalin.iptv.android.models;

/** Where a playlist is added to the online account. */
public class OnlineAddDataModel {
    public String onlineAddXstreamList;

    /**
     * The value is given only here; this class has no setter.
     */
    public OnlineAddDataModel(String onlineAddXstreamList) { this.onlineAddXstreamList = onlineAddXstreamList; }

    public String getOnlineAddXstreamList() { return onlineAddXstreamList; }
}
