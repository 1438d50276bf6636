/*
 * Exercises the playlist login screen under Robolectric against a stub portal server. It covers
 * the order of field checks, a good login that stores the connection and user info, the refusals,
 * DNS refresh and the default-profile option. Before each test the server gets one account whose
 * expiry is ahead and one whose expiry has passed, and a remote config pointing its config and
 * online-add URLs at the server is saved. Tests open the screen, fill the fragment's inputs and
 * press login, then wait for a toast or a field error, because the request finishes on a
 * background worker.
 */
package com.ixsalin.iptv.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.Rows;
import com.ixsalin.iptv.android.Tasks;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.PlaylistLoginActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.logins.LoginPortal1StreamFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.XstreamUserInfoModel;
import com.skull.island.player.R;
import com.skull.island.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import io.nn.lpop.BackgroundTask;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;
    private PlaylistLoginActivity screen;
    private LoginPortal1StreamFragment login;
    private AppDatabase db;

    @Before
    public void start() throws Exception {
        server = new StubServer(0);
        server.start();
        // This account's expiry lies ahead, so its login succeeds; the next account's has passed,
        // so it is refused as inactive.
        server.addAccount("alice", "secret", "2030-01-01T00:00:00.000000Z");
        server.addAccount("bob", "secret", "2020-01-01T00:00:00.000000Z");
        RemoteConfigModel config = new RemoteConfigModel();
        config.main_config_url = server.url(StubServer.CONFIG);
        config.enc_level = 2;
        config.online_add_xstream_url = server.url(StubServer.ONLINE_ADD);
        saveConfig(config);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void saveConfig(RemoteConfigModel config) {
        MyApplication.getInstance().getPrefManager().saveRemoteConfig(new Gson().toJson(config));
    }

    private void open() {
        // The login fragment is looked up in login_container, and the database is taken with the
        // screen as context.
        screen = Robolectric.buildActivity(PlaylistLoginActivity.class).setup().get();
        login = (LoginPortal1StreamFragment) screen.getSupportFragmentManager().findFragmentById(R.id.login_container);
        db = AppDatabase.getInstance(screen);
    }

    private void fill(String name, String user, String password, String url) {
        login.nameInput.setText(name);
        login.usernameInput.setText(user);
        login.passwordInput.setText(password);
        login.urlInput.setText(url);
    }

    /**
     * Toasts are reset first so the wait cannot end on an older one; the wait ends on the first
     * toast or name error, which covers success and refusal alike.
     */
    private void loginWith(String name, String user, String password) {
        ShadowToast.reset();
        fill(name, user, password, server.url(""));
        login.loginButton.performClick();
        Tasks.until(() -> ShadowToast.getLatestToast() != null || login.nameInput.getError() != null);
    }

    @Test
    public void theAppStartsOnTheLoginForm() {
        open();
        assertEquals(View.VISIBLE, screen.loginContainer.getVisibility());
        assertEquals("One Stream API", login.headerTitle.getText().toString());
        assertEquals(View.GONE, login.defaultProfileLayout.getVisibility());
    }

    @Test
    public void eachFieldIsCheckedInItsOrder() {
        open();
        String[][] cases = {
                {"", "alice", "secret", "http://a:1", "Please enter a playlist name"},
                {"Home", "", "secret", "http://a:1", "Please enter the username"},
                {"Home", "al ice", "secret", "http://a:1", "The username must not contain spaces"},
                {"Home", "alice", "se cret", "http://a:1", "The password must not contain spaces"},
                {"Home", "alice", "", "http://a:1", "Please enter the password"},
                {"Home", "alice", "secret", "http://a b", "Please enter a valid URL"},
                {"Home", "alice", "secret", "", "Please enter a valid URL"},
                {"Home", "alice", "secret", "ftp.example", "The URL must start with http:// or https://"},
                {"Home", "alice", "secret", "httpexample", "Please enter a valid URL"},
        };
        // fields[i] is the input expected to carry the error for cases[i], so the table fixes the
        // check order: name, username empty then spaces, password spaces before empty, then the
        // URL checks.
        EditText[] fields = {login.nameInput, login.usernameInput, login.usernameInput, login.passwordInput, login.passwordInput, login.urlInput, login.urlInput, login.urlInput, login.urlInput};
        for (int i = 0; i < cases.length; i++) {
            // Errors are cleared each round so a leftover error cannot satisfy the next assertion.
            for (EditText field : fields) field.setError(null);
            fill(cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            login.loginButton.performClick();
            assertEquals(cases[i][4], String.valueOf(fields[i].getError()));
        }
        Tasks.drain();
        // None of the rejected forms stored a connection.
        assertTrue(db.getAllConnections().isEmpty());
    }

    @Test
    public void aGoodLoginStoresThePlaylistAndListsIt() {
        open();
        loginWith("Home", "alice", "secret");
        assertEquals("Playlist added successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.playlistsLayout.getVisibility());
        Tasks.drain();
        ListView list = screen.playlistList;
        // The new playlist is listed by its name.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Home", list.getAdapter().getItem(0));

        ConnectionInfoModel saved = db.getAllConnections().get(0);
        assertEquals(server.url(""), saved.getDomain_url());
        assertEquals("onestream", saved.getType());
        // The stored token is the first one the server issued.
        assertEquals(server.tokens().get(0), saved.oneStreamToken);
        assertEquals(1893456000L, saved.getExpire_date()); // 2030-01-01T00:00:00Z in seconds
        XstreamUserInfoModel info = db.getXstreamUserInfo(saved.getUid());
        assertEquals("alice", info.user_name);
        // The user info keeps the same expiry in seconds, stored as text.
        assertEquals("1893456000", info.expiry_date);
        assertEquals("OneStream", MyApplication.getInstance().getPrefManager().getLoginType());

        // choosing the playlist opens its dashboard
        shadowOf(list).performItemClick(0);
        Intent dashboard = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("Home", ((ConnectionInfoModel) dashboard.getParcelableExtra("connectionInfoModel")).getFriendly_name());
    }

    @Test
    public void aDuplicateNameIsRefused() {
        // A stored connection with the same name makes the form reject it; the server issues no
        // token and the connection count stays at one.
        Rows.connection("Home");
        open();
        loginWith("Home", "alice", "secret");
        assertEquals("A playlist with this name already exists", String.valueOf(login.nameInput.getError()));
        assertEquals(1, db.getAllConnections().size());
        assertTrue(server.tokens().isEmpty());
    }

    @Test
    public void aWrongPasswordOrAnExpiredAccountStoresNothing() {
        open();
        // A wrong password gives the generic error toast and the expired account its own message;
        // neither stores a connection, and the form stays shown.
        loginWith("Home", "alice", "wrong");
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        loginWith("Home", "bob", "secret");
        assertEquals("This account is no longer active", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAllConnections().isEmpty());
        assertEquals(View.VISIBLE, screen.loginContainer.getVisibility());
    }

    @Test
    public void aSiteThatIsNotAPortalStoresNothing() throws Exception {
        // A plain HTTP server on a free port answers every path with an ordinary HTML page.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            byte[] page = "<html>Welcome</html>".getBytes();
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        site.start();
        try {
            open();
            fill("Home", "alice", "secret", "http://127.0.0.1:" + site.getAddress().getPort());
            login.loginButton.performClick();
            // Only a toast ends this wait, since the form fields are valid.
            Tasks.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
            assertTrue(db.getAllConnections().isEmpty());
            assertEquals(View.VISIBLE, screen.loginContainer.getVisibility());
        } finally {
            site.stop(0);
        }
    }

    @Test
    public void theOnlineAccountReceivesTheNewPlaylist() {
        // A saved online user makes the login also post the playlist, with its credentials, to the
        // online-add URL.
        MyApplication.getInstance().getPrefManager().prefs.edit().putString("online_user", "{\"userId\":\"u42\"}").commit();
        open();
        loginWith("Home", "alice", "secret");
        Tasks.until(() -> !server.onlinePlaylists().isEmpty());
        Map<String, String> form = server.onlinePlaylists().get(0);
        assertEquals("u42", form.get("userid"));
        assertEquals(server.url(""), form.get("url"));
        assertEquals("Home", form.get("name"));
        assertEquals("secret", form.get("pwd"));
        assertEquals("alice", form.get("username"));
        // The playlists view still appears after the extra post.
        Tasks.until(() -> screen.playlistsLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void refreshDnsReplacesTheSavedListOrSaysWhatWentWrong() {
        // The server serves two DNS entries of three fields each, the first being the URL.
        server.setDns(Arrays.asList(new String[]{"http://dns-one", "One", "1"}, new String[]{"http://dns-two", "Two", "2"}));
        server.setEncLevel(2);
        open();
        View refresh = screen.findViewById(R.id.btnRefreshDns);
        refresh.performClick();
        // The button stays unclickable while the refresh runs and becomes clickable again when it
        // ends, which the test uses as its wait.
        assertFalse(refresh.isClickable());
        Tasks.until(refresh::isClickable);
        assertEquals("DNS Refreshed Successfully", ShadowToast.getTextOfLatestToast());
        List<?> dns = MyApplication.getRemoteConfig().app_dns;
        assertEquals(2, dns.size());
        assertEquals("http://dns-two", MyApplication.getRemoteConfig().app_dns.get(1).getUrl());
        String raw = MyApplication.getInstance().getPrefManager().prefs.getString("config_response", null);
        // The raw config response is stored base64-encoded twice; decoding both layers reveals the
        // first DNS URL.
        assertTrue(new String(Base64.decode(Base64.decode(raw, Base64.DEFAULT), Base64.DEFAULT)).contains("dns-one"));

        // With the server down, the refresh reports an error and keeps the two entries from
        // before.
        server.setDown(true);
        refresh.performClick();
        Tasks.until(refresh::isClickable);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MyApplication.getRemoteConfig().app_dns.size());
    }

    @Test
    public void leavingDuringADnsRefreshStillKeepsTheFetchedConfig() throws Exception {
        ActivityController<PlaylistLoginActivity> controller = Robolectric.buildActivity(PlaylistLoginActivity.class).setup();
        CountDownLatch left = new CountDownLatch(1);
        new BackgroundTask<Void, Void>() { // holds the worker until the screen is gone
            @Override
            public Void doInBackground(Void... params) {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return null;
            }
        }.execute();
        // The refresh queues behind the held task, and the screen is destroyed before that task is
        // released.
        controller.get().findViewById(R.id.btnRefreshDns).performClick();
        controller.pause().stop().destroy();
        left.countDown();
        // After release the request still reaches the server, and its response is saved although
        // the screen is gone.
        Tasks.until(() -> !server.received(StubServer.CONFIG).isEmpty());
        Tasks.drain();
        assertTrue(MyApplication.getInstance().getPrefManager().prefs.contains("config_response"));
    }

    @Test
    public void theDefaultProfileTickSetsTheOtherPlaylistsOffline() {
        ConnectionInfoModel old = Rows.connection("Old");
        db = AppDatabase.getInstance(MyApplication.getInstance());
        // The older connection is marked online first so the test can see it switched off.
        db.updateOnlineStatus(old, true);
        RemoteConfigModel config = MyApplication.getRemoteConfig();
        config.multi_profile_auto_login = "true";
        saveConfig(config);
        open();
        assertEquals(View.VISIBLE, login.defaultProfileLayout.getVisibility());
        // Tapping the remember text selects the form, which marks the new playlist as the default
        // profile.
        login.rememberText.performClick();
        assertTrue(login.formLayout.isSelected());
        loginWith("Home", "alice", "secret");
        List<ConnectionInfoModel> all = db.getAllConnections();
        // After login the old playlist is offline, the new one (listed second) is the default
        // login profile, and no provider is stored.
        assertFalse(all.get(0).isOnline());
        assertTrue(all.get(1).isIs_default_login_profile());
        assertNull(MyApplication.getInstance().getPrefManager().getProvider());
    }
}
