/*
 * Mirrors the remote config JSON. Only the feature switches are booleans; on/off settings such as
 * recording and channel_reporting are strings, so callers compare them as text. For example,
 * UtilMethods.isChannelReportEnabled turns reporting on only for "true" in any letter case, so
 * "yes" or "1" leave it off.
 */
package com.ixsalin.iptv.android.models;

import java.util.ArrayList;

/**
 * The remote app config, stored as Gson JSON; the JSON names are the field names. Without a saved
 * config every flag is off and every URL empty.
 */
public class RemoteConfigModel {
    /**
     * The class has a default constructor, so Gson runs these initialisers. A key missing from the
     * JSON keeps its "" or empty-list value rather than null.
     */
    public String main_config_url = "";
    /** Base64 layers of the config body; -1 = do not parse */
    public long enc_level = 0;
    /**
     * setDnsArray stores the given list reference in place of this one.
     */
    public ArrayList<DnsModel> app_dns = new ArrayList<>();
    public String multi_profile_auto_login = "";
    public String about_name = "";
    public String recording = "";
    public boolean cloudTimeShift;
    public boolean cloudcatchup;
    public boolean default_play;
    /**
     * A string, not an enum; its meaning depends on whoever reads it.
     */
    public String theme_default_layout = "";
    public String channel_reporting = "";
    public String channel_report_url = "";
    public String cloud_recent_fav = "";
    public String cloud_recent_fav_url = "";
    public String online_add_xstream_url = "";
    public String version_message = "";
    public boolean version_force_update;
    /**
     * If this is passed to UtilMethods.checkPasscodeEnabled, the default "" counts as no passcode.
     */
    public String app_settings_passcode = "";

    public String getMain_config_url() { return main_config_url; }
    public long getEnc_level() { return enc_level; }
    public void setDnsArray(ArrayList<DnsModel> app_dns) { this.app_dns = app_dns; }
    public String getMulti_profile_auto_login() { return multi_profile_auto_login; }
    public String getAbout_name() { return about_name; }
    public String getRecording() { return recording; }
    public boolean isCloudTimeShift() { return cloudTimeShift; }
    public boolean isCloudcatchup() { return cloudcatchup; }
    public boolean isDefault_play() { return default_play; }
    public String getTheme_default_layout() { return theme_default_layout; }
    public String getChannel_reporting() { return channel_reporting; }
    public String getChannel_report_url() { return channel_report_url; }
    public String getCloud_recent_fav() { return cloud_recent_fav; }
    public String getCloud_recent_fav_url() { return cloud_recent_fav_url; }
    public String getOnline_add_xstream_url() { return online_add_xstream_url; }
    public String getVersion_message() { return version_message; }
    public boolean isVersion_force_update() { return version_force_update; }
    public String getApp_settings_passcode() { return app_settings_passcode; }
}
