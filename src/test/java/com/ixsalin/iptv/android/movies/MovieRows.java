package com.ixsalin.iptv.android.movies;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;

/** Test input: one connection with movies, series and episodes (one movie and one series locked). */
final class MovieRows {
    static final long UID = 7;

    static ConnectionInfoModel connection() {
        ConnectionInfoModel c = new ConnectionInfoModel();
        c.uid = UID;
        c.friendly_name = "Home";
        c.domain_url = "http://127.0.0.1:8080";
        c.username = "john";
        c.password = "secret";
        return c;
    }

    static void insert(Context ctx) {
        SQLiteDatabase db = AppDatabase.getInstance(ctx).getWritableDatabase();
        movie(db, 1, "Zulu Night", "11", false, false, "1600000000");
        movie(db, 2, "Alpha Dawn", "12", true, false, "1700000000");
        movie(db, 3, "Mike Storm", "13", false, true, "1500000000");
        series(db, 1, "Delta Falls", "21", false);
        series(db, 2, "Echo Park", "22", true);
        episode(db, "101", "Pilot", "1");
        episode(db, "102", "Second Wind", "1");
        episode(db, "201", "Finale", "2");
    }

    static Intent intent(Context ctx, String mediaType) {
        return new Intent(ctx, MovieSeriesActivity.class).putExtra("connectionInfoModel", connection()).putExtra("media_type", mediaType);
    }

    private static void movie(SQLiteDatabase db, long num, String name, String id, boolean locked, boolean fav, String added) {
        ContentValues v = new ContentValues();
        v.put("connection_id", UID);
        v.put("num", num);
        v.put("name", name);
        v.put("stream_id", id);
        v.put("category_name", "Action");
        v.put("container_extension", "mp4");
        v.put("added", added);
        v.put("parental_control", locked);
        v.put("favourite", fav);
        db.insert("vod", null, v);
    }

    private static void series(SQLiteDatabase db, long num, String name, String id, boolean locked) {
        ContentValues v = new ContentValues();
        v.put("connection_id", UID);
        v.put("num", num);
        v.put("name", name);
        v.put("series_id", id);
        v.put("category_name", "Drama");
        v.put("parental_control", locked);
        db.insert("series", null, v);
    }

    private static void episode(SQLiteDatabase db, String id, String title, String season) {
        ContentValues v = new ContentValues();
        v.put("connection_id", UID);
        v.put("series_id", "21");
        v.put("id", id);
        v.put("title", title);
        v.put("season", season);
        v.put("container_extension", "mkv");
        db.insert("episodes", null, v);
    }
}
