package com.ixsalin.iptv.android.activities;

import androidx.appcompat.app.AppCompatActivity;

public class RemainderTVActivity extends AppCompatActivity {
}
