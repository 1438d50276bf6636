/*
 * Shows one kind of result from lists the hosting UniversalSearchHistoryLiveActivity already
 * holds: live channels, 24/7 channels, or movies and series. For the key "Clear" it shows a single
 * button instead, which empties the connection's favourites or history. The key comes from the
 * arguments set by newInstance and chooses the layout, list and adapter in onCreateView. Adapter
 * callbacks play a channel, open a movie or series, or drop a row once it no longer belongs on the
 * screen named by the activity's mediaType. handleKeyDown moves focus only within this page's list
 * and returns false in every other case, so the caller can handle the key.
 */
package com.ixsalin.iptv.android.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ChannelModel;
import com.ixsalin.iptv.android.models.LiveChannel247WithEpgModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.skull.island.player.R;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.ClassicChannelAdapter;
import io.nn.lpop.ClassicChannelAdapter2;
import io.nn.lpop.VodSeriesListAdapter;

/** One page of the search, favourites or history screen: one kind, or the "Clear" page. */
public class UniversalSearchHistoryLiveFragment extends Fragment {
    /**
     * Argument key. "live", "24_7" and "Clear" have their own pages, and any other value is read
     * as movie or series.
     */
    public static final String ARG_KEY = "key";
    public String key;
    public UniversalSearchHistoryLiveActivity activity;
    public RecyclerView recyclerView;
    /**
     * For the live and 24/7 pages this is the activity's own list, so dropRow removes the row
     * there too. Movie and series pages get a copy.
     */
    public List<BaseModel> rows;

