/*
 * Wraps one private SharedPreferences file, with a typed getter or setter for each key. Setters go
 * through put, which picks the editor method from the value's runtime type and applies the change
 * asynchronously. Getters supply defaults, some computed at call time from resources, storage or
 * the device zone, so an unset key never leaves callers without a value except where the default
 * is null.
 */
package com.ixsalin.iptv.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.models.OnlineUserModel;
import com.skull.island.player.R;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import io.nn.lpop.AppConstants;

/** The app's preferences, one name each. */
public class PrefManager {
    /**
     * The file name of every stored value. Changing it starts from empty preferences.
     */
    public static final String PREF_NAME = "app_prefs";
    public final Context context;
    public final SharedPreferences prefs;

    /**
     * The context is kept because several defaults are read from string resources at each call.
     */
    public PrefManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Accepts only Boolean, Integer or String. Any other type fails the String cast, and a null
     * value reaches putString, which removes the key.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, (String) value);
        // apply updates the in-memory values at once, so a get right after a set sees the new
        // value even before the disk write ends.
        editor.apply();
    }

    /** Recording folder: a path ("emulated" = internal storage) or an OTG/SAF name not starting with "/". */
    public String getRecordPath() {
        // The default is rebuilt on each call from the external storage directory and a resource
        // name, so it is never saved until setRecordPath is called.
        return prefs.getString("record_path", Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.defaultrecordpath));
    }

    public void setRecordPath(String path) { put("record_path", path); }

    /** Names of the current and finished recordings. */
    public Set<String> getRecordingNames() { return prefs.getStringSet("recording_names", new HashSet<>()); }

    /** Package of the default external live player, left out of the popup. */
    public String getDefaultPlayerPackage() { return prefs.getString("default_player_package", ""); }

    /** The selected live player: a built-in AppConstants label or a package. */
    public String getDefaultPlayer() { return prefs.getString("default_player", AppConstants.PLAYER_INTERNAL); }

    /**
     * The movie and episode defaults use AppConstants.INTERNAL_PLAYER, a different constant from
     * the one the live default uses.
     */
    public String getDefaultMoviePlayer() { return prefs.getString("default_movie_player", AppConstants.INTERNAL_PLAYER); }

    public String getDefaultEpisodePlayer() { return prefs.getString("default_episode_player", AppConstants.INTERNAL_PLAYER); }

    public boolean isExternalPluginWarningShown() { return prefs.getBoolean("external_plugin_warning_shown", false); }

    public void setExternalPluginWarningShown(boolean shown) { put("external_plugin_warning_shown", shown); }

    /** The persisted SAF tree URI of the SD/OTG folder, or null. */
    public String getExternalUrl() { return prefs.getString("external_url", null); }

    /**
     * Passing null removes the key, after which getExternalUrl returns null again.
     */
    public void setExternalUrl(String uri) { put("external_url", uri); }

    /** Where SplashActivity fetches the remote config. */
    public String getConfigUrl() { return prefs.getString("config_url", context.getString(R.string.config_url)); }

    /** The remote config as Gson JSON; MyApplication.getRemoteConfig() reads it back. */
    public String getRemoteConfigJson() { return prefs.getString("remote_config", null); }

    public void saveRemoteConfig(String json) { put("remote_config", json); }

    /** The config body as received, before decoding. */
    public void setConfigResponse(String body) { put("config_response", body); }

    /**
     * Returns null when no user was ever stored; otherwise Gson builds a new OnlineUserModel from
     * the saved JSON on each call.
     */
    public OnlineUserModel getOnlineUser() {
        String json = prefs.getString("online_user", null);
        return json == null ? null : new Gson().fromJson(json, OnlineUserModel.class);
    }

    /**
     * Until a value is stored, this follows the device's current zone, so it changes when the
     * device zone changes.
     */
    public String getTimeZoneId() { return prefs.getString("time_zone_id", TimeZone.getDefault().getID()); }

    public void setRememberChoice(boolean remember) { put("remember_choice", remember); }

    public void setResumeAction(String action) { put("resume_action", action); }

    /**
     * The default is a non-empty code, so UtilMethods.checkPasscodeEnabled treats a fresh install
     * as having a passcode.
     */
    public String getParentalPassword() { return prefs.getString("parental_password", "0000"); }

    // sort codes: 1 default/number, 2 latest, 3 A-Z, 4 Z-A
    public int getVodSortOrder() { return prefs.getInt("vod_sort", 1); }

    /**
     * Stores any int as given; no check keeps it within the listed codes.
     */
    public void setVodSortOrder(int code) { put("vod_sort", code); }

    public int getSeriesSortOrder() { return prefs.getInt("series_sort", 1); }

    public void setSeriesSortOrder(int code) { put("series_sort", code); }

    /**
     * The category and channel sort getters share the default 1 and have no setters in this class.
     */
    public int getCategoryMovieSort() { return prefs.getInt("category_movie_sort", 1); }

    public int getCategorySeriesSort() { return prefs.getInt("category_series_sort", 1); }

    public int getCategoryLiveSort() { return prefs.getInt("category_live_sort", 1); }

    public int getCategory247Sort() { return prefs.getInt("category_247_sort", 1); }

    public int getLiveSort() { return prefs.getInt("live_sort", 1); }

    public int getLive247Sort() { return prefs.getInt("live_247_sort", 1); }

    /**
     * Null until setProvider is called, unlike getLoginType, which defaults to "".
     */
    public String getProvider() { return prefs.getString("provider", null); }

    public void setProvider(String provider) { put("provider", provider); }

    public void setExitConfirmed(boolean confirmed) { put("exit_confirmed", confirmed); }

    public void setAutoBoot(boolean autoBoot) { put("auto_boot", autoBoot); }

    public void setTvLayout(boolean tvLayout) { put("tv_layout", tvLayout); }

    public void setDeviceTypeSource(String source) { put("device_type_source", source); }

    public String getLoginType() { return prefs.getString("login_type", ""); }

    public void setLoginType(String loginType) { put("login_type", loginType); }
}
