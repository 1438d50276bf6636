package io.nn.lpop;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.fragments.UniversalSearchHistoryLiveFragment;

import java.util.ArrayList;

/** One page per key ("live", "24_7", "movie", "series", "Clear"), in the given order. */
public class SearchPagerAdapter extends FragmentPagerAdapter {
    public final ArrayList<String> keys;
    public final ArrayList<String> titles;
    public final Fragment[] pages;

    /**
     * count only sizes the page cache, while getCount follows titles, so count should not be
     * smaller than titles.size(). The lists are copied, so later caller edits do not change the
     * tabs.
     */
    public SearchPagerAdapter(FragmentManager fm, int count, ArrayList<String> keys, UniversalSearchHistoryLiveActivity activity, ArrayList<String> titles, String mediaType) {
        // Only the visible page reaches RESUMED; the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.keys = new ArrayList<>(keys);
        this.titles = new ArrayList<>(titles);
        this.pages = new Fragment[count];
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /** The page that is shown at this position (null past the end). */
    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position >= pages.length) return null;
        // Each page is created lazily once, then reused from the cache.
        if (pages[position] == null) pages[position] = UniversalSearchHistoryLiveFragment.newInstance(keys.get(position));
        return pages[position];
    }

    /** Pages are known by their key, so a page of the same kind is reused when the tabs are rebuilt. */
    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds the fragment tag from this id, so keys need distinct hash
        // codes.
        return keys.get(position).hashCode();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // After recreation, the FragmentManager returns the restored fragment without calling
        // getItem. Storing it keeps pages in line with what is shown.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        pages[position] = page;
        return page;
    }
}
