/*
 * Looks up the reminder's channel by connection uid and stream id, hands it to the player, then
 * finishes at once, so it shows no screen of its own.
 */
package com.ixsalin.iptv.android.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.skull.island.player.R;

/** Plays the channel of a running reminder ("currentPlayingChannel") with the default live player. */
public class RemainderTVActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionInfoModel conn = getIntent().getParcelableExtra("connectionInfoModel");
        LiveChannelModelforsc reminder = getIntent().getParcelableExtra("currentPlayingChannel");
        // Both extras must be present; the reminder supplies only a stream id, and the full
        // channel comes from the database.
        LiveChannelModel channel = AppDatabase.getInstance(this).findLiveChannel(conn.getUid(), reminder.getStream_id());
        if (channel != null) {
            VideoPlayerActivity.playChannel(this, conn, channel, "live", null);
        } else {
            Toast.makeText(this, R.string.reminder_channel_not_found, Toast.LENGTH_SHORT).show();
        }
        // Finishes in either case, leaving only the player or the toast.
        finish();
    }
}
