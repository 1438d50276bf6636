package com.ixsalin.iptv.android.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;

public class MovieSeriesActivity extends AppCompatActivity {
    public ConnectionInfoModel connectionInfo;
    public String passcode;
}
