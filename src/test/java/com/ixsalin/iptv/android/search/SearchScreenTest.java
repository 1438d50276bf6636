/*
 * Robolectric tests of UniversalSearchHistoryLiveActivity in its three modes, chosen by the
 * media_type extra: universal_search, universal_favourite and universal_history. @Before seeds
 * live, 24/7, movie and series rows for a "Home" connection, plus one matching channel under a
 * second connection. Helpers open the screen, type a query and let delayed and background work
 * finish, then read tab titles or the laid-out list of a pager page. The tests check the result
 * tabs, the empty state, the favourite and recent lists, cloud favourite requests sent to a local
 * StubServer, TV-remote back handling, and the PIN gate for locked movies.
 */
package com.ixsalin.iptv.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.Rows;
import com.ixsalin.iptv.android.Screens;
import com.ixsalin.iptv.android.Tasks;
import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.UniversalSearchHistoryLiveFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.skull.island.player.R;
import com.skull.island.stubs.CastDevice;
import com.skull.island.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.nn.lpop.CastManager;
import io.nn.lpop.ClassicChannelAdapter2;
import io.nn.lpop.VodSeriesListAdapter;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    /**
     * Every screen is opened for this connection. The "Other" connection exists only so its "News
     * Elsewhere" channel can be shown not to leak into results.
     */
    private ConnectionInfoModel home;

    @Before
    public void rows() {
        home = Rows.connection("Home");
        ConnectionInfoModel other = Rows.connection("Other");
        long now = System.currentTimeMillis();
        Rows.channel(home, "live", 1, "News One", "101", "news1");
        // The programme runs from ten minutes before now to ten minutes after, so it is airing
        // while the test runs.
        Rows.epg("news1", "Morning News", now - 600000, now + 600000);
        // A channel of kind "247"; it is what produces the "24/7 Channels" tab.
        Rows.channel(home, "247", 2, "News Loop", "102", "loop");
        Rows.movie(home, 1, "News Movie", "201");
        Rows.series(home, 1, "News Series", "301");
        Rows.channel(other, "live", 1, "News Elsewhere", "901", "x");
    }

    private UniversalSearchHistoryLiveActivity search(String text) {
        // Opens the screen in search mode for home.
        UniversalSearchHistoryLiveActivity screen = Screens.open(UniversalSearchHistoryLiveActivity.class, home, "universal_search");
        screen.pageHeader.searchView.setText(text);
        // Runs main-looper tasks falling due within the next second, so search work posted with a
        // delay after typing has run. Tasks.drain then finishes the background query.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Tasks.drain();
        return screen;
    }

    private static List<String> tabs(UniversalSearchHistoryLiveActivity screen) {
        List<String> titles = new ArrayList<>();
        // Tab titles in their display order.
        for (int i = 0; i < screen.tabLayout.getTabCount(); i++) titles.add(screen.tabLayout.getTabAt(i).getText().toString());
        return titles;
    }

    private static RecyclerView page(UniversalSearchHistoryLiveActivity screen, int index) {
        // Selects the page and idles so the fragment's list is created before its recycler view is
        // read and laid out.
        screen.viewPager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.laidOut(((UniversalSearchHistoryLiveFragment) screen.pagerAdapter.getItem(index)).recyclerView);
    }

    @Test
    public void aNameSharedByEveryKindGivesFourTabsOfThisConnection() {
        UniversalSearchHistoryLiveActivity screen = search("News");
        // "News" matches one row of each kind for home, giving four tabs.
        assertEquals(Arrays.asList("Live TV", "24/7 Channels", "Movies", "Series"), tabs(screen));
        // Live TV holds only "News One": the 24/7 channel has its own tab, and "News Elsewhere"
        // belongs to the other connection.
        assertEquals(1, page(screen, 0).getAdapter().getItemCount());
        assertEquals(1, page(screen, 2).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.noDataText.getVisibility());
    }

    @Test
    public void aNameWithNoMatchShowsNoDataFound() {
        UniversalSearchHistoryLiveActivity screen = search("Weather");
        // With no match, the empty-state text shows and the pager is hidden. Back then finishes
        // the screen.
        assertEquals(View.VISIBLE, screen.noDataText.getVisibility());
        assertEquals(View.GONE, screen.viewPager.getVisibility());
        screen.pageHeader.backButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptySearchBoxBringsTheBlankSearchBack() {
        UniversalSearchHistoryLiveActivity screen = search("News");
        // Clearing the box after a search does not reset the screen in place. It starts a new
        // search-mode screen and finishes this one.
        screen.pageHeader.searchView.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UniversalSearchHistoryLiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("universal_search", next.getStringExtra("media_type"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void favouritesListEachKindAndTheClearTabEmptiesThem() {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // One favourite channel and one favourite movie for home, so only those two kinds get
        // tabs.
        db.setFavourite(home.getUid(), "101", true, "News One");
        db.setMovieFavourite(home.getUid(), "201", true);
        UniversalSearchHistoryLiveActivity screen = Screens.open(UniversalSearchHistoryLiveActivity.class, home, "universal_favourite");
        assertEquals("Favourites", screen.pageHeader.titleText.getText().toString());
        assertFalse(screen.pageHeader.backButton.isShown()); // Back works in search mode only
        // Tabs appear only for kinds that have favourites, followed by a "Clear" tab.
        assertEquals(Arrays.asList("Live TV", "Movies", "Clear"), tabs(screen));

        // Clear is tab 2. Its button is clicked after the page is shown, and the deletion is
        // drained before checking.
        screen.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_clear).performClick();
        Tasks.drain();
        assertTrue(db.getFavourites(home.getUid()).isEmpty());
        // With every favourite gone, only the "Clear" tab is left.
        assertEquals(Arrays.asList("Clear"), tabs(screen));
    }

    @Test
    public void aMovieFavouriteFromTheSearchTabIsSentToTheCloudEachTime() throws Exception {
        // Port 0 lets the server take any free port; finally always stops it.
        StubServer server = new StubServer(0);
        server.start();
        try {
            RemoteConfigModel config = new RemoteConfigModel();
            // The saved remote config switches cloud favourites on and points them at this server.
            config.cloud_recent_fav = "true";
            config.cloud_recent_fav_url = server.url(StubServer.CLOUD);
            MyApplication.getInstance().getPrefManager().saveRemoteConfig(new Gson().toJson(config));
            RecyclerView movies = page(search("News"), 2);
            VodSeriesListAdapter adapter = (VodSeriesListAdapter) movies.getAdapter();
            // The movie starts out not being a favourite, so the first long-press offers Add and
            // the second offers Remove. Each choice should send one request.
            for (String label : Arrays.asList("Add to Favourites", "Remove from Favourites")) {
                movies.getChildAt(0).performLongClick();
                Tasks.drain();
                Screens.choose(adapter.popupWindow, label);
            }
            List<Map<String, String>> forms = server.cloudRequests();
            // Requests are sent asynchronously, so the test waits until both forms have reached
            // the server.
            Tasks.until(() -> forms.size() == 2);
            assertEquals("add", forms.get(0).get("reqtype"));
            assertEquals("del", forms.get(1).get("reqtype"));
            // The delete names the movie as "favorite_" followed by its stream id 201.
            assertEquals("favorite_201", forms.get(1).get("stream_id"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRecentRowIsRemovedFromItsLongPressMenu() {
        // One recent live row for channel 101, the only item on the Live TV page.
        Rows.recent(home, "live", "101", 1);
        UniversalSearchHistoryLiveActivity screen = Screens.open(UniversalSearchHistoryLiveActivity.class, home, "universal_history");
        assertEquals("Recently Watched", screen.pageHeader.titleText.getText().toString());
        RecyclerView list = page(screen, 0);
        list.getChildAt(0).performLongClick();
        Tasks.drain();
        // The long-press menu of this list is read from the static currentPopup of
        // ClassicChannelAdapter2.
        Screens.choose(ClassicChannelAdapter2.currentPopup, "Remove from Recent");
        assertTrue(AppDatabase.getInstance(screen).getHistory(home.getUid()).isEmpty());
        // Removal clears both the stored history and the shown list.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void playedChannelsAndMoviesAreRecentlyWatchedNewestFirst() {
        LiveTVActivity live = Screens.open(LiveTVActivity.class, home, null);
        // The channel is played first by a click on the live list, then the movie through its
        // long-press "Play".
        Screens.laidOut(live.recyclerView).getChildAt(0).performClick();
        Tasks.drain();
        MovieSeriesActivity movies = Screens.open(MovieSeriesActivity.class, home, "movie");
        Screens.laidOut(movies.findViewById(R.id.recycler_view)).getChildAt(0).performLongClick();
        Tasks.drain();
        Screens.choose(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "Play");
        UniversalSearchHistoryLiveActivity recents = Screens.open(UniversalSearchHistoryLiveActivity.class, home, "universal_history");
        assertEquals(Arrays.asList("Live TV", "Movies", "Clear"), tabs(recents));
        // History is newest first: the movie, played last, comes before the channel.
        assertEquals(Arrays.asList("News Movie", "News One"), names(AppDatabase.getInstance(recents).getHistory(home.getUid())));

        // Playing the channel again moves it to the top. The list still holds two rows, so the
        // replay adds no duplicate.
        live.play(LiveTVActivity.channelOf(live.channels.get(0)), null); // played again: one row, on top
        assertEquals(Arrays.asList("News One", "News Movie"), names(AppDatabase.getInstance(recents).getHistory(home.getUid())));
    }

    private static List<String> names(List<BaseModel> rows) {
        List<String> names = new ArrayList<>();
        // Movie rows carry their own name; any other row is turned into a channel by channelOf to
        // read its name.
        for (BaseModel row : rows) names.add(row instanceof VodModel ? ((VodModel) row).getName() : LiveTVActivity.channelOf(row).getName());
        return names;
    }

    @Test
    public void backOnACardMovesFocusToTheSearchBox() {
        // Outside touch mode, as with a TV remote, the card can take focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV remote
        UniversalSearchHistoryLiveActivity screen = search("News");
        RecyclerView movies = page(screen, 2);
        View card = movies.getChildAt(0).findViewById(R.id.frame_vod);
        assertTrue(card.requestFocus());
        // Focus is also set on the shadow, so onBackPressed sees the card as focused.
        shadowOf(screen).setCurrentFocus(card); // Robolectric's Activity tracks focus on its own
        screen.onBackPressed();
        // Back from a card moves focus to the search box and keeps the screen open.
        assertTrue(screen.pageHeader.searchView.isFocused());
        assertFalse(screen.isFinishing());
    }

    /** A locked movie found by search plays in an external player or on the cast device only after the PIN. */
    @Test
    public void aLockedMovieFoundBySearchAsksThePinForAnExternalPlayerOrCast() {
        // A second matching movie with parental_control set. Search lists it next to "News Movie".
        Rows.insert("vod", "connection_id", home.getUid(), "num", 2, "name", "News Locked", "stream_id", "202",
                "container_extension", "mp4", "category_name", "Films", "parental_control", true);
        // An external player row; its package name is what appears as an entry in the movie's
        // popup.
        Rows.insert("external_players", "player_name", "VLC", "player_package_name", "org.videolan.vlc");
        CastDevice device = new CastDevice();
        // The static cast session is set for this test and reset in finally, so later tests do not
        // see it.
        CastManager.castSession = device;
        try {
            UniversalSearchHistoryLiveActivity screen = search("News");
            RecyclerView movies = page(screen, 2);
            View locked = null;
            // The locked movie is found by its name rather than by position in the list.
            for (int i = 0; i < movies.getChildCount(); i++) {
                TextView name = movies.getChildAt(i).findViewById(R.id.text_name);
                if (name.getText().toString().equals("News Locked")) locked = movies.getChildAt(i);
            }
            String url = "http://127.0.0.1:9/movie/user/pass/202.mp4";
            // Both routes, the external player and the cast device, go through the same PIN check
            // on each pass.
            for (String entry : Arrays.asList("org.videolan.vlc", "Play with Cast")) {
                locked.performLongClick();
                Tasks.drain();
                Screens.choose(((VodSeriesListAdapter) movies.getAdapter()).popupWindow, entry);
                Dialog pin = ShadowDialog.getLatestDialog();
                // The entry is the assertion message, so a failure shows which route skipped the
                // dialog.
                assertTrue(entry, pin != null && pin.isShowing());
                // Before the PIN is confirmed, no activity is started and nothing is loaded on the
                // device.
                assertNull(shadowOf(screen).getNextStartedActivity());
                assertTrue(device.loaded.isEmpty());
                ((EditText) pin.findViewById(R.id.et_password)).setText("0000");
                // After 0000 and OK, the cast route loads exactly the movie URL. The external
                // route starts an activity whose data is that URL.
                pin.findViewById(R.id.btn_ok).performClick();
                if (entry.equals("Play with Cast")) assertEquals(Arrays.asList(url), device.loaded);
                else assertEquals(url, shadowOf(screen).getNextStartedActivity().getDataString());
            }
        } finally {
            CastManager.castSession = null;
        }
    }
}
