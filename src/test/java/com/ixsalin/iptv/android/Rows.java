/*
 * Test fixtures that write rows straight into AppDatabase's tables through its writable
 * SQLiteDatabase, without going through the app's save methods. Call connection first: the uid it
 * returns becomes the connection_id of channel, vod, series and history rows. EPG rows connect to
 * channels only through a matching epg_channel_id.
 */
package com.ixsalin.iptv.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;

import org.robolectric.RuntimeEnvironment;

/** Input rows for tests, put straight into the app's tables. */
public final class Rows {
    private Rows() {
    }

    /**
     * This opens the same AppDatabase singleton the tests query.
     */
    public static SQLiteDatabase db() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** key/value pairs into a table; returns the row id. */
    public static long insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate column name and value. An odd count throws
        // ArrayIndexOutOfBoundsException at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            // Booleans are stored as 1 or 0, and any Number is widened to long, so int num 3
            // becomes 3L. Any other value is cast to String, so a null value stores SQL NULL and
            // other types throw ClassCastException.
            if (value instanceof Boolean) value = (Boolean) value ? 1 : 0;
            if (value instanceof Number) values.put((String) pairs[i], ((Number) value).longValue());
            else values.put((String) pairs[i], (String) value);
        }
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        return db().insert(table, null, values);
    }

    /** A stored playlist as the screens receive it. */
    public static ConnectionInfoModel connection(String name) {
        ConnectionInfoModel connection = new ConnectionInfoModel();
        connection.setFriendly_name(name);
        connection.setDomain_url("http://127.0.0.1:9");
        connection.setUsername("user");
        connection.setPassword("pass");
        connection.setType("onestream");
        // The model's uid is set from the inserted row id, so later fixture rows link to this
        // connection.
        connection.uid = insert("connections", "friendly_name", name, "domain_url", connection.getDomain_url(),
                "username", "user", "password", "pass", "type", "onestream");
        return connection;
    }

    public static long channel(ConnectionInfoModel c, String kind, int num, String name, String streamId, String epgId) {
        // The category fields are fixed, and category_name is derived from the kind, for example
        // "live news".
        return insert("channels", "connection_id", c.getUid(), "kind", kind, "num", num, "name", name,
                "stream_id", streamId, "epg_channel_id", epgId, "category_id", "1", "category_name", kind + " news");
    }

    public static void epg(String epgId, String title, long start, long end) {
        insert("epg", "epg_channel_id", epgId, "programme_title", title, "start_time", start, "end_time", end);
    }

    public static void movie(ConnectionInfoModel c, int num, String name, String streamId) {
        insert("vod", "connection_id", c.getUid(), "num", num, "name", name, "stream_id", streamId,
                "container_extension", "mp4", "category_id", "2", "category_name", "Films");
    }

    public static void series(ConnectionInfoModel c, int num, String name, String seriesId) {
        insert("series", "connection_id", c.getUid(), "num", num, "name", name, "series_id", seriesId,
                "category_id", "3", "category_name", "Shows");
    }

    public static void recent(ConnectionInfoModel c, String kind, String id, long when) {
        // last_watched only orders the history here; a larger value is newer.
        insert("history", "connection_id", c.getUid(), "kind", kind, "stream_id", id, "last_watched", when);
    }
}
