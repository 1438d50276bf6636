package com.ixsalin.iptv.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.cat247.LiveFullScreenFragment247;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannel247WithEpgModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.skull.island.player.R;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.ClassicChannelAdapter;

/** The connection's 24/7 channels and the full-screen page of the chosen one. */
public class LiveTVActivity247 extends AppCompatActivity implements ClassicChannelAdapter.ChannelClickListener {
    /**
     * showTab hands this flag on to LiveTVActivity and then clears it here.
     */
    public static boolean catchupRequested;
    public ConnectionInfoModel connectionInfo;
    public Fragment currentFragment;
    public RecyclerView recyclerView;
    public List<BaseModel> channels = new ArrayList<>();
    public ClassicChannelAdapter channelAdapter;

    public static boolean isEpgModel(BaseModel m) {
        return m instanceof LiveChannel247WithEpgModel;
    }

    public static LiveChannelModel247 channelOf(BaseModel m) {
        // Any model that is not a LiveChannel247WithEpgModel must be a LiveChannelModel247, or the
        // cast throws ClassCastException.
        return isEpgModel(m) ? ((LiveChannel247WithEpgModel) m).getLiveTVModel() : (LiveChannelModel247) m;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved state: the list is read again, so a restored full-screen page would find none.
        super.onCreate(null);
        setContentView(R.layout.activity_live_tv);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.str_dashboard_247_channel);
        recyclerView = findViewById(R.id.recycler_channels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... params) {
                return AppDatabase.getInstance(LiveTVActivity247.this).getLiveChannels247(connectionInfo.getUid());
            }

            @Override
            public void onPostExecute(List<BaseModel> result) {
                super.onPostExecute(result);
                channels = result;
                channelAdapter = new ClassicChannelAdapter(LiveTVActivity247.this, channels, null, true, LiveTVActivity247.this, connectionInfo);
                // The adapter exists only from here on, which is why onDestroy checks it for null.
                recyclerView.setAdapter(channelAdapter);
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        if (channelAdapter != null) channelAdapter.dismissPopup();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen page and shows the list again; only with no page open
        // does it leave.
        if (currentFragment != null) {
            recyclerView.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            currentFragment = null;
        } else {
            super.onBackPressed();
        }
    }

    /** Tab 1 is catch-up: the Live TV screen in its catch-up mode (24/7 channels have no catch-up list of their own). */
    public void showTab(int index) {
        // Any tab other than 1 is ignored.
        if (index != 1) return;
        // Copied before starting: LiveTVActivity reads its own flag only once its channels have
        // loaded.
        LiveTVActivity.catchupRequested = catchupRequested;
        catchupRequested = false;
        startActivity(new Intent(this, LiveTVActivity.class).putExtra("connectionInfoModel", connectionInfo));
    }

    /** Plays with the chosen player; null means the default one. */
    public void play(LiveChannelModel247 channel, String player) {
        // "247" tells the player this is a 24/7 channel, unlike "live" on the Live TV screen.
        VideoPlayerActivity.playChannel(this, connectionInfo, channel, "247", player);
    }

    /** Listener of both the list and the full-screen page's list, which share the channel list. The list under the page is hidden and takes no focus. */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, LiveChannelModel247 data, int position) {
        recyclerView.setVisibility(View.INVISIBLE);
        // The position indexes the channel list that the page shares.
        currentFragment = LiveFullScreenFragment247.newInstance(position);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fullscreen, currentFragment).commit();
    }

    @Override
    public void onPopupOptionSelected(RecyclerView.ViewHolder holder, LiveChannelModel247 model, int position, String clickedItem, boolean fromExternal) {
        play(model, clickedItem);
    }

    /** After a favourite or recent change the row is drawn again. */
    @Override
    public void onPositionChanged(int position) {
        channelAdapter.notifyItemChanged(position);
    }
}
