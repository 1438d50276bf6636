/*
 * Drives the movie and series screen under Robolectric against the rows from MovieRows, inserted
 * before each test. Each test opens the screen with an intent, drains background work and then
 * reads the recycler's laid-out children. It clicks or long-presses cards and checks the started
 * activity, the popup menu, the PIN dialog, the stored favourite flag or the stub cast device. The
 * activity field always holds the last screen opened, so every helper acts on that screen. Started
 * intents are consumed by getNextStartedActivity, so each check sees only what came after the
 * previous one.
 */
package com.ixsalin.iptv.android.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.Rows;
import com.ixsalin.iptv.android.Tasks;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.PlayerModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.skull.island.player.R;
import com.skull.island.stubs.CastDevice;
import com.skull.island.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.nn.lpop.CastManager;

@RunWith(RobolectricTestRunner.class)
public class MovieSeriesTest {
    /**
     * Built from the fixture's domain, username, password, stream id 11 and extension mp4. Locked
     * stream 12 follows the same layout.
     */
    private static final String MOVIE_URL = "http://127.0.0.1:8080/movie/john/secret/11.mp4";
    private Application app;
    private MovieSeriesActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MovieRows.insert(app);
    }

    @After
    public void tearDown() {
        // The cast session is static, so a stub device set by one test would otherwise stay set
        // for the next test.
        CastManager.castSession = null;
    }

    private RecyclerView open(String mediaType) {
        return open(MovieRows.intent(app, mediaType));
    }

    private RecyclerView open(Intent intent) {
        // setup() runs the activity through create, start and resume. The drain then lets the
        // asynchronous row loading finish, because without it the recycler could still be empty.
        activity = Robolectric.buildActivity(MovieSeriesActivity.class, intent).setup().get();
        Tasks.drain();
        return activity.findViewById(R.id.recycler_view);
    }

    /** Follows the info screen the last click started. */
    private void openInfo() {
        // Consumes the intent from the click, then opens it as a new screen, so detail assertions
        // read the info screen and not the grid.
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieSeriesActivity.class.getName(), info.getComponent().getClassName());
        open(info);
    }

    /** The intent the dashboard entry starts. */
    private Intent fromDashboard(int entry) {
        // The dashboard gets the same connection, so the returned intent shows which extras the
        // dashboard entry itself sets for the movie or series grid.
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class,
                new Intent(app, DashBoardActivity.class).putExtra("connectionInfoModel", MovieRows.connection())).setup().get();
        dashboard.findViewById(entry).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static boolean shown(View card, int id) {
        return card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Long-presses a card and returns the labels of its menu. */
    private List<String> longPress(View card) {
        // The menu is built after background work, so the drain comes before the popup is read.
        // Only laid-out rows of the popup list are collected.
        card.performLongClick();
        Tasks.drain();
        RecyclerView list = popup().getContentView().findViewById(R.id.recycler_popup);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) labels.add(text(list.getChildAt(i), R.id.txt_popup_item));
        return labels;
    }

    private void choose(String label) {
        RecyclerView list = popup().getContentView().findViewById(R.id.recycler_popup);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txt_popup_item).equals(label)) {
                list.getChildAt(i).performClick();
                Tasks.drain();
                return;
            }
        }
        // Fails loudly when no row has the label, instead of letting the test go on with the menu
        // untouched.
        throw new AssertionError("no menu entry " + label);
    }

    private String playedUrl() {
        // Asserts the player screen was started, then reads the media URL from the serialized
        // player model it was given.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        return ((PlayerModel) next.getSerializableExtra("player_model")).getMedia_url();
    }

    private String detailTitle() {
        return ((TextView) activity.findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void gridShowsTitlesBadgesAndPlaceholder() {
        RecyclerView movies = open(fromDashboard(R.id.btn_movies));
        // Card order is Zulu, Alpha, Mike. Alpha carries only the lock badge and Mike only the
        // favourite badge.
        assertEquals(3, movies.getChildCount());
        View zulu = movies.getChildAt(0), alpha = movies.getChildAt(1), mike = movies.getChildAt(2);
        assertEquals("Zulu Night", text(zulu, R.id.text_name));
        assertEquals("Action", text(zulu, R.id.text_description));
        assertFalse(shown(zulu, R.id.img_lock) || shown(zulu, R.id.img_favourite));
        assertTrue(shown(alpha, R.id.img_lock));
        assertTrue(shown(mike, R.id.img_favourite));
        // No cover column is inserted, so the card falls back to the placeholder drawable.
        assertEquals(R.drawable.cover_vod, shadowOf(((ImageView) zulu.findViewById(R.id.media_image)).getDrawable()).getCreatedFromResId());

        RecyclerView series = open(fromDashboard(R.id.btn_series));
        assertEquals("Delta Falls", text(series.getChildAt(0), R.id.text_name));
        assertEquals("Echo Park", text(series.getChildAt(1), R.id.text_name));
        assertTrue(shown(series.getChildAt(1), R.id.img_lock));
        assertFalse(shown(series.getChildAt(0), R.id.img_lock));
    }

    @Test
    public void clickOpensTheMovieOrTheSeries() {
        // A click on a card opens another MovieSeriesActivity as an info screen rather than
        // playing at once.
        open("movie").getChildAt(0).performClick();
        openInfo();
        assertEquals("Zulu Night", detailTitle());
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(MOVIE_URL, playedUrl());

        open("series").getChildAt(0).performClick();
        openInfo();
        assertEquals("Delta Falls", detailTitle());
        RecyclerView episodes = activity.findViewById(R.id.recycler_view);
        // All three fixture episodes belong to Delta Falls. The third is Finale, the only season-2
        // episode.
        assertEquals(3, episodes.getChildCount());
        assertEquals("Season 2", text(episodes.getChildAt(2), R.id.text_description));
    }

    @Test
    public void dpadFocusEnlargesTheCard() {
        // Leaves touch mode so cards can take focus as under D-pad navigation. In touch mode
        // requestFocus would fail for views that are not focusable in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        RecyclerView movies = open("movie");
        View first = movies.getChildAt(0);
        assertTrue(first.requestFocus());
        // The focused card is scaled to 1.16. When focus moves right to the next card, the first
        // card returns to 1.
        assertEquals(1.16f, first.getScaleX(), 0.001f);
        View next = first.focusSearch(View.FOCUS_RIGHT);
        assertTrue(next.requestFocus());
        assertEquals(movies.getChildAt(1), next);
        assertEquals(1.16f, next.getScaleY(), 0.001f);
        assertEquals(1f, first.getScaleX(), 0.001f);
    }

    @Test
    public void playAsksTheParentalPinForALockedMovie() {
        RecyclerView movies = open("movie");
        // Zulu is not locked, so Play from its menu starts the player without a PIN and closes the
        // popup.
        assertEquals(List.of("Play", "Movie Info", "Add to Favourites", "Close"), longPress(movies.getChildAt(0)));
        choose("Play");
        assertEquals(MOVIE_URL, playedUrl());
        assertFalse(popup().isShowing());

        // a locked movie asks for the PIN on its info screen
        movies.getChildAt(1).performClick();
        openInfo();
        activity.findViewById(R.id.btn_play).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        EditText field = pin.findViewById(R.id.et_password);
        // A wrong PIN keeps the dialog open, clears the field, sets an error and starts nothing.
        // The test then expects 0000 to be accepted.
        field.setText("1234");
        pin.findViewById(R.id.btn_ok).performClick();
        assertTrue(pin.isShowing());
        assertEquals("", field.getText().toString());
        assertNotNull(field.getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
        field.setText("0000");
        pin.findViewById(R.id.btn_ok).performClick();
        assertFalse(pin.isShowing());
        assertEquals("http://127.0.0.1:8080/movie/john/secret/12.mp4", playedUrl());
    }

    /** Play, an external player and cast from a locked movie's long-press menu wait for the PIN. */
    @Test
    public void everyLongPressPlayOfALockedMovieAsksThePin() {
        // The menu labels this player by its package name, which the loop below picks.
        Rows.insert("external_players", "player_name", "VLC", "player_package_name", "org.videolan.vlc");
        CastDevice device = new CastDevice();
        CastManager.castSession = device;
        RecyclerView movies = open("movie");
        // Each pass opens the menu again on Alpha, the locked movie, because choosing an entry
        // closes the popup. Nothing may be played or loaded before the PIN is entered.
        for (String entry : List.of("Play", "org.videolan.vlc", "Play with Cast")) {
            longPress(movies.getChildAt(1));
            choose(entry);
            Dialog pin = ShadowDialog.getLatestDialog();
            assertTrue(entry, pin != null && pin.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(device.loaded.isEmpty());
            ((EditText) pin.findViewById(R.id.et_password)).setText("0000");
            pin.findViewById(R.id.btn_ok).performClick();
            String locked = "http://127.0.0.1:8080/movie/john/secret/12.mp4";
            if (entry.equals("Play")) assertEquals(locked, playedUrl());
            else if (entry.equals("Play with Cast")) assertEquals(List.of(locked), device.loaded);
            else assertEquals(locked, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void infoOpensTheMovieOrTheSeries() {
        // Index 2 is Mike Storm. Its info entry opens the info screen just as a click does.
        longPress(open("movie").getChildAt(2));
        choose("Movie Info");
        openInfo();
        assertEquals("Mike Storm", detailTitle());

        // The series menu has no Play entry. Echo Park is locked, yet its info screen opens here
        // without a PIN.
        assertEquals(List.of("Series Info", "Add to Favourites", "Close"), longPress(open("series").getChildAt(1)));
        choose("Series Info");
        openInfo();
        assertEquals("Echo Park", detailTitle());
    }

    @Test
    public void favouritesAreStoredAndSentToTheCloud() throws Exception {
        StubServer server = new StubServer(0);
        server.start();
        try {
            RemoteConfigModel config = new RemoteConfigModel();
            // The config turns on cloud favourites and points their URL at the stub server. It is
            // saved before any screen opens.
            config.cloud_recent_fav = "true";
            config.cloud_recent_fav_url = server.url(StubServer.CLOUD);
            MyApplication.getInstance().getPrefManager().saveRemoteConfig(new Gson().toJson(config));
            // Fetched once before any action. The later size checks expect this list to grow as
            // the server receives forms.
            List<Map<String, String>> forms = server.received(StubServer.CLOUD);

            RecyclerView movies = open("movie");
            longPress(movies.getChildAt(0));
            choose("Add to Favourites");
            // The badge appears on the same card at once, and the stored row for stream 11 is
            // flagged as a favourite.
            assertTrue(shown(movies.getChildAt(0), R.id.img_favourite));
            assertTrue(((VodModel) find(AppDatabase.getInstance(app).getMovies(MovieRows.UID), "11")).isFavourite());
            // The upload happens in the background, so the test polls until the form arrives.
            Tasks.until(() -> forms.size() == 1);
            assertEquals("movie", forms.get(0).get("stream_type"));
            // The cloud id is the stream id prefixed with favorite_. For series the key is
            // series_id instead of stream_id.
            assertEquals("favorite_11", forms.get(0).get("stream_id"));
            assertEquals("add", forms.get(0).get("reqtype"));

            // Mike is already a favourite in the fixture, so the third entry of its menu is Remove
            // instead of Add.
            assertEquals("Remove from Favourites", longPress(movies.getChildAt(2)).get(2));
            choose("Remove from Favourites");
            assertFalse(shown(movies.getChildAt(2), R.id.img_favourite));
            assertFalse(((VodModel) find(AppDatabase.getInstance(app).getMovies(MovieRows.UID), "13")).isFavourite());
            Tasks.until(() -> forms.size() == 2);
            assertEquals("del", forms.get(1).get("reqtype"));

            RecyclerView series = open("series");
            longPress(series.getChildAt(0));
            choose("Add to Favourites");
            assertTrue(shown(series.getChildAt(0), R.id.img_favourite));
            assertTrue(((SeriesModel) find(AppDatabase.getInstance(app).getSeries(MovieRows.UID), "21")).isFavourite());
            Tasks.until(() -> forms.size() == 3);
            assertEquals("series", forms.get(2).get("stream_type"));
            assertEquals("favorite_21", forms.get(2).get("series_id"));
            assertEquals("add", forms.get(2).get("reqtype"));
        } finally {
            server.stop();
        }
    }

    /**
     * Rows are expected to be either VodModel or SeriesModel. Any other type would fail the cast,
     * and a missing id throws AssertionError.
     */
    private static BaseModel find(List<BaseModel> rows, String id) {
        for (BaseModel row : rows) {
            String rowId = row instanceof VodModel ? ((VodModel) row).getStream_id() : ((SeriesModel) row).getSeries_id();
            if (rowId.equals(id)) return row;
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void playWithCastLoadsTheCastDevice() {
        CastDevice device = new CastDevice();
        CastManager.castSession = device;
        longPress(open("movie").getChildAt(0));
        choose("Play with Cast");
        // The stub device records each URL handed to it. Zulu needs no PIN, so its URL is loaded
        // straight away.
        assertEquals(List.of(MOVIE_URL), device.loaded);
    }

    @Test
    public void anExternalPlayerPlaysTheMovie() {
        ContentValues player = new ContentValues();
        player.put("player_name", "VLC");
        player.put("player_package_name", "org.videolan.vlc");
        // Inserts straight into the database. The menu then offers an entry labelled with the
        // package name.
        AppDatabase.getInstance(app).getWritableDatabase().insert("external_players", null, player);
        longPress(open("movie").getChildAt(0));
        choose("org.videolan.vlc");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The external player is reached by a VIEW intent aimed at its package, with the movie URL
        // as data.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("org.videolan.vlc", next.getPackage());
        assertEquals(MOVIE_URL, next.getDataString());
    }

    @Test
    public void closeOnlyClosesTheMenu() {
        longPress(open("movie").getChildAt(0));
        choose("Close");
        assertFalse(popup().isShowing());
        // Close starts nothing and leaves the favourite flag of stream 11 unset.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(((VodModel) find(AppDatabase.getInstance(app).getMovies(MovieRows.UID), "11")).isFavourite());
    }

    @Test
    public void episodesOfASeriesPlay() {
        open("series").getChildAt(0).performClick();
        openInfo();
        RecyclerView episodes = activity.findViewById(R.id.recycler_view);
        episodes.getChildAt(2).performClick();
        // Index 2 is Finale (id 201). Episode URLs use the series path, the episode id and the mkv
        // extension.
        assertEquals("http://127.0.0.1:8080/series/john/secret/201.mkv", playedUrl());
        // The episode menu offers only Play and Close.
        assertEquals(List.of("Play", "Close"), longPress(episodes.getChildAt(0)));
        choose("Play");
        assertEquals("http://127.0.0.1:8080/series/john/secret/101.mkv", playedUrl());
    }

    /** The episode search filters by title; clearing it restores every episode, which the stored movie/series sort leaves in season order. */
    @Test
    public void episodeSearchFiltersAndClearingRestoresTheOrder() {
        // Stores sort order 4 before opening, so the episode list is built under that stored
        // setting.
        MyApplication.getInstance().getPrefManager().setSeriesSortOrder(4);
        open("series").getChildAt(0).performClick();
        openInfo();
        RecyclerView episodes = activity.findViewById(R.id.recycler_view);
        EditText search = activity.findViewById(R.id.et_search);
        // The upper-case query matches Second Wind, so the test expects matching to ignore case.
        search.setText("WIND");
        Tasks.drain();
        assertEquals(1, episodes.getChildCount());
        assertEquals("Second Wind", text(episodes.getChildAt(0), R.id.text_name));
        search.setText("");
        Tasks.drain();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < episodes.getChildCount(); i++) titles.add(text(episodes.getChildAt(i), R.id.text_name));
        // After clearing the search all three episodes come back in season order: the two season-1
        // episodes first, then Finale.
        assertEquals(List.of("Pilot", "Second Wind", "Finale"), titles);
    }
}
