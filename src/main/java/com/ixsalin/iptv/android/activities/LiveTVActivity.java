/*
 * Runs the live TV screen of one connection over a single RecyclerView: mode 0 shows the channel
 * list, mode 1 the catch-up channels, mode 2 one channel's started programmes, and a full-screen
 * fragment can be laid over the list. Channels and catch-up data are read from AppDatabase in a
 * BackgroundTask and put into adapters only in onPostExecute. onBackPressed steps back through
 * these states one at a time. Focus and favourite events arrive over EventBus while the screen is
 * started, and the two channel adapters call back through the listener methods at the end.
 */
package com.ixsalin.iptv.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.LiveFullScreenFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.EPGModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.ixsalin.iptv.android.models.XstreamUserInfoModel;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.skull.island.player.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.CatchupChannelAdapter;
import io.nn.lpop.ChannelPlayEvent;
import io.nn.lpop.ClassicChannelAdapter2;
import io.nn.lpop.ClassicChannelAdapter3;
import io.nn.lpop.DateFormats;
import io.nn.lpop.FavouriteChangedEvent;
import io.nn.lpop.PopupListAdapter;
import io.nn.lpop.RecordingHelper;

/** Live TV: the connection's live channels, the full-screen page of the chosen one, and the catch-up mode. */
public class LiveTVActivity extends AppCompatActivity implements ClassicChannelAdapter2.ChannelListener, ClassicChannelAdapter3.ChannelActionListener {
    /**
     * Set by LiveTVActivity247.showTab before it starts this screen; read once the channel list
     * has loaded and cleared when catch-up opens, so it applies to one launch.
     */
    public static boolean catchupRequested;
    public ConnectionInfoModel connectionInfo;
    public Fragment currentFragment;
    public TextView titleText;
    public TextView infoText;
    public RecyclerView recyclerView;
    /**
     * Replaced by the loaded list; until then it is empty and channelAdapter is null, which is why
     * several callers check for null.
     */
    public List<BaseModel> channels = new ArrayList<>();
    public ClassicChannelAdapter2 channelAdapter;
    /** 0 the channels, 1 the catch-up channels, 2 one channel's programmes. */
    public int mode;

    public static boolean isLiveTVModel(BaseModel m) {
        return m instanceof LiveChannelWithEpgModel;
    }

