/*
 * Hosts the login fragment and a list of stored playlists on one screen, switching between them by
 * visibility in setCurrentTab. The playlists are read from AppDatabase in a BackgroundTask each
 * time their tab is shown, and a tap opens the dashboard of that connection. onlineAddData is
 * prepared once in onCreate from the remote config when an online user is signed in.
 */
package com.ixsalin.iptv.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.logins.LoginPortal1StreamFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.OnlineAddDataModel;
import com.skull.island.player.R;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.BackgroundTask;

/** The OneStream login (tab 0) and the stored playlists (tab 2). */
public class PlaylistLoginActivity extends FragmentActivity {
    public static final int TAB_LOGIN = 0;
    /**
     * There is no constant for tab 1; setCurrentTab treats every index other than 2 as the login
     * tab.
     */
    public static final int TAB_PLAYLISTS = 2;
    /** Where a new playlist is also added to the online account; null without a signed-in user. */
    public OnlineAddDataModel onlineAddData;
    public boolean showPlaylistsTab;
    public View loginContainer;
    public View playlistsLayout;
    public ListView playlistList;
    public List<ConnectionInfoModel> connections = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_login);
        // Checked once at creation, so a sign-in made later has no effect until the screen is
        // created again.
        if (MyApplication.getInstance().getPrefManager().getOnlineUser() != null) {
            onlineAddData = new OnlineAddDataModel(MyApplication.getRemoteConfig().getOnline_add_xstream_url());
        }
        loginContainer = findViewById(R.id.login_container);
        playlistsLayout = findViewById(R.id.ll_playlists);
        playlistList = findViewById(R.id.list_playlists);
        // The position indexes connections, which loadPlaylists replaces together with the
        // adapter, so the two stay aligned.
        playlistList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DashBoardActivity.class);
            intent.putExtra("connectionInfoModel", connections.get(position));
            startActivity(intent);
        });
        findViewById(R.id.btn_add_playlist).setOnClickListener(v -> setCurrentTab(TAB_LOGIN));
        // Only on first creation; after recreation the fragment manager restores the login
        // fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.login_container, LoginPortal1StreamFragment.newInstance(null, null)).commit();
        }
        // Starts on the login tab every time, recreation included.
        setCurrentTab(TAB_LOGIN);
    }

    public void setCurrentTab(int index) {
        loginContainer.setVisibility(index == TAB_PLAYLISTS ? View.GONE : View.VISIBLE);
        playlistsLayout.setVisibility(index == TAB_PLAYLISTS ? View.VISIBLE : View.GONE);
        // Reloads on each switch to this tab, so playlists added since show up.
        if (index == TAB_PLAYLISTS) loadPlaylists();
    }

    private void loadPlaylists() {
        new BackgroundTask<Void, List<ConnectionInfoModel>>() {
            @Override
            public List<ConnectionInfoModel> doInBackground(Void... params) {
                return AppDatabase.getInstance(PlaylistLoginActivity.this).getAllConnections();
            }

            @Override
            public void onPostExecute(List<ConnectionInfoModel> result) {
                super.onPostExecute(result);
                connections = result;
                List<String> names = new ArrayList<>();
                for (ConnectionInfoModel connection : result) names.add(connection.getFriendly_name());
                playlistList.setAdapter(new ArrayAdapter<>(PlaylistLoginActivity.this, R.layout.item_playlist, R.id.txt_playlist_name, names));
            }
        }.execute();
    }
}
