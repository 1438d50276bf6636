/*
 * Holds what the player needs for one item: a display name, the URL to open, a free-form what tag
 * and a user agent. It is Serializable so it can travel as an intent extra.
 */
package com.ixsalin.iptv.android.models;

import java.io.Serializable;

/** What the built-in player plays; the "player_model" extra. */
public class PlayerModel implements Serializable {
    public String media_name;
    public String media_url;
    public String what;
    public String user_agent;

    public String getMedia_name() { return media_name; }
    public String getMedia_url() { return media_url; }
    public String getWhat() { return what; }
    public void setMedia_name(String media_name) { this.media_name = media_name; }
    public void setMedia_url(String media_url) { this.media_url = media_url; }
    public void setWhat(String what) { this.what = what; }
    /**
     * The only way to set user_agent besides the public field; there is no getter for it.
     */
    public void setUser_agent(String user_agent) { this.user_agent = user_agent; }
}
