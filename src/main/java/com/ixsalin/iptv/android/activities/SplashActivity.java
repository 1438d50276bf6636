/*
 * Starts a config fetch through DnsFetcher from the URL in preferences and moves on to
 * PlaylistLoginActivity when the fetch reports success or error. The raw body is kept first, then
 * saved as the remote config only when Gson parses it into a non-null RemoteConfigModel.
 */
package com.ixsalin.iptv.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.utils.PrefManager;
import com.skull.island.player.R;

import java.io.InputStream;
import java.util.HashMap;

import io.nn.lpop.ApiCallback;
import io.nn.lpop.ApiRequest;
import io.nn.lpop.DnsFetcher;

/** The launcher and restart target: shows the logo, fetches the remote config, then opens the playlists screen. */
public class SplashActivity extends AppCompatActivity {
    public static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Keeps the remote-config body as received, before it is decoded. */
    public static void saveConfigResponse(String rawBody, Context ctx) {
        // The ctx argument is not used; the body reaches preferences through the application
        // instance.
        MyApplication.getInstance().getPrefManager().setConfigResponse(rawBody);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        PrefManager prefs = MyApplication.getInstance().getPrefManager();
        // A failed fetch (no server, an error status, a body that does not parse) keeps the saved config.
        new DnsFetcher().fetch(this, prefs.getConfigUrl(), new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                openPlaylists();
            }

            @Override
            public void onError(String error, int code) {
                openPlaylists();
            }

            @Override
            public void onResponse(String body) {
                saveConfigResponse(body, SplashActivity.this);
                try {
                    // A body that parses to null is kept only as raw text; a malformed one throws,
                    // is caught, and leaves the saved config as it was.
                    if (new Gson().fromJson(body, RemoteConfigModel.class) != null) prefs.saveRemoteConfig(body);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStream(InputStream in) {
            }

            @Override
            public ApiRequest buildRequest() {
                return null;
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return null;
            }
        }, null);
    }

    private void openPlaylists() {
        startActivity(new Intent(this, PlaylistLoginActivity.class));
        // finish drops the splash from the back stack, so back from the playlists screen does not
        // return here.
        finish();
    }
}
