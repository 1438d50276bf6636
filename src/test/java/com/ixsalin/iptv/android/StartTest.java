/*
 * Starts SplashActivity from the launcher intent against a local StubServer that serves the app
 * config. The test checks that the splash finishes into PlaylistLoginActivity and that the served
 * values reach the remote config. With the server returning an error, a second launch must keep
 * the config saved by the first.
 */
package com.ixsalin.iptv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixsalin.iptv.android.activities.PlaylistLoginActivity;
import com.ixsalin.iptv.android.activities.SplashActivity;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.skull.island.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static void launchOpensThePlaylists() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash finishes only after its network work, so this drains repeatedly and fails
        // after 20 seconds.
        Tasks.until(splash::isFinishing);
        assertEquals(PlaylistLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchFetchesTheRemoteConfigThenOpensThePlaylists() throws Exception {
        // Port 0 lets the server take any free port, and url() builds the stub's addresses on that
        // port.
        StubServer server = new StubServer(0);
        server.setConfig("recording", "true");
        server.setConfig("cloudTimeShift", true);
        server.start();
        try {
            // commit() writes synchronously, so the splash reads the stub's config URL as soon as
            // it starts.
            MyApplication.getInstance().getPrefManager().prefs.edit().putString("config_url", server.url(StubServer.APP_CONFIG)).commit();
            launchOpensThePlaylists();
            RemoteConfigModel config = MyApplication.getRemoteConfig();
            assertEquals("true", config.getRecording());
            assertTrue(config.isCloudTimeShift());
            assertEquals(1, config.getEnc_level());
            assertEquals(server.url(StubServer.CONFIG), config.getMain_config_url());
            assertEquals(server.url(StubServer.CLOUD), config.getCloud_recent_fav_url());

            server.setDown(true); // an error status keeps the saved config
            launchOpensThePlaylists();
            assertEquals(server.url(StubServer.CLOUD), MyApplication.getRemoteConfig().getCloud_recent_fav_url());
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
