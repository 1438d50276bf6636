package com.ixsalin.iptv.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.fragments.MovieSeriesListFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;

/** The movie or series grid of one connection ("media_type" "movie" or "series"). */
public class MovieSeriesActivity extends AppCompatActivity {
    public ConnectionInfoModel connectionInfo;
    public String passcode;
    public String mediaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        mediaType = getIntent().getStringExtra("media_type");
        passcode = MyApplication.getInstance().getPrefManager().getParentalPassword();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MovieSeriesListFragment()).commit();
        }
    }
}
