/*
 * Drives the Live TV and 24/7 activities under Robolectric against a local stub server, covering
 * the channel list, the full-screen strip, each long-press entry, cloud catch-up and channel
 * reports. setUp starts the server, saves a remote config that points the cloud and report URLs at
 * it, and seeds the fixture. Each launched activity's controller is kept so tearDown can pause,
 * stop and destroy it before stopping the server and clearing the static cast session. Most
 * actions are followed by Tasks.drain so background work and its posted main-thread results land
 * before the asserts. Started activities are read from the shadow application's queue, so each
 * check consumes them in the order they were started.
 */
package com.ixsalin.iptv.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.Rows;
import com.ixsalin.iptv.android.Tasks;
import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.activities.LiveTVActivity247;
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.LiveFullScreenFragment;
import com.ixsalin.iptv.android.fragments.cat247.LiveFullScreenFragment247;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.PlayerModel;
import com.ixsalin.iptv.android.utils.UtilMethods;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.CastManager;
import io.nn.lpop.CatchupChannelAdapter;
import io.nn.lpop.ClassicChannelAdapter;
import io.nn.lpop.ClassicChannelAdapter2;
import io.nn.lpop.ClassicChannelAdapter3;

/** Live TV, 24/7 and catch-up, through the screens; every long-press entry is turned on by the saved remote config. */
@RunWith(RobolectricTestRunner.class)
public class LiveTVScreensTest {
    /**
     * News One's live URL, built from the fixture's host, account and stream id 101.
     */
    private static final String URL_101 = "http://127.0.0.1:8000/live/alice/secret/101.m3u8";
    /**
     * Holds every controller launched in a test so tearDown can take each activity down before the
     * next test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private StubServer server;
    private ConnectionInfoModel conn;
    /**
     * Set by openLive; choose and chooseOnStrip act on it, so those helpers need openLive first.
     */
    private LiveTVActivity live;

    @Before
    public void setUp() throws Exception {
        // Port 0 binds a free port, and all later URLs come from server.url.
        server = new StubServer(0);
        server.start();
        // The config is saved before the connection is seeded and before any screen starts, so
        // every screen reads all long-press flags as on.
        LiveFixture.config(server.url(StubServer.CLOUD), server.url(StubServer.REPORT));
        conn = LiveFixture.connection();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        server.stop();
        // castSession is static, so a device set by one test would otherwise remain for the next.
        CastManager.castSession = null;
    }

