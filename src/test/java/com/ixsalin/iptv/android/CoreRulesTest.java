/*
 * Robolectric tests that call AppDatabase directly on rows inserted through Rows. They check three
 * things: search, favourites and history are scoped to one connection uid; a connection is found
 * by name plus URL and can be marked offline; the remote config keeps defaults until a saved JSON
 * copy replaces them.
 */
package com.ixsalin.iptv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The storage rules the screens rest on, called as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * This is the same singleton that Rows.db() opens, so rows inserted there are seen by these
     * queries.
     */
    private final AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Each row is reduced to its class's simple name, so one assertion checks both which model a
     * row became and the order.
     */
    private static List<String> kinds(List<BaseModel> rows) {
        List<String> kinds = new ArrayList<>();
        for (BaseModel row : rows) kinds.add(row.getClass().getSimpleName());
        return kinds;
    }

    @Test
    public void searchFavouritesAndHistoryKeepToOneConnection() {
        ConnectionInfoModel home = Rows.connection("Home"), other = Rows.connection("Other");
        long now = System.currentTimeMillis();
        Rows.channel(home, "live", 1, "Sky Live", "1", "sky");
        // The "sky" programme spans the current time. Channel 1 is therefore expected with EPG,
        // while channel 2, whose epg id is "none", comes back as a plain LiveChannelModel.
        Rows.epg("sky", "Now", now - 1000, now + 1000);
        Rows.channel(home, "live", 2, "Sky Plain", "2", "none");
        Rows.channel(home, "247", 3, "Sky Loop", "3", "loop");
        Rows.movie(home, 1, "Sky Movie", "4");
        Rows.series(home, 1, "Sky Series", "5");
        // This row uses the same number, stream id and epg id but a different connection, so it
        // must not appear in Home's results.
        Rows.channel(other, "live", 1, "Sky Other", "1", "sky");

        // The lowercase query matches names beginning with "Sky", so the match ignores case. The
        // expected order is live, then 24/7, then movie, then series.
        assertEquals(List.of("LiveChannelWithEpgModel", "LiveChannelModel", "LiveChannel247WithEpgModel", "VodModel", "SeriesModel"),
                kinds(db.searchChannels(home.getUid(), "sky")));
        assertEquals(1, db.searchChannels(other.getUid(), "Sky").size());

        // Both connections favourite stream id "1". Clearing Home must then leave Other's
        // favourite in place.
        db.setFavourite(home.getUid(), "1", true, "Sky Live");
        db.setFavourite(other.getUid(), "1", true, "Sky Other");
        db.setSeriesFavourite(home.getUid(), "5", true);
        assertEquals(List.of("LiveChannelWithEpgModel", "SeriesModel"), kinds(db.getFavourites(home.getUid())));
        db.clearFavourites(home.getUid());
        assertTrue(db.getFavourites(home.getUid()).isEmpty());
        assertEquals(1, db.getFavourites(other.getUid()).size());

        // The last_watched values are movie 1, 24_7 3 and live 2. The expected history order 24_7,
        // live, movie is therefore newest first (3, 2, 1).
        Rows.recent(home, "movie", "4", 1);
        Rows.recent(home, "24_7", "3", 3);
        Rows.recent(home, "live", "2", 2);
        Rows.recent(other, "live", "1", 4);
        List<BaseModel> recent = db.getHistory(home.getUid());
        assertEquals(List.of("LiveChannel247WithEpgModel", "LiveChannelModel", "VodModel"), kinds(recent));
        db.removeRecent(home.getUid(), "4", "series"); // another kind with the same id stays
        assertEquals(3, db.getHistory(home.getUid()).size());
        // removeRecent matches both id and kind. removeFromRecent takes only the id, and it
        // removes the 24/7 entry "3".
        db.removeRecent(home.getUid(), "4", "movie");
        db.removeFromRecent(home.getUid(), "3");
        assertEquals(List.of("LiveChannelModel"), kinds(db.getHistory(home.getUid())));
        assertEquals(1, db.getHistory(other.getUid()).size());
    }

    @Test
    public void aConnectionIsFoundByNameAndUrlAndGoesOffline() {
        ConnectionInfoModel connection = new ConnectionInfoModel();
        connection.setFriendly_name("Home");
        connection.setDomain_url("http://portal.test");
        connection.setOnline(true);
        db.addConnection(connection);
        // The URL is passed with a trailing slash and space and still matches the stored domain,
        // so the lookup normalises it. A name that does not match gives -1.
        long uid = db.findConnectionId("Home", "http://portal.test/ ");
        ConnectionInfoModel saved = db.getAllConnections().get(0);
        assertEquals(saved.getUid(), uid);
        assertEquals(-1, db.findConnectionId("Away", "http://portal.test"));
        db.updateOnlineStatus(saved, false);
        // The row is read again from the database, so this checks that the offline flag was
        // persisted, not just set on the in-memory model.
        assertEquals(false, db.getAllConnections().get(0).isOnline());
    }

    @Test
    public void theRemoteConfigHasDefaultsUntilOneIsSaved() {
        RemoteConfigModel config = MyApplication.getRemoteConfig();
        // Before any config is saved, the getters return an empty string and false.
        assertEquals("", config.getCloud_recent_fav_url());
        assertEquals(false, config.isCloudTimeShift());
        config.cloud_recent_fav = "true";
        // The config is saved as Gson JSON through prefManager, and getRemoteConfig then returns
        // the changed field.
        MyApplication.getInstance().getPrefManager().saveRemoteConfig(new Gson().toJson(config));
        assertEquals("true", MyApplication.getRemoteConfig().getCloud_recent_fav());
    }
}
