package com.ixsalin.iptv.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.MyApplication;
import com.skull.island.player.R;

/** The launcher and restart target: shows the logo, then opens the playlists screen. */
public class SplashActivity extends AppCompatActivity {
    public static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Keeps the remote-config body as received, before it is decoded. */
    public static void saveConfigResponse(String rawBody, Context ctx) {
        MyApplication.getInstance().getPrefManager().setConfigResponse(rawBody);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(this, PlaylistLoginActivity.class));
            finish();
        }, 1000);
    }
}