    private <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start and resume to visible; draining
        // afterwards lets the list's loading work finish before the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        Tasks.drain();
        return controller.get();
    }

    private LiveTVActivity openLive() {
        live = launch(LiveTVActivity.class, LiveFixture.intent(LiveTVActivity.class, conn));
        return live;
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_channels);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws NullPointerException for rows off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Drains first so the popup list is bound, then clicks the first laid-out child whose text
     * equals the label exactly; if none matches, the test fails.
     */
    private static void click(PopupWindow popup, String label) {
        Tasks.drain();
        assertTrue(popup.isShowing());
        RecyclerView items = popup.getContentView().findViewById(R.id.recycler_popup);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            if (item.getText().toString().equals(label)) {
                item.performClick();
                Tasks.drain();
                return;
            }
        }
        fail("no menu entry " + label);
    }

    /** Long-presses a Live TV row and picks a menu entry. */
    private void choose(int position, int label) {
        // The popup is read from ClassicChannelAdapter2's static currentPopup, so it is whichever
        // popup a Live TV row opened last.
        row(live, position).performLongClick();
        Tasks.drain();
        click(ClassicChannelAdapter2.currentPopup, live.getString(label));
    }

    /**
     * Consumes the next started activity, requires it to be the video player, and returns the
     * media URL from its player_model extra.
     */
    private String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        return ((PlayerModel) next.getExtras().get("player_model")).getMedia_url();
    }

    /**
     * Reads one column of the channel row with the given stream id; with no matching row the
     * cursor is empty and getLong throws.
     */
    private static long flag(String column, String streamId) {
        try (Cursor c = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM channels WHERE stream_id = ?", new String[]{streamId})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Example: News One's on-air programme gives stream 101, a start of now minus 30 minutes
     * formatted in UTC to match the fixture's user timezone, and a duration of 60 minutes.
     */
    private static String timeshift(String stream, long start, long minutes) {
        return "http://127.0.0.1:8000/streaming/timeshift.php?username=alice&password=secret&stream=" + stream
                + "&start=" + UtilMethods.formatTime(start, "UTC") + "&duration=" + minutes;
    }

    @Test
    public void listShowsChannelsWithProgrammeProgress() {
        openLive();
        View news = row(live, 0);
        assertEquals("News One", ((TextView) news.findViewById(R.id.text_channel_name)).getText().toString());
        assertEquals("1", ((TextView) news.findViewById(R.id.text_num)).getText().toString());
        assertEquals(R.drawable.ic_smart_tv_svg, shadowOf(((ImageView) news.findViewById(R.id.channel_logo)).getDrawable()).getCreatedFromResId());
        ProgressBar progress = news.findViewById(R.id.progressBar_epg);
        assertEquals(View.VISIBLE, news.findViewById(R.id.relative_epg_detail).getVisibility());
        // Evening News runs from now minus 30 to now plus 30 minutes, so max is 60 minutes and
        // progress about 30; the one-minute delta covers time passing between seeding and binding.
        assertEquals(60 * LiveFixture.MIN, progress.getMax());
        assertEquals(30 * LiveFixture.MIN, progress.getProgress(), LiveFixture.MIN);
        // Music Three has no programme, so its programme block is hidden.
        assertEquals(View.GONE, row(live, 2).findViewById(R.id.relative_epg_detail).getVisibility());

        // Focusing a row writes its number and name, separated by two spaces, into the header info
        // text.
        row(live, 1).requestFocus();
        assertEquals("2  Sport Two", ((TextView) live.findViewById(R.id.txt_info)).getText().toString());
    }

    @Test
    public void clickPlaysAndOpensTheFullScreenStrip() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV remote
        openLive();
        row(live, 0).performClick();
        Tasks.drain();
        // A single click both starts the player with the live URL and opens the full-screen
        // fragment.
        assertEquals(URL_101, started());
        assertTrue(live.currentFragment instanceof LiveFullScreenFragment);
        RecyclerView strip = live.findViewById(R.id.recycler_strip);
        // The strip holds only the three live channels, not the 24/7 one.
        assertEquals(3, strip.getAdapter().getItemCount());
        View card = strip.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(card.isSelected());
        assertTrue(card.isFocused());
        assertNull(card.focusSearch(View.FOCUS_UP)); // the hidden list takes no focus
        assertEquals("Evening News", ((TextView) card.findViewById(R.id.text_current_epg_programme)).getText().toString());

        // In full screen a card click only leaves it.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Tasks.drain();
        assertNull(live.currentFragment);
        // No activity is queued, so the card click did not start channel two.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(live.recyclerView.isShown());
    }

    @Test
    public void startRecordingOpensThePluginPageOrThePluginAndTheDialog() {
        openLive();
        // Without the plugin installed, the entry opens the settings page for the recording plugin
        // with request tag 12.
        choose(0, R.string.dialog_start_recording);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsFragmentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Recording Plugin", page.getStringExtra("reqfor"));
        assertEquals(12, page.getIntExtra("req_tag", 0));
        SettingsFragmentActivity settings = launch(SettingsFragmentActivity.class, page);
        assertEquals("Recording Plugin", ((TextView) settings.findViewById(R.id.txt_plugin_name)).getText().toString());
        assertEquals("Not installed", ((TextView) settings.findViewById(R.id.txt_plugin_status)).getText().toString());

        // Installing the plugin package and resolving a send intent to its record activity turns
        // the entry into a chooser aimed at the plugin, plus the recording dialog.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = CastManager.PLUGIN_PACKAGE;
        shadowOf(live.getPackageManager()).installPackage(plugin);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = CastManager.PLUGIN_PACKAGE;
        share.activityInfo.name = CastManager.PLUGIN_PACKAGE + ".RecordActivity";
        shadowOf(live.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), share);
        choose(0, R.string.dialog_start_recording);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent toPlugin = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(CastManager.PLUGIN_PACKAGE, toPlugin.getPackage());
        assertEquals(live.getPackageName(), toPlugin.getStringExtra("pkgname"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.header_simple_recording));
        // A freshly launched plugin page now reports the plugin as installed.
        assertEquals("Installed", ((TextView) launch(SettingsFragmentActivity.class, page).findViewById(R.id.txt_plugin_status)).getText().toString());
    }

    @Test
    public void archiveOnAndOff() {
        openLive();
        // Each toggle writes the channelarchive column and updates the row's archive icon, and
        // once the flag is set the menu offers the remove entry.
        choose(0, R.string.str_addarchive);
        assertEquals(1, flag("channelarchive", "101"));
        assertEquals(View.VISIBLE, row(live, 0).findViewById(R.id.img_archive).getVisibility());
        choose(0, R.string.str_removearchive);
        assertEquals(0, flag("channelarchive", "101"));
        assertEquals(View.GONE, row(live, 0).findViewById(R.id.img_archive).getVisibility());
    }

    @Test
    public void favouriteOnAndOffIsStoredAndSentToTheCloud() {
        openLive();
        choose(1, R.string.str_add_to_favourite);
        assertEquals(1, flag("favourite", "102"));
        assertEquals(View.VISIBLE, row(live, 1).findViewById(R.id.img_favourite).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the row's delayed favourite refresh
        Tasks.drain();
        // After the delayed refresh the favourite icon is still shown, the recording icon stays
        // hidden, and the programme block is still visible.
        assertEquals(View.VISIBLE, row(live, 1).findViewById(R.id.img_favourite).getVisibility());
        assertEquals(View.GONE, row(live, 1).findViewById(R.id.img_recording).getVisibility());
        assertEquals(View.VISIBLE, row(live, 1).findViewById(R.id.relative_epg_detail).getVisibility());
        // The cloud call runs off the main thread, so the test waits until the stub server has
        // recorded it; the stream id is sent prefixed with the entry type.
        Tasks.until(() -> server.cloudRequests().size() == 1);
        Map<String, String> add = server.cloudRequests().get(0);
        assertEquals("favorite", add.get("type"));
        assertEquals("favorite_102", add.get("stream_id"));
        assertEquals("add", add.get("reqtype"));
        assertEquals("alice", add.get("user"));

        // Removing sends a second request to the same endpoint, this time with reqtype del.
        choose(1, R.string.str_remove_from_favourite);
        assertEquals(0, flag("favourite", "102"));
        assertEquals(View.GONE, row(live, 1).findViewById(R.id.img_favourite).getVisibility());
        Tasks.until(() -> server.cloudRequests().size() == 2);
        assertEquals("del", server.cloudRequests().get(1).get("reqtype"));
    }

    @Test
    public void cloudTimeShiftPlaysTheProgrammeOnAirFromItsStart() {
        openLive();
        choose(0, R.string.str_cloud_time_shift);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The player starts after the dialog's cancel button is pressed; it plays from the on-air
        // programme's start, 30 minutes back, for its full 60 minutes.
        alert.findViewById(R.id.btn_cancel).performClick();
        Tasks.drain();
        assertEquals(timeshift("101", LiveFixture.now - 30 * LiveFixture.MIN, 60), started());
    }

    /** Long-presses a card of the full-screen strip and picks a menu entry. */
    private void chooseOnStrip(int position, int label) {
        RecyclerView strip = live.findViewById(R.id.recycler_strip);
        strip.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Tasks.drain();
        // Strip cards open their menu in ClassicChannelAdapter3's static popupWindow, not in the
        // list's popup.
        click(ClassicChannelAdapter3.popupWindow, live.getString(label));
    }

    /**
     * Consumes the next queued start, or returns null once none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A bare PackageInfo is enough for the shadow package manager to report the package as
     * installed.
     */
    private static void installPackage(String name) {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
    }

    @Test
    public void timeShiftOfAPlainChannelWhoseProgrammeCameAfterTheListLoaded() {
        openLive(); // Music Three has no programme yet, so its entry is a plain channel
        // The programme is inserted after the list loaded, so the time shift must look the EPG up
        // when the entry is pressed; it started 20 minutes ago and lasts 60.
        Rows.epg("music", "Concert", LiveFixture.now - 20 * LiveFixture.MIN, LiveFixture.now + 40 * LiveFixture.MIN);
        String concert = timeshift("103", LiveFixture.now - 20 * LiveFixture.MIN, 60);
        choose(2, R.string.str_cloud_time_shift);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        Tasks.drain();
        assertEquals(concert, started());
        // Clicking the row plays it and opens the strip; that live start is consumed next so the
        // following check reads the strip's time-shift start.
        row(live, 2).performClick();
        Tasks.drain();
        nextStarted(); // the live stream
        chooseOnStrip(2, R.string.str_cloud_time_shift);
        assertEquals(concert, started());
        // No log line under this tag may contain the password.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("catchplay12_url")) assertFalse(item.msg, item.msg.contains("secret"));

        // With the alternate plugin installed, the strip entry passes the URL to it as intent data
        // instead of starting the player.
        installPackage(CastManager.PLUGIN_PACKAGE_ALT);
        chooseOnStrip(2, R.string.str_cloud_time_shift);
        assertEquals(concert, nextStarted().getDataString());
        // Back leaves full screen; the list's entry then targets the alternate plugin package as
        // well.
        live.onBackPressed();
        choose(2, R.string.str_cloud_time_shift);
        Intent toPlugin = nextStarted();
        assertEquals(CastManager.PLUGIN_PACKAGE_ALT, toPlugin.getPackage());
        assertEquals(concert, toPlugin.getDataString());
    }

    @Test
    public void timeShiftOn247PluginKeepsTheAccountOutOfTheLog() {
        // The plugin is installed before launch; the 24/7 entry passes Cartoon Hour's URL (started
        // 10 minutes ago, 60 minutes long) to it, and no log line under the adapter's tag may
        // contain the user name or password.
        installPackage(CastManager.PLUGIN_PACKAGE_ALT);
        LiveTVActivity247 screen = launch(LiveTVActivity247.class, LiveFixture.intent(LiveTVActivity247.class, conn));
        row(screen, 0).performLongClick();
        Tasks.drain();
        click(ClassicChannelAdapter.popupWindow, screen.getString(R.string.str_cloud_time_shift));
        assertEquals(timeshift("701", LiveFixture.now - 10 * LiveFixture.MIN, 60), nextStarted().getDataString());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ClassicChannelAdapter.TAG)) {
            assertFalse(item.msg, item.msg.contains("alice") || item.msg.contains("secret"));
        }
    }

    @Test
    public void recordingWithTwoPluginActivitiesStartsOneChooserWithBoth() {
        installPackage(CastManager.PLUGIN_PACKAGE);
        // Two activities of the plugin resolve for the same send intent; each screen must start a
        // single chooser carrying one initial intent, with no second start queued.
        for (String name : new String[]{"RecordActivity", "RecordToUsbActivity"}) {
            ResolveInfo share = new ResolveInfo();
            share.activityInfo = new ActivityInfo();
            share.activityInfo.packageName = CastManager.PLUGIN_PACKAGE;
            share.activityInfo.name = CastManager.PLUGIN_PACKAGE + "." + name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), share);
        }
        LiveTVActivity247 screen = launch(LiveTVActivity247.class, LiveFixture.intent(LiveTVActivity247.class, conn));
        row(screen, 0).performLongClick();
        Tasks.drain();
        click(ClassicChannelAdapter.popupWindow, screen.getString(R.string.dialog_start_recording));
        assertEquals(1, nextStarted().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        assertNull(nextStarted());
        // The same check is repeated from the Live TV list.
        openLive();
        choose(0, R.string.dialog_start_recording);
        assertEquals(1, nextStarted().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        assertNull(nextStarted());
    }

    @Test
    public void aDirectLinkChannelRecordsAndCasts() {
        String direct = "http://127.0.0.1:8000/direct/801.m3u8";
        // Both channels use the full URL as their stream id and an EPG id that no programme uses.
        Rows.channel(conn, "247", 8, "Direct 24/7", direct, "none");
        Rows.channel(conn, "live", 4, "Direct Live", direct, "none");
        // The stub device records each URL loaded for casting.
        CastManager.castSession = new CastDevice();
        LiveTVActivity247 screen = launch(LiveTVActivity247.class, LiveFixture.intent(LiveTVActivity247.class, conn));
        // The direct channel is the second row of the 24/7 list.
        row(screen, 1).performLongClick();
        Tasks.drain();
        click(ClassicChannelAdapter.popupWindow, screen.getString(R.string.longpressed_popup_play_with_cast));
        row(screen, 1).performLongClick();
        Tasks.drain();
        click(ClassicChannelAdapter.popupWindow, screen.getString(R.string.dialog_start_recording));
        // With no plugin installed, recording a direct channel still opens the plugin settings
        // page.
        assertEquals("Recording Plugin", nextStarted().getStringExtra("reqfor"));
        openLive();
        choose(3, R.string.longpressed_popup_play_with_cast);
        // Casting from both screens loaded the direct URL unchanged, once from each.
        assertEquals(List.of(direct, direct), CastManager.castSession.loaded);
    }

    @Test
    public void cloudCatchupListsChannelsAndPlaysAPastProgramme() {
        openLive();
        // The entry swaps the list to the catch-up adapter with the three live channels; each row
        // shows its on-air programme name, and the row is hidden for the channel without one.
        choose(0, R.string.str_cloud_catchup);
        assertEquals(live.getString(R.string.str_cloud_catchup), ((TextView) live.findViewById(R.id.txt_title)).getText().toString());
        RecyclerView list = live.findViewById(R.id.recycler_channels);
        assertTrue(list.getAdapter() instanceof CatchupChannelAdapter);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Match Day", ((TextView) row(live, 1).findViewById(R.id.text_show_name)).getText().toString());
        assertEquals(View.GONE, row(live, 2).findViewById(R.id.text_show_name).getVisibility());

        // Clicking a channel lists its programmes: two rows for News One, the first ending with
        // Morning Show.
        row(live, 0).performClick();
        Tasks.drain();
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = (TextView) row(live, 0);
        assertTrue(first.getText().toString().endsWith("Morning Show"));
        first.performClick();
        Tasks.drain();
        // Morning Show started 90 minutes ago and lasted 60, which gives a start of now minus 90
        // minutes and a duration of 60.
        assertEquals(timeshift("101", LiveFixture.now - 90 * LiveFixture.MIN, 60), started());

        // The first back returns to the catch-up channel level; a second back restores the normal
        // list adapter.
        live.onBackPressed();
        Tasks.drain();
        assertEquals(3, list.getAdapter().getItemCount());
        live.onBackPressed();
        assertTrue(list.getAdapter() instanceof ClassicChannelAdapter2);
    }

    @Test
    public void setAsDefaultChannelIsSentToTheCloud() {
        openLive();
        // The default-channel entry posts type defaultplay with the prefixed stream id to the
        // cloud URL.
        choose(0, R.string.str_default_channel);
        Tasks.until(() -> server.cloudRequests().size() == 1);
        Map<String, String> form = server.cloudRequests().get(0);
        assertEquals("defaultplay", form.get("type"));
        assertEquals("defaultplay_101", form.get("stream_id"));
    }

    @Test
    public void playWithAnExternalPlayer() {
        ContentValues player = new ContentValues();
        player.put("player_name", "VLC");
        player.put("player_package_name", "org.videolan.vlc");
        // A row in external_players adds a menu entry labelled with the player's package name.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("external_players", null, player);
        openLive();
        row(live, 0).performLongClick();
        Tasks.drain();
        click(ClassicChannelAdapter2.currentPopup, "org.videolan.vlc");
        // That entry starts a view intent for the package, with the live URL as its data.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("org.videolan.vlc", view.getPackage());
        assertEquals(URL_101, view.getDataString());
    }

    @Test
    public void playWithCast() {
        CastManager.castSession = new CastDevice();
        openLive();
        // Casting loads exactly the live URL, once, onto the stub device.
        choose(0, R.string.longpressed_popup_play_with_cast);
        assertEquals(List.of(URL_101), CastManager.castSession.loaded);
    }

    @Test
    public void reportChannelWithAnIssuePickedFromThePicker() {
        openLive();
        choose(0, R.string.channel_reporting);
        Dialog report = ShadowDialog.getLatestDialog();
        TextView issue = report.findViewById(R.id.txt_report_issue);
        // The issue field opens a picker in ClassicChannelAdapter's static popup, and the chosen
        // text fills the field.
        issue.performClick();
        click(ClassicChannelAdapter.popupWindow, "Channel is not loading");
        assertEquals("Channel is not loading", issue.getText().toString());
        report.findViewById(R.id.btn_ok).performClick();
        // The report is sent on OK; the test waits for the stub server to receive it with the
        // issue and the channel name.
        Tasks.until(() -> server.reports().size() == 1);
        assertEquals("Channel is not loading", server.reports().get(0).get("issue"));
        assertEquals("News One", server.reports().get(0).get("channel_name"));
    }

    @Test
    public void withoutRemoteFlagsTheMenuHasArchiveFavouriteAndCloseOnly() {
        // An empty JSON object leaves every remote flag unset.
        MyApplication.getInstance().getPrefManager().saveRemoteConfig("{}");
        openLive();
        // Choosing close shows that the menu had only three entries and that close dismisses it
        // without starting anything.
        choose(0, R.string.popup_close);
        assertEquals(3, ((RecyclerView) ClassicChannelAdapter2.currentPopup.getContentView().findViewById(R.id.recycler_popup)).getAdapter().getItemCount());
        assertFalse(ClassicChannelAdapter2.currentPopup.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void channels247PlayFavouriteAndOpenCatchup() {
        // Outside touch mode the first strip card takes focus, as the later focus checks expect.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        LiveTVActivity247 screen = launch(LiveTVActivity247.class, LiveFixture.intent(LiveTVActivity247.class, conn));
        assertEquals("Cartoons 24/7", ((TextView) row(screen, 0).findViewById(R.id.text_channel_name)).getText().toString());
        row(screen, 0).performClick();
        Tasks.drain();
        assertEquals("http://127.0.0.1:8000/live/alice/secret/701.m3u8", started());
        assertTrue(screen.currentFragment instanceof LiveFullScreenFragment247);
        RecyclerView inFullScreen = screen.findViewById(R.id.recycler_strip);
        TextView programme = inFullScreen.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_current_epg_programme);
        assertEquals("Cartoon Hour", programme.getText().toString());
        View card = inFullScreen.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(card.isFocused());
        assertNull(card.focusSearch(View.FOCUS_UP));
        // Back on the 24/7 screen leaves full screen.
        screen.onBackPressed();
        assertNull(screen.currentFragment);

        row(screen, 0).performLongClick();
        Tasks.drain();
        click(ClassicChannelAdapter.popupWindow, screen.getString(R.string.str_add_to_favourite));
        assertEquals(1, flag("favourite", "701"));
        Tasks.until(() -> server.cloudRequests().size() == 1);
        assertEquals("favorite_701", server.cloudRequests().get(0).get("stream_id"));

        row(screen, 0).performLongClick();
        Tasks.drain();
        // Catch-up on the 24/7 screen starts the Live TV activity, which opens directly on the
        // catch-up adapter when launched with that intent.
        click(ClassicChannelAdapter.popupWindow, screen.getString(R.string.str_cloud_catchup));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Stored in live so the row and helper methods act on this screen.
        live = launch(LiveTVActivity.class, next);
        assertTrue(((RecyclerView) live.findViewById(R.id.recycler_channels)).getAdapter() instanceof CatchupChannelAdapter);
    }

    @Test
    public void catchupRowScrolledBackWhileTheWorkerIsBusyShowsNoOtherChannelsProgramme() throws Exception {
        // Channels 4 to 40 make the list longer than the screen, and only numbers above 20 get an
        // on-air programme, so rows at the end show names that the top rows must not pick up.
        for (int n = 4; n <= 40; n++) {
            Rows.channel(conn, "live", n, "Extra " + n, "9" + n, "extra" + n);
            if (n > 20) Rows.epg("extra" + n, "Extra Show " + n, LiveFixture.now - 10 * LiveFixture.MIN, LiveFixture.now + 50 * LiveFixture.MIN);
        }
        openLive();
        choose(0, R.string.str_cloud_catchup);
        RecyclerView list = live.findViewById(R.id.recycler_channels);
        // Down to the end: the rows' lookups finish on the worker, their results wait on the main thread.
        list.scrollBy(0, 100000);
        CountDownLatch reached = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Occupies the background worker so lookups started by scrolling back queue behind it;
        // reached confirms it is running before the test scrolls.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                reached.countDown();
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return null;
            }
        }.execute();
        try {
            assertTrue(reached.await(20, TimeUnit.SECONDS));
            // Back to the top while the worker is busy: the rows' holders now show the first channels.
            list.scrollBy(0, -100000);
            // Idling runs the results posted by the earlier lookups; these must not write their
            // shows into the recycled holders that are now bound to the first channels.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("News One", ((TextView) row(live, 0).findViewById(R.id.text_channel_name)).getText().toString());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView show = list.getChildAt(i).findViewById(R.id.text_show_name);
                TextView name = list.getChildAt(i).findViewById(R.id.text_channel_name);
                assertFalse(name.getText() + " shows " + show.getText(), show.getVisibility() == View.VISIBLE && show.getText().toString().startsWith("Extra Show"));
            }
        } finally {
            // Released in finally so the worker is freed even when an assertion fails.
            release.countDown();
        }
        // Once the worker runs the queued lookups, the top row shows News One's on-air programme.
        Tasks.drain();
        assertEquals("Evening News", ((TextView) row(live, 0).findViewById(R.id.text_show_name)).getText().toString());
    }
}
