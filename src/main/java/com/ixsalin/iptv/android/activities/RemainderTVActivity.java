package com.ixsalin.iptv.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.skull.island.player.R;

import io.nn.lpop.RecordingHelper;

/** Plays the channel of a running reminder ("currentPlayingChannel") with the default live player. */
public class RemainderTVActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionInfoModel conn = getIntent().getParcelableExtra("connectionInfoModel");
        LiveChannelModelforsc reminder = getIntent().getParcelableExtra("currentPlayingChannel");
        String[] args = {String.valueOf(conn.getUid()), reminder.getStream_id()};
        try (Cursor channel = AppDatabase.getInstance(this).getReadableDatabase()
                .rawQuery("SELECT name, stream_id FROM channels WHERE connection_id = ? AND stream_id = ?", args)) {
            if (channel.moveToFirst()) {
                String url = RecordingHelper.buildStreamUrl(this, conn, "live", channel.getString(1), "m3u8", null, null);
                VideoPlayerActivity.play(this, MyApplication.getInstance().getPrefManager().getDefaultPlayer(), channel.getString(0), url);
            } else {
                Toast.makeText(this, R.string.reminder_channel_not_found, Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
