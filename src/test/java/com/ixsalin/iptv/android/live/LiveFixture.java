/*
 * Builds the database state the live-screen tests rely on and saves the remote config that
 * switches the long-press menu entries on. connection() first records the clock in the shared now
 * field. It then inserts the connection, a UTC user-info row, the channels and EPG rows timed as
 * offsets from now, so tests can rebuild the same programme times from that one value. It reads
 * the connection back from the database, which tests hand to intent() to launch a screen. config()
 * stores its model as Gson JSON in the preference store, where the screens read it on start.
 */
package com.ixsalin.iptv.android.live;

import android.content.Intent;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.Rows;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;

import org.robolectric.RuntimeEnvironment;

/** A portal connection with three live channels (two with a programme on air, one with a past one too) and one 24/7 channel. */
final class LiveFixture {
    /**
     * One minute in milliseconds; EPG offsets, progress values and the progress tolerance in the
     * tests are all multiples of it.
     */
    static final long MIN = 60_000;
    /**
     * Set by each connection() call and read by tests to compute expected programme starts, so
     * connection() must run before any such check.
     */
    static long now;

    private LiveFixture() {
    }

    static ConnectionInfoModel connection() {
        now = System.currentTimeMillis();
        long uid = Rows.insert("connections", "friendly_name", "Home", "domain_url", "http://127.0.0.1:8000",
                "username", "alice", "password", "secret", "type", "portal");
        Rows.insert("user_info", "connection_id", uid, "timezone", "UTC");
        channel(uid, "live", 1, "News One", "101", "news");
        channel(uid, "live", 2, "Sport Two", "102", "sport");
        channel(uid, "live", 3, "Music Three", "103", "music");
        channel(uid, "247", 7, "Cartoons 24/7", "701", "cartoons");
        // News gets a past, an on-air and a future programme; at now the on-air one is Evening
        // News, started 30 minutes ago and 60 minutes long, which the progress and time-shift
        // checks expect.
        Rows.epg("news", "Morning Show", now - 90 * MIN, now - 30 * MIN);
        Rows.epg("news", "Evening News", now - 30 * MIN, now + 30 * MIN);
        Rows.epg("news", "Late Film", now + 30 * MIN, now + 150 * MIN);
        // Sport has one on-air programme and cartoons one started 10 minutes ago; music gets none,
        // so its row starts without programme details.
        Rows.epg("sport", "Match Day", now - 45 * MIN, now + 15 * MIN);
        Rows.epg("cartoons", "Cartoon Hour", now - 10 * MIN, now + 50 * MIN);
        // Reads the connection back from the database instead of building one, so the returned
        // model carries the stored uid; get(0) takes the first listed connection.
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getAllConnections().get(0);
    }

    /**
     * The kind string is written both as the channel kind and as its stream type, and epgId links
     * the row to EPG rows inserted under the same id.
     */
    private static void channel(long uid, String kind, int num, String name, String streamId, String epgId) {
        Rows.insert("channels", "connection_id", uid, "kind", kind, "num", num, "name", name,
                "stream_id", streamId, "stream_type", kind, "epg_channel_id", epgId);
    }

    /** Saves the remote config that turns the long-press entries on. */
    static RemoteConfigModel config(String cloudUrl, String reportUrl) {
        RemoteConfigModel config = new RemoteConfigModel();
        // The string-typed flags take the text "true" and the boolean ones take true, matching
        // each field's type in the model.
        config.recording = "true";
        config.cloudTimeShift = true;
        config.cloudcatchup = true;
        config.default_play = true;
        config.theme_default_layout = "L4";
        config.channel_reporting = "true";
        config.cloud_recent_fav = "true";
        // Cloud favourite and default-channel requests and channel reports go to these URLs, which
        // the tests point at the stub server.
        config.cloud_recent_fav_url = cloudUrl;
        config.channel_report_url = reportUrl;
        // Saved as JSON through the app's preference manager, so a screen launched afterwards sees
        // these flags.
        MyApplication.getInstance().getPrefManager().saveRemoteConfig(new Gson().toJson(config));
        return config;
    }

    /**
     * Attaches the connection under the connectionInfoModel key with the application as context.
     */
    static Intent intent(Class<?> screen, ConnectionInfoModel conn) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("connectionInfoModel", conn);
    }
}
