package com.ixsalin.iptv.android.models;

/** The signed-in online account. */
public class OnlineUserModel {
    /**
     * Filled from the saved "online_user" JSON by PrefManager.getOnlineUser.
     */
    public String userId;

    public String getUserId() { return userId; }
}
