/*
 * Builds a page's header row by inflating its layout into itself and looking up each child once.
 * The views are exposed as public fields for the owning screen to wire up.
 */
package com.ixsalin.iptv.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skull.island.player.R;

/**
 * The header row of a page (layout_page_header): title, back and the search box inside the title
 * container, and the action buttons inside the tab container.
 */
public class PageHeaderView extends LinearLayout {
    public SearchEditTextView searchView;
    public View tabLayoutContainer;
    public View titleContainer;
    public View backButton;
    public View viewToggle;
    public View menuButton;
    public View sortButton;
    public View refreshButton;
    public View moreButton;
    public TextView titleText;

    /**
     * Only the attribute-set constructor exists, so the view is built from XML or with an explicit
     * AttributeSet.
     */
    public PageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_page_header, this, true);
        // Each lookup yields null if the layout lacks that id, so every field may be null.
        searchView = findViewById(R.id.et_search);
        tabLayoutContainer = findViewById(R.id.header_tab_container);
        titleContainer = findViewById(R.id.header_title_container);
        backButton = findViewById(R.id.header_back);
        viewToggle = findViewById(R.id.header_view_toggle);
        menuButton = findViewById(R.id.header_menu);
        sortButton = findViewById(R.id.header_sort);
        refreshButton = findViewById(R.id.header_refresh);
        moreButton = findViewById(R.id.header_more);
        titleText = findViewById(R.id.header_title);
    }
}