    /**
     * A with-EPG row is unwrapped; any other BaseModel is cast directly and must be a
     * LiveChannelModel, or the cast throws.
     */
    public static LiveChannelModel channelOf(BaseModel m) {
        return isLiveTVModel(m) ? ((LiveChannelWithEpgModel) m).getLiveTVModel() : (LiveChannelModel) m;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved state: the lists are read again, so a restored full-screen page would find none.
        super.onCreate(null);
        setContentView(R.layout.activity_live_tv);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        titleText = findViewById(R.id.txt_title);
        infoText = findViewById(R.id.txt_info);
        recyclerView = findViewById(R.id.recycler_channels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... params) {
                // Runs off the main thread; the list is keyed by the connection's uid.
                return AppDatabase.getInstance(LiveTVActivity.this).getLiveChannels(connectionInfo.getUid());
            }

            @Override
            public void onPostExecute(List<BaseModel> result) {
                super.onPostExecute(result);
                channels = result;
                // The adapter is given this same list object, so changes made to channels reach it
                // once it is notified.
                channelAdapter = new ClassicChannelAdapter2(LiveTVActivity.this, channels, null, true, LiveTVActivity.this, connectionInfo);
                showChannels();
                // Catch-up opens only after the plain adapter exists, so going back from it lands
                // on a ready channel list.
                if (catchupRequested) openCatchupMode(1);
            }
        }.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events sent while stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Null before the list has loaded, hence the check.
        if (channelAdapter != null) channelAdapter.dismissPopup();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back order: the full-screen page closes first, then programmes return to the catch-up
        // list, the catch-up list returns to the channels, and only from mode 0 does the activity
        // close.
        if (isFullScreenVisible()) exitFullScreen();
        else if (mode == 2) openCatchupMode(1);
        else if (mode == 1) showChannels();
        else super.onBackPressed();
    }

    public void showChannels() {
        mode = 0;
        titleText.setText(R.string.str_dashboard_live_tv);
        // Reuses the one adapter built on load, so returning from catch-up shows the channel list
        // without reading it again.
        recyclerView.setAdapter(channelAdapter);
    }

    /** Plays with the chosen player; null means the default one. */
    public void play(LiveChannelModel channel, String player) {
        VideoPlayerActivity.playChannel(this, connectionInfo, channel, "live", player);
    }

    /** Opens the full-screen page of the channel at that position; the page plays it. The list under it is hidden and takes no focus. */
    public void openFullScreen(int position) {
        // INVISIBLE keeps the list laid out, so its positions are unchanged when exitFullScreen
        // shows it again.
        recyclerView.setVisibility(View.INVISIBLE);
        currentFragment = LiveFullScreenFragment.newInstance(position);
        // replace swaps out any page already in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fullscreen, currentFragment).commit();
    }

    public boolean isFullScreenVisible() {
        // currentFragment is the only record of the page: set in openFullScreen, cleared in
        // exitFullScreen.
        return currentFragment != null;
    }

    public void exitFullScreen() {
        // Does nothing when no page is open, so openCatchupMode can call it in any state.
        if (currentFragment == null) return;
        recyclerView.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
        currentFragment = null;
    }

    /** Tab 1, the only one: the live channels with their programmes, for catch-up. */
    public void openCatchupMode(int tab) {
        // Cleared first so a later load of the channel list does not reopen catch-up; the tab
        // argument is not read.
        catchupRequested = false;
        exitFullScreen();
        new BackgroundTask<Void, List<LiveChannelWithEpgModel>>() {
            @Override
            public List<LiveChannelWithEpgModel> doInBackground(Void... params) {
                return AppDatabase.getInstance(LiveTVActivity.this).getLiveChannelsWithEpg(connectionInfo.getUid());
            }

            @Override
            public void onPostExecute(List<LiveChannelWithEpgModel> result) {
                super.onPostExecute(result);
                mode = 1;
                titleText.setText(R.string.str_cloud_catchup);
                // The click callback captures this result list, so a position indexes the list
                // that was shown.
                recyclerView.setAdapter(new CatchupChannelAdapter(LiveTVActivity.this, result, (holder, position) -> showProgrammes(result.get(position))));
            }
        }.execute();
    }

    /** The channel's programmes that have started, as "start time  title"; a click plays one from its start. */
    public void showProgrammes(LiveChannelWithEpgModel channel) {
        mode = 2;
        titleText.setText(channel.getLiveTVModel().getName());
        // Start times are shown in the zone chosen in preferences, not the device zone.
        SimpleDateFormat format = DateFormats.getTimeFormat(this);
        format.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZoneId()));
        List<EPGModel> started = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (EPGModel programme : channel.getEpg_list()) {
            // Only programmes starting at or before now are listed: one starting at 20:00 is left
            // out at 19:59 and included from 20:00. started and labels grow together, so a label's
            // position is its programme's index.
            if (programme.getStart_time() <= System.currentTimeMillis()) {
                started.add(programme);
                labels.add(format.format(programme.getStart_time()) + "  " + programme.getProgramme_title());
            }
        }
        recyclerView.setAdapter(new PopupListAdapter(this, labels, (holder, position) -> playProgramme(channel.getLiveTVModel(), started.get(position))));
    }

    /**
     * The server's time-shift URL for the programme, built as the adapters' playCatchup builds it (which
     * only plays the programme on air), played with the default player.
     */
    public void playProgramme(LiveChannelModel channel, EPGModel programme) {
        new BackgroundTask<Void, XstreamUserInfoModel>() {
            @Override
            public XstreamUserInfoModel doInBackground(Void... params) {
                // Reads the parent profile's user info when the remote config calls for it,
                // otherwise this connection's own.
                boolean parent = RecordingHelper.usesParentProfile(MyApplication.getRemoteConfig());
                return AppDatabase.getInstance(LiveTVActivity.this).getXstreamUserInfo(parent ? connectionInfo.getParent_profile_id() : connectionInfo.getUid());
            }

            @Override
            public void onPostExecute(XstreamUserInfoModel userInfo) {
                super.onPostExecute(userInfo);
                // Without user info a null timezone is passed to formatTime.
                String start = UtilMethods.formatTime(programme.getStart_time(), userInfo == null ? null : userInfo.getTimezone());
                // Whole minutes, truncated: a programme from 20:00 to 21:30 spans 5,400,000 ms,
                // and 5,400,000 / 60,000 = 90.
                long duration = (programme.getEnd_time() - programme.getStart_time()) / (60 * 1000);
                String url = connectionInfo.getDomain_url() + "/streaming/timeshift.php?username=" + connectionInfo.getUsername()
                        + "&password=" + connectionInfo.getPassword() + "&stream=" + channel.getStream_id() + "&start=" + start + "&duration=" + duration;
                // The programme title is passed as the name to play under.
                VideoPlayerActivity.play(LiveTVActivity.this, MyApplication.getInstance().getPrefManager().getDefaultPlayer(), programme.getProgramme_title(), url);
            }
        }.execute();
    }

    /** A focused row: its number and name in the header. */
    @Subscribe
    public void onChannelFocused(ChannelPlayEvent event) {
        // The event carries the focused channel.
        infoText.setText(event.channel.getNum() + "  " + event.channel.getName());
    }

    @Subscribe
    public void onFavouritesChanged(FavouriteChangedEvent event) {
        // A full redraw, since the event names no row; skipped before the list has loaded.
        if (channelAdapter != null) channelAdapter.notifyDataSetChanged();
    }

    // Listener of both the list (ClassicChannelAdapter2) and the full-screen strip (ClassicChannelAdapter3),
    // which share the channel list, so positions agree.

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, LiveChannelModel channel, int pos) {
        // Both adapters report positions in the shared list, so a click in either opens the page
        // at that index.
        openFullScreen(pos);
    }

    @Override
    public void onPopupAction(RecyclerView.ViewHolder holder, LiveChannelModel channel, int pos, String actionName, boolean inbuiltPlayer) {
        // The action name is passed as the player name.
        play(channel, actionName);
    }

    @Override
    public void onPopupItemClick(RecyclerView.ViewHolder holder, LiveChannelModel channel, int pos, String playerName, boolean isPlayerClicked) {
        play(channel, playerName);
    }

    @Override
    public void onFavouriteChanged(int pos) {
        // Redraws only the row whose favourite flag changed.
        channelAdapter.notifyItemChanged(pos);
    }

    @Override
    public void onFavouriteUpdated(int pos) {
        channelAdapter.notifyItemChanged(pos);
    }

    /** The row stays: this list holds every channel. */
    @Override
    public void onFavouriteRemoved(int pos) {
    }

    @Override
    public void onRecentRemoved(int pos) {
        // channels is the adapter's own list, so this removes the row there too; the full redraw
        // shifts the rows after it up.
        channels.remove(pos);
        channelAdapter.notifyDataSetChanged();
    }
}
