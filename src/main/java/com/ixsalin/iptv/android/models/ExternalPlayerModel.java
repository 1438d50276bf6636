package com.ixsalin.iptv.android.models;

/** An external player app the user has added. */
public class ExternalPlayerModel extends BaseModel {
    public String player_name;
    /**
     * Both fields start null; nothing here checks that the package exists.
     */
    public String player_package_name;

    public String getPlayer_package_name() { return player_package_name; }
}
