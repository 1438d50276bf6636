/*
 * Maps the app's model classes onto SQLite tables by reflection. create derives each table's
 * columns from a model's public instance fields, values turns a model into column values for
 * inserts, and row with query turns cursor rows back into new model instances by column name. The
 * public methods are thin SQL calls on those helpers, and the item queries filter by a connection
 * id. Live and 24/7 channels come back wrapped with their EPG rows. History rows hold only a kind
 * and an id, which getHistory looks up again in the item tables on every read.
 */
package com.ixsalin.iptv.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.CategoryModel;
import com.ixsalin.iptv.android.models.ChannelModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.EPGModel;
import com.ixsalin.iptv.android.models.ExternalPlayerModel;
import com.ixsalin.iptv.android.models.LiveChannel247WithEpgModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.ixsalin.iptv.android.models.MenuModel;
import com.ixsalin.iptv.android.models.RecordingScheduleModel;
import com.ixsalin.iptv.android.models.SeriesInfoModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.ixsalin.iptv.android.models.XstreamUserInfoModel;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.skull.island.player.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database. Each table's columns are the public fields of its model, so rows map to
 * models by name. Live and 24/7 channels share one table, told apart by "kind".
 */
public class AppDatabase extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper with version 1; onCreate builds the tables when this file is
     * first created.
     */
    public static final String DB_NAME = "app_database.db";
    /**
     * The shared helper that getInstance hands out, guarded by that method's synchronized lock.
     */
    private static AppDatabase instance;
    /**
     * The application context the helper was built with; getInstance compares against it and
     * onCreate reads the menu labels through it.
     */
    private final Context appContext;

    private AppDatabase(Context context) {
        super(context, DB_NAME, null, 1);
        appContext = context;
    }

    /** One instance per application (a new one when the application changes). */
    public static synchronized AppDatabase getInstance(Context context) {
        // Using the application context keeps a passed-in activity from being held by the
        // long-lived helper.
        Context app = context.getApplicationContext();
        // This is a reference comparison: a different application context object drops the old
        // helper and opens a new one on the same file.
        if (instance == null || instance.appContext != app) {
            instance = new AppDatabase(app);
        }
        return instance;
    }

    /**
     * Runs when the database file is first created; every table except history takes its columns
     * from a model class through create.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        create(db, "connections", ConnectionInfoModel.class, "");
        create(db, "user_info", XstreamUserInfoModel.class, "");
        // The extra kind column, 'live' or '247', lets live and 24/7 channels share this table,
        // and the queries below filter on it.
        create(db, "channels", ChannelModel.class, ", kind TEXT");
        create(db, "epg", EPGModel.class, "");
        create(db, "vod", VodModel.class, "");
        create(db, "series", SeriesModel.class, "");
        create(db, "episodes", SeriesInfoModel.Episodes.class, "");
        // History has no model class and stores only kind and stream_id. getHistory looks each
        // item up again in its own table, so an item later removed from that table drops out of
        // the recent list.
        db.execSQL("CREATE TABLE history (uid INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER, kind TEXT, stream_id TEXT, last_watched INTEGER)");
        create(db, "external_players", ExternalPlayerModel.class, "");
        create(db, "menus", MenuModel.class, "");
        // One shown home menu per screen the dashboard opens, in its order.
        int[] menus = {R.string.str_dashboard_live_tv, R.string.str_dashboard_247_channel, R.string.str_dashboard_movie, R.string.str_dashboard_series,
                R.string.str_search, R.string.str_favourites, R.string.str_dashboard_recents, R.string.str_dashboard_reminders};
        // Positions run 1 to 8 in array order, which getMenus sorts on. Labels are read from
        // string resources in the language active at creation time and are stored as plain text.
        for (int i = 0; i < menus.length; i++) {
            db.execSQL("INSERT INTO menus (name, visible, position) VALUES (?, 1, ?)", new Object[]{appContext.getString(menus[i]), i + 1});
        }
        create(db, "reminders", LiveChannelModelforsc.class, "");
        create(db, "recording_schedules", RecordingScheduleModel.class, "");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The public non-static fields of a type, inherited ones included, in the order getFields
     * returns them. These are the column names for create, values and row alike, so renaming a
     * public model field renames its column.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) fields.add(field);
        }
        return fields;
    }

    private static void create(SQLiteDatabase db, String table, Class<?> type, String extra) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
        String sep = "";
        for (Field field : columns(type)) {
            Class<?> t = field.getType();
            // Only String maps to TEXT; every other field type, booleans and longs included,
            // becomes INTEGER.
            String kind = t == String.class ? "TEXT" : "INTEGER";
            sql.append(sep).append(field.getName()).append(' ').append(kind);
            // A field named uid becomes the row id, so an insert that leaves it out gets the next
            // number.
            if (field.getName().equals("uid")) sql.append(" PRIMARY KEY AUTOINCREMENT");
            sep = ", ";
        }
        // extra is spliced in before the closing parenthesis and so must start with ", ". Example:
        // a model with public long uid and String name, plus ", kind TEXT", gives CREATE TABLE t
        // (uid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, kind TEXT).
        db.execSQL(sql.append(extra).append(")").toString());
    }

    /** The model's fields as column values; a uid of 0 is left for the database to give. */
    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                // Leaving uid out lets the insert assign a fresh id. A nonzero uid is written as
                // it is, and with saveMenu's replace rule it overwrites the row with that id.
                if (field.getName().equals("uid") && ((Long) value) == 0) continue;
                // Booleans are stored as 1 or 0, matching row's reading of any nonzero value as
                // true. Other numbers widen to long, and anything else is written through
                // toString.
                if (value == null) values.putNull(field.getName());
                else if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
                else if (value instanceof Number) values.put(field.getName(), ((Number) value).longValue());
                else values.put(field.getName(), value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Builds a model from the cursor's current row with the type's no-argument constructor. Only
     * String, boolean, int and long fields are filled; fields of other types keep their
     * constructor values.
     */
    private static <T> T row(Cursor cursor, Class<T> type) {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndex(field.getName());
                // A column missing from the result (as in the two-column category query) or
                // holding NULL leaves the field at its default instead of failing.
                if (index < 0 || cursor.isNull(index)) continue;
                Class<?> t = field.getType();
                if (t == String.class) field.set(model, cursor.getString(index));
                else if (t == boolean.class) field.setBoolean(model, cursor.getLong(index) != 0);
                else if (t == int.class) field.setInt(model, cursor.getInt(index));
                else if (t == long.class) field.setLong(model, cursor.getLong(index));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs a SELECT and maps each result row to a new instance of type.
     */
    private <T> List<T> query(Class<T> type, String sql, Object... args) {
        String[] params = new String[args.length];
        // Every argument is bound as text through String.valueOf, so a null argument becomes the
        // text "null". SQLite's INTEGER column affinity still lets a bound "5" match a stored 5.
        for (int i = 0; i < args.length; i++) params[i] = String.valueOf(args[i]);
        List<T> rows = new ArrayList<>();
        // try-with-resources closes the cursor even if row throws; when nothing matches, the list
        // is empty.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, params)) {
            while (cursor.moveToNext()) rows.add(row(cursor, type));
        }
        return rows;
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    // ---- connections ----

    public List<ConnectionInfoModel> getAllConnections() {
        return query(ConnectionInfoModel.class, "SELECT * FROM connections ORDER BY uid");
    }

    public void addConnection(ConnectionInfoModel connection) {
        // Inserts every column of the model; a uid of 0 gets the next id.
        getWritableDatabase().insert("connections", null, values(connection));
    }

    public void updateOnlineStatus(ConnectionInfoModel connection, boolean online) {
        ContentValues values = new ContentValues();
        values.put("online", online ? 1 : 0);
        // Writes only the online column, matched on the connection's uid; nothing changes if that
        // uid is not stored.
        getWritableDatabase().update("connections", values, "uid = ?", new String[]{String.valueOf(connection.getUid())});
    }

    /** The uid of the newest connection with this name and (normalised) URL, or -1. */
    public long findConnectionId(String friendlyName, String domainUrl) {
        // Only the argument URL is normalised, so a row matches only if its stored domain_url
        // equals that normalised form. uid DESC LIMIT 1 picks the newest match.
        List<ConnectionInfoModel> found = query(ConnectionInfoModel.class,
                "SELECT * FROM connections WHERE friendly_name = ? AND domain_url = ? ORDER BY uid DESC LIMIT 1",
                friendlyName, UtilMethods.normalizeUrl(domainUrl));
        return found.isEmpty() ? -1 : found.get(0).getUid();
    }

    public void saveUserInfo(XstreamUserInfoModel model) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting before inserting keeps this method from leaving two user_info rows for one
        // connection_id.
        db.delete("user_info", "connection_id = ?", new String[]{String.valueOf(model.connection_id)});
        db.insert("user_info", null, values(model));
    }

    public XstreamUserInfoModel getXstreamUserInfo(long connectionId) {
        List<XstreamUserInfoModel> found = query(XstreamUserInfoModel.class, "SELECT * FROM user_info WHERE connection_id = ?", connectionId);
        return found.isEmpty() ? null : found.get(0);
    }

    // ---- channels and EPG ----

    public List<EPGModel> getEpgList(String epgChannelId) {
        return getEpgList(epgChannelId, -1, -1);
    }

    /** The channel's programmes in time order; from/to of -1 mean no time window. */
    public List<EPGModel> getEpgList(String epgChannelId, long from, long to) {
        // A negative value for either bound turns the window off, which is how getEpgList(id)
        // returns the whole schedule.
        if (from < 0 || to < 0) {
            return query(EPGModel.class, "SELECT * FROM epg WHERE epg_channel_id = ? ORDER BY start_time", epgChannelId);
        }
        // This is an overlap test: a programme counts if it ends after from and starts before to.
        // With from 1000 and to 2000, a programme running 900–1100 is kept, and one starting at
        // 2000 is not.
        return query(EPGModel.class, "SELECT * FROM epg WHERE epg_channel_id = ? AND end_time > ? AND start_time < ? ORDER BY start_time", epgChannelId, from, to);
    }

    /** A live row: with its programmes when it has any, else the bare channel. */
    private BaseModel live(LiveChannelModel channel) {
        // Callers of liveRows therefore get a mix of LiveChannelModel and LiveChannelWithEpgModel
        // and must check each row's type.
        List<EPGModel> epg = getEpgList(channel.getEpg_channel_id());
        if (epg.isEmpty()) return channel;
        LiveChannelWithEpgModel model = new LiveChannelWithEpgModel();
        model.setLiveTVModel(channel);
        model.setEpgDes_list(epg);
        return model;
    }

    /**
     * Unlike live, a 24/7 channel is always wrapped, even with an empty programme list.
     */
    private LiveChannel247WithEpgModel live247(LiveChannelModel247 channel) {
        LiveChannel247WithEpgModel model = new LiveChannel247WithEpgModel();
        model.setLiveTVModel(channel);
        model.setEpg_list(getEpgList(channel.getEpg_channel_id()));
        return model;
    }

    private List<BaseModel> liveRows(String where, Object... args) {
        List<BaseModel> rows = new ArrayList<>();
        // where is pasted into the SQL after the kind filter and must use ? placeholders for its
        // values, which args fill in order; rows are ordered by num.
        for (LiveChannelModel channel : query(LiveChannelModel.class, "SELECT * FROM channels WHERE kind = 'live' AND " + where + " ORDER BY num", args)) {
            rows.add(live(channel));
        }
        return rows;
    }

    private List<BaseModel> rows247(String where, Object... args) {
        List<BaseModel> rows = new ArrayList<>();
        for (LiveChannelModel247 channel : query(LiveChannelModel247.class, "SELECT * FROM channels WHERE kind = '247' AND " + where + " ORDER BY num", args)) {
            rows.add(live247(channel));
        }
        return rows;
    }

    public List<BaseModel> getLiveChannels(long uid) {
        return liveRows("connection_id = ?", uid);
    }

    /** Every live channel with its programmes attached (the list may be empty). */
    public List<LiveChannelWithEpgModel> getLiveChannelsWithEpg(long uid) {
        List<LiveChannelWithEpgModel> rows = new ArrayList<>();
        // Unlike getLiveChannels, every channel is wrapped, so each element has the same type.
        for (LiveChannelModel channel : query(LiveChannelModel.class, "SELECT * FROM channels WHERE kind = 'live' AND connection_id = ? ORDER BY num", uid)) {
            LiveChannelWithEpgModel model = new LiveChannelWithEpgModel();
            model.setLiveTVModel(channel);
            model.setEpgDes_list(getEpgList(channel.getEpg_channel_id()));
            rows.add(model);
        }
        return rows;
    }

    public List<BaseModel> getLiveChannels247(long uid) {
        return rows247("connection_id = ?", uid);
    }

    /** One live channel of the connection, or null. */
    public LiveChannelModel findLiveChannel(long uid, String streamId) {
        List<LiveChannelModel> found = query(LiveChannelModel.class, "SELECT * FROM channels WHERE kind = 'live' AND connection_id = ? AND stream_id = ?", uid, streamId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Lookup by name; it drives the favourite icon of a row. */
    public boolean isFavourite(long connectionId, String channelName) {
        // Matches by name rather than stream id, and across both channel kinds, so two channels
        // with one name both read as favourite once either is flagged.
        return !query(LiveChannelModel.class, "SELECT * FROM channels WHERE connection_id = ? AND name = ? AND favourite = 1", connectionId, channelName).isEmpty();
    }

    /**
     * Writes 1 or 0 into one column of every row matching where; if no row matches, nothing
     * changes.
     */
    private void setFlag(String table, String column, boolean value, String where, Object... args) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) params[i] = String.valueOf(args[i]);
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        getWritableDatabase().update(table, values, where, params);
    }

    /** Live and 24/7 favourite. */
    public void setFavourite(long connectionId, String streamId, boolean fav, String name) {
        // Matches on connection and stream id with no kind filter, so it flags a live or a 24/7
        // row alike.
        setFlag("channels", "favourite", fav, "connection_id = ? AND stream_id = ?", connectionId, streamId);
    }

    public void setChannelArchive(long connectionId, String streamId, boolean archived, String name) {
        setFlag("channels", "channelarchive", archived, "connection_id = ? AND stream_id = ?", connectionId, streamId);
    }

    // ---- movies, series, episodes ----

    public List<BaseModel> getMovies(long uid) {
        return new ArrayList<>(query(VodModel.class, "SELECT * FROM vod WHERE connection_id = ? ORDER BY num", uid));
    }

    public List<BaseModel> getSeries(long uid) {
        return new ArrayList<>(query(SeriesModel.class, "SELECT * FROM series WHERE connection_id = ? ORDER BY num", uid));
    }

    public List<BaseModel> getEpisodes(long uid, String seriesId) {
        // Episodes sort by season, then by rowid, which is their insertion order within a season.
        return new ArrayList<>(query(SeriesInfoModel.Episodes.class, "SELECT * FROM episodes WHERE connection_id = ? AND series_id = ? ORDER BY season, rowid", uid, seriesId));
    }

    public void setMovieFavourite(long connectionId, String streamId, boolean fav) {
        setFlag("vod", "favourite", fav, "connection_id = ? AND stream_id = ?", connectionId, streamId);
    }

    public void setSeriesFavourite(long connectionId, String seriesId, boolean fav) {
        setFlag("series", "favourite", fav, "connection_id = ? AND series_id = ?", connectionId, seriesId);
    }

    // ---- search, favourites, history ----

    /** Every kind whose name holds the text, for one connection. */
    public List<BaseModel> searchChannels(long uid, String text) {
        // The text is wrapped as %text% and bound as a parameter. Results come grouped as live,
        // 24/7, movies, then series, each group sorted by num.
        String like = "%" + text + "%";
        List<BaseModel> rows = liveRows("connection_id = ? AND name LIKE ?", uid, like);
        rows.addAll(rows247("connection_id = ? AND name LIKE ?", uid, like));
        rows.addAll(query(VodModel.class, "SELECT * FROM vod WHERE connection_id = ? AND name LIKE ? ORDER BY num", uid, like));
        rows.addAll(query(SeriesModel.class, "SELECT * FROM series WHERE connection_id = ? AND name LIKE ? ORDER BY num", uid, like));
        return rows;
    }

    public List<BaseModel> getFavourites(long uid) {
        // Same grouping as the search: live, 24/7, movie and series favourites, each in num order,
        // so the whole list is not one sorted sequence.
        List<BaseModel> rows = liveRows("connection_id = ? AND favourite = 1", uid);
        rows.addAll(rows247("connection_id = ? AND favourite = 1", uid));
        rows.addAll(query(VodModel.class, "SELECT * FROM vod WHERE connection_id = ? AND favourite = 1 ORDER BY num", uid));
        rows.addAll(query(SeriesModel.class, "SELECT * FROM series WHERE connection_id = ? AND favourite = 1 ORDER BY num", uid));
        return rows;
    }

    /** Recently watched rows of every kind, newest first. */
    public List<BaseModel> getHistory(long uid) {
        List<BaseModel> rows = new ArrayList<>();
        String[] args = {String.valueOf(uid)};
        // Equal last_watched values fall back to uid DESC, so the later insert shows first.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT kind, stream_id FROM history WHERE connection_id = ? ORDER BY last_watched DESC, uid DESC", args)) {
            while (cursor.moveToNext()) {
                String kind = cursor.getString(0), id = cursor.getString(1);
                // Each history row is looked up in its own table. A kind outside the four cases,
                // or an item no longer stored, adds nothing, so the result can be shorter than the
                // history.
                switch (kind) {
                    case "live":
                        rows.addAll(liveRows("connection_id = ? AND stream_id = ?", uid, id));
                        break;
                    case "24_7":
                        rows.addAll(rows247("connection_id = ? AND stream_id = ?", uid, id));
                        break;
                    case "movie":
                        rows.addAll(query(VodModel.class, "SELECT * FROM vod WHERE connection_id = ? AND stream_id = ?", uid, id));
                        break;
                    case "series":
                        rows.addAll(query(SeriesModel.class, "SELECT * FROM series WHERE connection_id = ? AND series_id = ?", uid, id));
                        break;
                }
            }
        }
        return rows;
    }

    /** Puts a played item at the top of the recent list (one row per item); kind as getHistory reads it. */
    public void addHistory(long connectionId, String kind, String id) {
        // Deleting first keeps one row per connection, id and kind, so playing an item again moves
        // it up instead of duplicating it. removeRecent takes the id before the kind, the reverse
        // of this method's order.
        removeRecent(connectionId, id, kind);
        getWritableDatabase().execSQL("INSERT INTO history (connection_id, kind, stream_id, last_watched) VALUES (?, ?, ?, ?)",
                new Object[]{connectionId, kind, id, System.currentTimeMillis()});
    }

    /** Removes one history row; kind is "live", "24_7", "movie" or "series". */
    public void removeRecent(long connectionId, String id, String kind) {
        // All three values must match, so the same stream id under another kind is left alone.
        getWritableDatabase().delete("history", "connection_id = ? AND stream_id = ? AND kind = ?", new String[]{String.valueOf(connectionId), id, kind});
    }

    /** The local step of "Set as default channel": the channel leaves the recent list. */
    public void removeFromRecent(long connectionId, String streamId) {
        // Unlike removeRecent, this drops the stream id under both channel kinds but keeps movie
        // or series rows that share the id.
        getWritableDatabase().delete("history", "connection_id = ? AND stream_id = ? AND kind IN ('live', '24_7')", new String[]{String.valueOf(connectionId), streamId});
    }

    public void clearFavourites(long uid) {
        // Clears the flag on every channel, movie and series of the connection; history is left as
        // it is.
        for (String table : new String[]{"channels", "vod", "series"}) {
            setFlag(table, "favourite", false, "connection_id = ?", uid);
        }
    }

    public void clearHistory(long uid) {
        getWritableDatabase().delete("history", "connection_id = ?", new String[]{String.valueOf(uid)});
    }

    // ---- categories and menus ----

    private List<CategoryModel> categories(String table, String extra, long uid) {
        // table and extra go into the SQL as written. DISTINCT covers id and name together, so an
        // id stored under two names is listed twice, sorted by name, and only category_id and
        // category_name are filled in.
        return query(CategoryModel.class, "SELECT DISTINCT category_id, category_name FROM " + table + " WHERE connection_id = ?" + extra + " ORDER BY category_name", uid);
    }

    public List<CategoryModel> getAllChannel(long uid) {
        return categories("channels", " AND kind = 'live'", uid);
    }

    public List<CategoryModel> getAllVOD(long uid) {
        return categories("vod", "", uid);
    }

    public List<CategoryModel> getAllShow(long uid) {
        return categories("series", "", uid);
    }

    public List<MenuModel> getMenus() {
        return query(MenuModel.class, "SELECT * FROM menus ORDER BY position");
    }

    public void saveMenu(MenuModel menu) {
        // A menu with a nonzero uid replaces the stored row with that uid; values drops a uid of
        // 0, so such a menu is added as a new row.
        getWritableDatabase().insertWithOnConflict("menus", null, values(menu), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteMenu(MenuModel menu) {
        getWritableDatabase().delete("menus", "uid = ?", new String[]{String.valueOf(menu.uid)});
    }

    // ---- players, reminders, scheduled recordings ----

    public List<ExternalPlayerModel> getExternalPlayers() {
        return query(ExternalPlayerModel.class, "SELECT * FROM external_players");
    }

    public List<LiveChannelModelforsc> getReminders(long uid) {
        return query(LiveChannelModelforsc.class, "SELECT * FROM reminders WHERE connection_id = ? ORDER BY start_time", uid);
    }

    public void deleteReminderByUid(long uid) {
        getWritableDatabase().delete("reminders", "uid = ?", new String[]{String.valueOf(uid)});
    }

    public long addRecordingSchedule(RecordingScheduleModel model) {
        // insert returns the new row id, or -1 if the insert fails. The id is written back into
        // the model so that callers can later delete by it.
        model.uid = getWritableDatabase().insert("recording_schedules", null, values(model));
        return model.uid;
    }

    public List<RecordingScheduleModel> getRecordingSchedules(long uid) {
        // Sorted on startTime, the model's field name, not on start_time as in the other tables.
        return query(RecordingScheduleModel.class, "SELECT * FROM recording_schedules WHERE connection_id = ? ORDER BY startTime", uid);
    }

    public void deleteRecordingScheduleById(long id) {
        getWritableDatabase().delete("recording_schedules", "uid = ?", new String[]{String.valueOf(id)});
    }
}
