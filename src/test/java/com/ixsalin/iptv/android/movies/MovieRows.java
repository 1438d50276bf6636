/*
 * Builds the fixture for the movie and series screen tests: a connection with uid 7, three movies,
 * two series and three episodes. The connection and the intent share that uid, so the rows
 * inserted here are the ones the screen loads for the intent's connection. Movie 2 and series 2
 * are locked and movie 3 is a favourite. All episodes belong to series id 21.
 */
package com.ixsalin.iptv.android.movies;

import android.content.Context;
import android.content.Intent;

import com.ixsalin.iptv.android.Rows;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;

/** Test input: one connection with movies, series and episodes (one movie and one series locked). */
final class MovieRows {
    static final long UID = 7;

    /**
     * A new model on each call, so a test may change its copy without touching the intent built by
     * intent().
     */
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
        // Names and added times are chosen so that neither alphabetical nor newest-first order
        // matches num order. The grid test expects Zulu, Alpha, Mike, which is num order.
        movie(1, "Zulu Night", "11", false, false, "1600000000");
        movie(2, "Alpha Dawn", "12", true, false, "1700000000");
        movie(3, "Mike Storm", "13", false, true, "1500000000");
        series(1, "Delta Falls", "21", false);
        series(2, "Echo Park", "22", true);
        // Two episodes in season 1 and one in season 2, all under series 21 (Delta Falls). Echo
        // Park has no episodes.
        episode("101", "Pilot", "1");
        episode("102", "Second Wind", "1");
        episode("201", "Finale", "2");
    }

    static Intent intent(Context ctx, String mediaType) {
        return new Intent(ctx, MovieSeriesActivity.class).putExtra("connectionInfoModel", connection()).putExtra("media_type", mediaType);
    }

    private static void movie(long num, String name, String id, boolean locked, boolean fav, String added) {
        // The arguments after the table name alternate column name and value, and every row is
        // tied to UID.
        Rows.insert("vod", "connection_id", UID, "num", num, "name", name, "stream_id", id, "category_name", "Action",
                "container_extension", "mp4", "added", added, "parental_control", locked, "favourite", fav);
    }

    private static void series(long num, String name, String id, boolean locked) {
        Rows.insert("series", "connection_id", UID, "num", num, "name", name, "series_id", id, "category_name", "Drama",
                "parental_control", locked);
    }

    private static void episode(String id, String title, String season) {
        Rows.insert("episodes", "connection_id", UID, "series_id", "21", "id", id, "title", title, "season", season,
                "container_extension", "mkv");
    }
}