    public static UniversalSearchHistoryLiveFragment newInstance(String key) {
        UniversalSearchHistoryLiveFragment fragment = new UniversalSearchHistoryLiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing key leaves key null, and the equals call below then throws.
        key = requireArguments().getString(ARG_KEY);
        activity = (UniversalSearchHistoryLiveActivity) requireActivity();
        // The Clear page has no RecyclerView, so recyclerView stays null; handleKeyDown checks for
        // that.
        if (key.equals("Clear")) {
            View view = inflater.inflate(R.layout.fragment_clear_list, container, false);
            view.findViewById(R.id.btn_clear).setOnClickListener(v -> clearList());
            return view;
        }
        View view = inflater.inflate(R.layout.fragment_universal_search_history_live, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        switch (key) {
            case "live":
                rows = activity.liveChannels;
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.setAdapter(new ClassicChannelAdapter2(activity, rows, null, true, liveListener, activity.connectionInfo));
                break;
            case "24_7":
                rows = activity.liveChannels247;
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.setAdapter(new ClassicChannelAdapter(activity, rows, null, true, listener247, activity.connectionInfo));
                break;
            default:
                // Any key other than "movie" uses seriesList.
                rows = new ArrayList<>(key.equals("movie") ? activity.vodList : activity.seriesList);
                recyclerView.setLayoutManager(new GridLayoutManager(activity, MovieSeriesListFragment.SPAN_COUNT));
                recyclerView.setAdapter(new VodSeriesListAdapter(activity, rows, vodListener, activity.connectionInfo, null, false, ""));
                break;
        }
        return view;
    }

    /** D-pad up/down/left/right moves focus inside this page's list; true when the key was used. */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only keys pressed while focus is inside the list are taken.
        if (recyclerView == null || !recyclerView.hasFocus()) return false;
        View focused = recyclerView.findFocus();
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return false;
        }
        // focusSearch may find a view outside the list. Returning false in that case lets the
        // caller move focus elsewhere.
        View next = focused == null ? null : focused.focusSearch(direction);
        if (next == null || !isInList(next)) return false;
        return next.requestFocus();
    }

    private boolean isInList(View view) {
        // Walks up the parent chain and stops at the first parent that is not a View, such as the
        // view root.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == recyclerView) return true;
        }
        return false;
    }

    private void play(ChannelModel channel, String player, String kind) {
        VideoPlayerActivity.playChannel(activity, activity.connectionInfo, channel, kind, player);
    }

    private void dropRow(int position) {
        // Ignores stale positions, for example a second callback for a row that has already been
        // removed.
        if (position < 0 || position >= rows.size()) return;
        rows.remove(position);
        // A full refresh rather than notifyItemRemoved, so every later row rebinds with its new
        // position.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /** On the favourites screen a row leaves when it is no longer a favourite. */
    private void onFavouriteRemoved(int position) {
        // On any other screen the row stays and only rebinds to show the new favourite state.
        if (activity.mediaType.equals("universal_favourite")) dropRow(position);
        else recyclerView.getAdapter().notifyItemChanged(position);
    }

    private final ClassicChannelAdapter2.ChannelListener liveListener = new ClassicChannelAdapter2.ChannelListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, LiveChannelModel channel, int pos) {
            // A plain click passes a null player; the popup action passes its action name as the
            // player.
            play(channel, null, "live");
        }

        @Override
        public void onPopupAction(RecyclerView.ViewHolder holder, LiveChannelModel channel, int pos, String actionName, boolean inbuiltPlayer) {
            play(channel, actionName, "live");
        }

        @Override
        public void onFavouriteChanged(int pos) {
            recyclerView.getAdapter().notifyItemChanged(pos);
        }

        @Override
        public void onFavouriteRemoved(int pos) {
            UniversalSearchHistoryLiveFragment.this.onFavouriteRemoved(pos);
        }

        @Override
        public void onRecentRemoved(int pos) {
            dropRow(pos);
        }
    };

    private final ClassicChannelAdapter.ChannelClickListener listener247 = new ClassicChannelAdapter.ChannelClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, LiveChannelModel247 data, int position) {
            play(data, null, "247");
        }

        @Override
        public void onPopupOptionSelected(RecyclerView.ViewHolder holder, LiveChannelModel247 model, int position, String clickedItem, boolean fromExternal) {
            play(model, clickedItem, "247");
        }

        /** Follows a favourite toggle or a "Remove from Recent": the row stays only if it still belongs here. */
        @Override
        public void onPositionChanged(int position) {
            // Positions past the end are ignored, because rows may have shrunk since the adapter
            // reported the position.
            if (position >= rows.size()) return;
            // The cast requires every 24/7 row to be a LiveChannel247WithEpgModel; any other type
            // throws ClassCastException.
            LiveChannelModel247 channel = ((LiveChannel247WithEpgModel) rows.get(position)).getLiveTVModel();
            if (activity.mediaType.equals("universal_history")) {
                // On the history screen the database decides, because a favourite toggle and a
                // removal from recents both arrive here.
                dropIfNotRecent(position, channel.getStream_id());
            } else if (activity.mediaType.equals("universal_favourite") && !channel.isFavourite()) {
                dropRow(position);
            } else {
                recyclerView.getAdapter().notifyItemChanged(position);
            }
        }
    };

    /**
     * Reloads the connection's whole history and looks for the stream id among its 24/7 entries.
     * For example, if stream id "12" is still listed, the row is rebound; if not, dropRow removes
     * it.
     */
    private void dropIfNotRecent(int position, String streamId) {
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... params) {
                return AppDatabase.getInstance(activity).getHistory(activity.connectionInfo.getUid());
            }

            @Override
            public void onPostExecute(List<BaseModel> recent) {
                super.onPostExecute(recent);
                for (BaseModel model : recent) {
                    // Only 24/7 entries are matched by stream id; live, movie and series history
                    // rows are skipped.
                    if (model instanceof LiveChannel247WithEpgModel && streamId.equals(((LiveChannel247WithEpgModel) model).getLiveTVModel().getStream_id())) {
                        recyclerView.getAdapter().notifyItemChanged(position);
                        return;
                    }
                }
                dropRow(position);
            }
        }.execute();
    }

    private final VodSeriesListAdapter.ItemActionListener vodListener = new VodSeriesListAdapter.ItemActionListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position) {
            // A new MovieSeriesListFragment is created just to call openSeriesList, with a null
            // player. rows is the copy built in onCreateView, so the position matches what the
            // grid shows, even after dropRow.
            new MovieSeriesListFragment().openSeriesList(activity, activity.connectionInfo, rows, position, null);
        }

        @Override
        public void onFavouriteRemoved(int position) {
            UniversalSearchHistoryLiveFragment.this.onFavouriteRemoved(position);
        }

        @Override
        public void onRecentItemRemoved(int position) {
            dropRow(position);
        }
    };

    /** Clears the connection's favourites or recents, then loads the screen again. */
    private void clearList() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                AppDatabase db = AppDatabase.getInstance(activity);
                // Any mediaType other than universal_favourite clears history.
                if (activity.mediaType.equals("universal_favourite")) db.clearFavourites(activity.connectionInfo.getUid());
                else db.clearHistory(activity.connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // startSearch runs in onPostExecute, so only after the database write has
                // finished.
                activity.startSearch("");
            }
        }.execute();
    }
}
