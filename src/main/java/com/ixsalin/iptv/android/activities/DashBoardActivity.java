/*
 * Shows the hub of one connection, which arrives as the "connectionInfoModel" parcel extra and is
 * passed on unchanged to every activity it opens. Each button either starts an activity through
 * open, adding a "media_type" extra where that screen needs one, or shows a dialog fragment for
 * categories or menus. The home-menu line follows BrowserViewModel: onCreate subscribes to its
 * menu LiveData before asking it to refresh, and each list it emits redraws the text.
 */
package com.ixsalin.iptv.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.fragments.l19.CategoryAddFragment;
import com.ixsalin.iptv.android.fragments.l19.MenuAddRemoveFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.MenuModel;
import com.skull.island.player.R;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.BrowserViewModel;
import io.nn.lpop.MediaType;
import io.nn.lpop.ViewModelFactory;

/** The hub of one connection: one entry per screen, and the home menus it shows. */
public class DashBoardActivity extends AppCompatActivity {
    public ConnectionInfoModel connectionInfo;
    public BrowserViewModel browserViewModel;
    public TextView menusText;

    /** True when the recording folder is on a USB-OTG drive (a SAF name, not a "/" path). */
    public static boolean isOtgPathSelected() {
        // A path such as "/storage/emulated/0/Rec" is local storage; anything not starting with
        // "/" counts as OTG. The saved path must be non-null, since startsWith is called on it.
        return !MyApplication.getInstance().getPrefManager().getRecordPath().startsWith("/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // The extra is required, because the title is read from it straight away.
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        ((TextView) findViewById(R.id.txt_dashboard_title)).setText(connectionInfo.getFriendly_name());
        menusText = findViewById(R.id.txt_menus);
        findViewById(R.id.btn_live_tv).setOnClickListener(v -> open(LiveTVActivity.class, null));
        findViewById(R.id.btn_247).setOnClickListener(v -> open(LiveTVActivity247.class, null));
        findViewById(R.id.btn_movies).setOnClickListener(v -> open(MovieSeriesActivity.class, "movie"));
        findViewById(R.id.btn_series).setOnClickListener(v -> open(MovieSeriesActivity.class, "series"));
        findViewById(R.id.btn_search).setOnClickListener(v -> open(UniversalSearchHistoryLiveActivity.class, "universal_search"));
        findViewById(R.id.btn_favourites).setOnClickListener(v -> open(UniversalSearchHistoryLiveActivity.class, "universal_favourite"));
        findViewById(R.id.btn_recents).setOnClickListener(v -> open(UniversalSearchHistoryLiveActivity.class, "universal_history"));
        findViewById(R.id.btn_reminders).setOnClickListener(v -> open(RecordingActivity.class, null));
        // Opens the category editor for live channels (MediaType.CHANNEL) of this connection,
        // keyed by its uid.
        findViewById(R.id.btn_categories).setOnClickListener(v ->
                new CategoryAddFragment(connectionInfo.getUid(), MediaType.CHANNEL, connectionInfo).show(getSupportFragmentManager(), "categories"));
        findViewById(R.id.btn_menus).setOnClickListener(v ->
                MenuAddRemoveFragment.Companion.newInstance(null, null).show(getSupportFragmentManager(), "menus"));

        // The ViewModel is scoped to this activity, so it outlives a configuration change.
        browserViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(this)).get(BrowserViewModel.class);
        // Observing before refreshMenuList means the refreshed list reaches showMenus.
        browserViewModel.getMenuList().observe(this, this::showMenus);
        browserViewModel.refreshMenuList();
    }

    /** The home menus that are shown, in their order. */
    private void showMenus(List<MenuModel> menus) {
        List<String> names = new ArrayList<>();
        for (MenuModel menu : menus) {
            // Hidden menus are skipped and the order is kept: visible A, hidden B, visible C shows
            // "A  |  C"; a list where every menu is hidden clears the text.
            if (menu.isVisible()) names.add(menu.getName());
        }
        menusText.setText(String.join("  |  ", names));
    }

    private void open(Class<?> screen, String mediaType) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("connectionInfoModel", connectionInfo);
        // A null media type leaves the extra unset, so the target sees no "media_type" at all.
        if (mediaType != null) intent.putExtra("media_type", mediaType);
        startActivity(intent);
    }
}
