package com.ixsalin.iptv.android.live;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;

import org.robolectric.RuntimeEnvironment;

/** A portal connection with three live channels (two with a programme on air, one with a past one too) and one 24/7 channel. */
final class LiveFixture {
    static final long MIN = 60_000;
    static long now;

    private LiveFixture() {
    }

    static ConnectionInfoModel connection() {
        SQLiteDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        now = System.currentTimeMillis();
        ContentValues c = new ContentValues();
        c.put("friendly_name", "Home");
        c.put("domain_url", "http://127.0.0.1:8000");
        c.put("username", "alice");
        c.put("password", "secret");
        c.put("type", "portal");
        long uid = db.insert("connections", null, c);
        ContentValues u = new ContentValues();
        u.put("connection_id", uid);
        u.put("timezone", "UTC");
        db.insert("user_info", null, u);
        channel(db, uid, "live", 1, "News One", "101", "news");
        channel(db, uid, "live", 2, "Sport Two", "102", "sport");
        channel(db, uid, "live", 3, "Music Three", "103", "music");
        channel(db, uid, "247", 7, "Cartoons 24/7", "701", "cartoons");
        epg(db, "news", "Morning Show", now - 90 * MIN, now - 30 * MIN);
        epg(db, "news", "Evening News", now - 30 * MIN, now + 30 * MIN);
        epg(db, "news", "Late Film", now + 30 * MIN, now + 150 * MIN);
        epg(db, "sport", "Match Day", now - 45 * MIN, now + 15 * MIN);
        epg(db, "cartoons", "Cartoon Hour", now - 10 * MIN, now + 50 * MIN);
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getAllConnections().get(0);
    }

    private static void channel(SQLiteDatabase db, long uid, String kind, int num, String name, String streamId, String epgId) {
        ContentValues v = new ContentValues();
        v.put("connection_id", uid);
        v.put("kind", kind);
        v.put("num", num);
        v.put("name", name);
        v.put("stream_id", streamId);
        v.put("stream_type", kind);
        v.put("epg_channel_id", epgId);
        db.insert("channels", null, v);
    }

    private static void epg(SQLiteDatabase db, String epgId, String title, long start, long end) {
        ContentValues v = new ContentValues();
        v.put("epg_channel_id", epgId);
        v.put("programme_title", title);
        v.put("start_time", start);
        v.put("end_time", end);
        db.insert("epg", null, v);
    }

    /** Saves the remote config that turns the long-press entries on. */
    static RemoteConfigModel config(String cloudUrl, String reportUrl) {
        RemoteConfigModel config = new RemoteConfigModel();
        config.recording = "true";
        config.cloudTimeShift = true;
        config.cloudcatchup = true;
        config.default_play = true;
        config.theme_default_layout = "L4";
        config.channel_reporting = "true";
        config.cloud_recent_fav = "true";
        config.cloud_recent_fav_url = cloudUrl;
        config.channel_report_url = reportUrl;
        MyApplication.getInstance().getPrefManager().saveRemoteConfig(new Gson().toJson(config));
        return config;
    }

    static Intent intent(Class<?> screen, ConnectionInfoModel conn) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("connectionInfoModel", conn);
    }
}
