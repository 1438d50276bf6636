package com.ixsalin.iptv.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.fragments.MovieSeriesDetailFragment;
import com.ixsalin.iptv.android.fragments.MovieSeriesListFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;

/**
 * The movie or series grid of one connection ("media_type" "movie" or "series"), or, with the
 * extra "detail", the info of the movie or series that openSeriesList left in MyApplication's data object.
 */
public class MovieSeriesActivity extends AppCompatActivity {
    public ConnectionInfoModel connectionInfo;
    public String passcode;
    public String mediaType;
    public BaseModel detailItem;
    public String player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        mediaType = getIntent().getStringExtra("media_type");
        player = getIntent().getStringExtra("player");
        // Read once at creation; a password changed later is not seen by this screen.
        passcode = MyApplication.getInstance().getPrefManager().getParentalPassword();
        if (getIntent().getBooleanExtra("detail", false)) {
            // The slot must hold a BaseModel, or the cast throws; an empty slot leaves detailItem
            // null, so the grid is shown.
            detailItem = (BaseModel) MyApplication.getInstance().getDataobject();
        }
        // Added only on first creation; after a recreation the FragmentManager restores it, so no
        // second copy is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, detailItem != null ? new MovieSeriesDetailFragment() : new MovieSeriesListFragment()).commit();
        }
    }
}
