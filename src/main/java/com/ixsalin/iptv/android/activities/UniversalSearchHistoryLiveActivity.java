/*
 * Shows universal search results, favourites or watch history for one connection, chosen by the
 * "media_type" intent extra, split into one tab per kind of item. onCreate binds the views and
 * then reads the extras, and setupPageHeader sets up the header for the chosen mode. In search
 * mode, typed text starts a SearchTask a second later; favourites and history start one at once.
 * SearchTask loads items from AppDatabase, sorts them into the list fields, and its onPostExecute
 * calls buildTabs and then setupTabViews to fill the pager. The page listener keeps currentPage up
 * to date, and onKeyDown uses it to hand keys to the shown fragment.
 */
package com.ixsalin.iptv.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.microsoft.appcenter.analytics.Analytics;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.UniversalSearchHistoryLiveFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannel247WithEpgModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.ixsalin.iptv.android.views.PageHeaderView;
import com.ixsalin.iptv.android.views.SearchEditTextView;
import com.skull.island.player.R;

import io.nn.lpop.CastManager;
import io.nn.lpop.BaseActivity;
import io.nn.lpop.BackgroundTask;
import io.nn.lpop.SearchPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class UniversalSearchHistoryLiveActivity extends BaseActivity {
    public static final String TAG = "UniversalSearchHistoryLiveActivity";
    public PageHeaderView pageHeader;
    public ConnectionInfoModel connectionInfo;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SearchPagerAdapter pagerAdapter;
    public ProgressBar progressBar;
    public TextView noDataText;
    public LinearLayout dataLayout;
    public ArrayList<String> tabTitles;
    public String mediaType;
    public ArrayList<BaseModel> liveChannels = new ArrayList<>();
    public ArrayList<BaseModel> liveChannels247 = new ArrayList<>();
    public ArrayList<BaseModel> unknownList = new ArrayList<>();
    public ArrayList<VodModel> vodList;
    public ArrayList<SeriesModel> seriesList;
    public int currentPage = 0;
    /**
     * Holds this activity so anonymous listeners and the inner task can reach it; it is set in
     * onCreate and is null before that.
     */
    public UniversalSearchHistoryLiveActivity activity;
    /**
     * After buildTabs this holds the last category found, because each non-empty list overwrites
     * it in the order live, 24_7, movie, series.
     */
    public String categoryType = "";
    /**
     * Kept in the same order as tabTitles, so index i names the kind of content shown under tab
     * title i; both lists are handed to the pager adapter together.
     */
    public ArrayList<String> categoryKeys = new ArrayList<>();
    public String searchQuery = "";


    /**
     * Back from a VOD frame or a live channel item only moves focus to the search field. Otherwise
     * the shared data object in MyApplication is cleared before the activity goes back.
     */
    @Override
    public void onBackPressed() {
        if (activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getId() == R.id.frame_vod) {
                pageHeader.searchView.requestFocus();
                return;
            } else if (activity.getCurrentFocus().getId() == R.id.ll_live_channel_item) {
                pageHeader.searchView.requestFocus();
                return;
            } else if (activity.getCurrentFocus().getId() == R.id.et_search) {
                super.onBackPressed();
            }
        }
        MyApplication.getInstance().setDataobject(null);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindViews must run before readIntentExtras, because setupPageHeader and the task it may
        // start use pageHeader, tabLayout, viewPager, progressBar and noDataText.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_search_history_live);
        activity = this;
        io.nn.lpop.Analytics.getInstance().logEvent("ACTIVITY ", "Search");
        UtilMethods.setupWindow(this);
        bindViews();
        readIntentExtras();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pagerAdapter != null) {
            if (pagerAdapter.getCount() > 0) {
                if (pagerAdapter.getItem(currentPage) instanceof UniversalSearchHistoryLiveFragment) {
                    UniversalSearchHistoryLiveFragment fragment = (UniversalSearchHistoryLiveFragment) pagerAdapter.getItem(currentPage);
                    if (fragment.handleKeyDown(keyCode, event)) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both extras are needed; if either is missing the header is never set up and no query runs,
     * so the screen stays as inflated.
     */
    public final void readIntentExtras() {
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        mediaType = getIntent().getStringExtra("media_type");
        if (connectionInfo != null && mediaType != null) {
            setupPageHeader();
        }
    }

    /**
     * Builds categoryKeys and tabTitles from whichever lists are non-empty, in the fixed order
     * live, 24/7, movie, series, then swaps in a new adapter. Example: two live channels and one
     * movie give keys [live, movie], two titles and categoryType "movie"; in history mode a
     * "Clear" tab is added, giving three tabs.
     */
    public final void buildTabs(ViewPager pager, ArrayList<BaseModel> liveChannels1, ArrayList<VodModel> vodList1, ArrayList<SeriesModel> seriesList1, ArrayList<BaseModel> unknownList1, ArrayList<BaseModel> liveChannels247_1) {
        if (tabTitles != null) {
            tabTitles.clear();
        }
        this.categoryType = "";
        tabTitles = new ArrayList<>();
        if (categoryKeys != null && !categoryKeys.isEmpty()) {
            categoryKeys.clear();
        }
        // The earlier clear only runs on a non-empty list, and this covers a null one, so
        // categoryKeys always starts empty.
        if (categoryKeys == null) {
            categoryKeys = new ArrayList<>();
        }

        if (liveChannels1 != null && liveChannels1.size() > 0) {
            this.categoryType = "live";
            categoryKeys.add("live");

        }
        if (liveChannels247_1 != null && liveChannels247_1.size() > 0) {
            this.categoryType = "24_7";
            categoryKeys.add("24_7");

        }
        if (vodList1 != null && vodList1.size() > 0) {
            this.categoryType = "movie";
            categoryKeys.add("movie");

        }
        if (seriesList1 != null && seriesList1.size() > 0) {
            this.categoryType = "series";
            categoryKeys.add("series");

        }

        if (categoryKeys.contains("live")) {
            tabTitles.add(activity.getString(R.string.str_dashboard_live_tv));
        }
        if (categoryKeys.contains("24_7")) {
            tabTitles.add(activity.getString(R.string.str_dashboard_247_channel));
        }

        if (categoryKeys.contains("movie")) {
            tabTitles.add(activity.getString(R.string.str_dashboard_movie));
        }
        if (categoryKeys.contains("series")) {
            tabTitles.add(activity.getString(R.string.str_dashboard_series));
        }
        // Favourites and history get an extra tab for clearing the list
        if (!mediaType.equals("universal_search")) {
            tabTitles.add("Clear");
            categoryKeys.add("Clear");
        }
        // Stops the pager from saving and restoring its own state, since a new adapter is built on
        // every run.
        pager.setSaveEnabled(false);
        // Favourites and history always have at least the "Clear" tab, so the no-data branch is
        // reached only by a search with no sorted matches.
        if (tabTitles.size() > 0) {
            tabLayout.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            // Both branches build a fresh adapter from the current keys and titles; the count
            // passed in matches tabTitles.size(), which setupTabViews relies on.
            if (pagerAdapter == null) {
                pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), tabTitles.size(), categoryKeys, activity, tabTitles, mediaType);
                pager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), tabTitles.size(), categoryKeys, activity, tabTitles, mediaType);
                pager.setAdapter(pagerAdapter);
            }

        } else {
            tabLayout.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    public void setupPageHeader() {
        // Resets the shared selected index in CastManager to -1 each time the header is set up.
        CastManager.selectedIndex = -1;
        String title = "";
        if (mediaType.equals("universal_search")) {
            Analytics.trackEvent("Universal Search");
            // Search mode starts with the tab strip and pager hidden; they appear only after a
            // search returns results.
            pageHeader.tabLayoutContainer.setVisibility(View.GONE);
            pageHeader.titleContainer.setVisibility(View.VISIBLE);
            pageHeader.searchView.requestFocus();
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            title = activity.getString(R.string.str_search);
            pageHeader.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    io.nn.lpop.Analytics.getInstance().trackClick(UniversalSearchHistoryLiveActivity.this, "Back");
                    finish();
                }
            });

            pageHeader.searchView.setSearchListener(new SearchEditTextView.OnSearchListener() {
                @Override
                public void onSearch(final CharSequence text) {
                    // Wait a second after typing before running the search
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchQuery = text.toString();
                            // Empty text relaunches this screen in search mode and finishes the
                            // current one, which throws away any tabs from earlier results.
                            if (text.toString().equals("")) {
                                Intent iSearch = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                                iSearch.putExtra("connectionInfoModel", connectionInfo);
                                iSearch.putExtra("media_type", "universal_search");
                                startActivity(iSearch);
                                finish();
                            } else {
                                startSearch(text.toString());
                            }
                        }
                    }, 1000);
                }
            });
        } else {
            // Favourites and history both log the same event and differ only in the title; any
            // other media type leaves the title empty.
            Analytics.trackEvent("Universal Favourite");
            if (mediaType.equals("universal_favourite")) {
                title = activity.getString(R.string.str_favourites);
            } else if (mediaType.equals("universal_history")) {
                title = activity.getString(R.string.str_dashboard_recents);
            }

            pageHeader.tabLayoutContainer.setVisibility(View.VISIBLE);
            pageHeader.titleContainer.setVisibility(View.GONE);
            pageHeader.viewToggle.setVisibility(View.GONE);
            pageHeader.menuButton.setVisibility(View.GONE);
            pageHeader.sortButton.setVisibility(View.GONE);
            pageHeader.refreshButton.setVisibility(View.GONE);
            pageHeader.moreButton.setVisibility(View.GONE);
            // Starts loading at once with an empty query; the favourite and history cases in
            // doInBackground do not use the query.
            new SearchTask("").execute();
        }
        pageHeader.titleText.setText(title);
    }

    public final void bindViews() {
        pageHeader = findViewById(R.id.header_view);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progressBar);
        noDataText = findViewById(R.id.text_no_data_found);
        dataLayout = findViewById(R.id.ll_data);

        // Keeps currentPage equal to the selected page so onKeyDown reaches the fragment that is
        // on screen.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Must run after buildTabs has set the adapter, because setupWithViewPager creates one tab per
     * adapter page; each tab i then gets a custom view with tabTitles[i].
     */
    public final void setupTabViews() {
        if (tabTitles == null || tabLayout == null) {
            return;
        }

        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabTitles.size(); i++) {
            View cView = LayoutInflater.from(activity).inflate(R.layout.layout_search_tab, null);
            TextView tabText = cView.findViewById(R.id.tab_text);
            tabText.setText(tabTitles.get(i));
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(cView);
        }
    }

    public void startSearch(String query) {
        new SearchTask(query).execute();
    }

    /**
     * Runs one query for the current mediaType: doInBackground fills results and the per-type list
     * fields, and onPostExecute rebuilds the tabs from those fields.
     */
    public class SearchTask extends BackgroundTask<Void, Void> {
        public String query;
        public List<BaseModel> results;

        public SearchTask(String search_query) {
            this.query = search_query;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress bar is shown and the no-data text hidden until onPostExecute decides
            // what to show.
            progressBar.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // results stays null when search mode gets an empty query, or when the mediaType
            // matches no case, and then the pager stays hidden.
            if (results == null) {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                if (tabTitles != null) {
                    tabTitles.clear();
                }
                // Passes the list fields just replaced in doInBackground, so the tabs show only
                // this run's results.
                buildTabs(viewPager, liveChannels, vodList, seriesList, unknownList, liveChannels247);
                setupTabViews();
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            if (results != null && !results.isEmpty()) {
                results.clear();
            }
            // Each of the three modes picks a different AppDatabase lookup, always scoped to the
            // connection's uid; an unknown mode leaves results as it was.
            switch (mediaType) {
                case "universal_search":
                    // An empty query skips the database call, so a search with no text yields no
                    // results.
                    if (!TextUtils.isEmpty(query)) {
                        results = AppDatabase.getInstance(activity).searchChannels(connectionInfo.getUid(), query);
                    }
                    break;
                case "universal_favourite":
                    results = AppDatabase.getInstance(activity).getFavourites(connectionInfo.getUid());
                    break;
                case "universal_history":
                    results = AppDatabase.getInstance(activity).getHistory(connectionInfo.getUid());
                    break;
            }
            // Sort the results into one list per media type
            if (results != null) {
                // Fresh lists are made on each run instead of clearing the old ones, so buildTabs
                // only sees the latest results. unknownList is never refilled here and keeps
                // whatever it held before.
                liveChannels = new ArrayList<>();
                vodList = new ArrayList<>();
                seriesList = new ArrayList<>();
                liveChannels247 = new ArrayList<>();
                for (int i = 0; i < results.size(); i++) {
                    BaseModel model = results.get(i);
                    // Checks run in this order and the first match wins, so an item that matches
                    // an earlier check never reaches a later list. Items that match none of the
                    // checks are dropped.
                    if (model instanceof LiveChannelWithEpgModel) {
                        liveChannels.add(model);
                    } else if (model instanceof LiveChannelModel) {
                        liveChannels.add(model);
                    } else if (model instanceof LiveChannel247WithEpgModel) {
                        liveChannels247.add(model);
                    } else if (model instanceof VodModel) {
                        vodList.add((VodModel) model);
                    } else if (model instanceof SeriesModel) {
                        seriesList.add((SeriesModel) model);
                    }
                }
            }
            return null;
        }

    }
}
