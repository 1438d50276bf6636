package com.ixsalin.iptv.android.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ChannelModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.PlayerModel;
import com.skull.island.player.R;

import io.nn.lpop.RecordingHelper;

/** The built-in player: the framework's VideoView on the "player_model" URL. */
public class VideoPlayerActivity extends AppCompatActivity {
    public VideoView videoView;
    public PlayerModel playerModel;

    /** Plays with the chosen player: a package name opens that app, a built-in label this screen. */
    public static void play(Context context, String player, String name, String url) {
        // A player value containing a dot is taken as an app package name and handed to
        // RecordingHelper. A null or dotless value falls through to this screen, with the value
        // kept in the model's "what".
        if (player != null && player.contains(".")) {
            RecordingHelper.openInExternalPlayer(context, player, url);
            return;
        }
        PlayerModel model = new PlayerModel();
        model.setMedia_name(name);
        model.setMedia_url(url);
        model.setWhat(player);
        // The model travels as a Serializable extra under "player_model", the key onCreate reads
        // back.
        context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("player_model", model));
    }

    /** Plays a live or 24/7 channel ("live" or "247") with the chosen player (null: the default one) and puts it in the recent list. */
    public static void playChannel(Context context, ConnectionInfoModel connection, ChannelModel channel, String kind, String player) {
        // The channel's stream id and both of its links go to RecordingHelper, which builds the
        // URL to play.
        String url = RecordingHelper.buildStreamUrl(context, connection, kind, channel.getStream_id(), "m3u8", channel.getLinkTS(), channel.getLinkM3u8());
        // The history kind "247" is stored as "24_7", the spelling getHistory, removeRecent and
        // removeFromRecent match. Other kinds are stored as given.
        AppDatabase.getInstance(context).addHistory(connection.getUid(), kind.equals("247") ? "24_7" : kind, channel.getStream_id());
        play(context, player != null ? player : MyApplication.getInstance().getPrefManager().getDefaultPlayer(), channel.getName(), url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoView = findViewById(R.id.video_view);
        // Precondition: the activity is started through play(), which always puts this extra.
        // Without it playerModel is null.
        playerModel = (PlayerModel) getIntent().getSerializableExtra("player_model");
        ((TextView) findViewById(R.id.txt_media_name)).setText(playerModel.getMedia_name());
        videoView.setVideoURI(Uri.parse(playerModel.getMedia_url()));
        videoView.start();
    }
}
