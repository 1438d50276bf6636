/*
 * Shows a connection's movies or series as a poster grid inside MovieSeriesActivity, choosing the
 * kind from the activity's mediaType. onCreateView sets the title and a grid layout, then a
 * BackgroundTask reads the rows from AppDatabase off the main thread. When the read finishes,
 * onPostExecute stores the rows in items and installs the adapter for that kind. A card click goes
 * through openItem to openSeriesList, which hands the chosen row to the application object and
 * starts a new MovieSeriesActivity in detail mode. items is set only when the load completes, and
 * the adapters that report clicks are created at that same point.
 */
package com.ixsalin.iptv.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.skull.island.player.R;

import java.util.List;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.VodSeriesListAdapter2;
import io.nn.lpop.VodSeriesListAdapter3;

/** The poster grid of MovieSeriesActivity: movies with VodSeriesListAdapter2, series with VodSeriesListAdapter3. */
public class MovieSeriesListFragment extends Fragment {
    /**
     * Column count of the grid. It is public and static so the search page's movie and series
     * grids use the same width.
     */
    public static int SPAN_COUNT = 5;
    public MovieSeriesActivity activity;
    public RecyclerView recyclerView;
    public List<BaseModel> items;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MovieSeriesActivity) requireActivity();
        // Any mediaType other than exactly "movie", null included, is treated as series. Calling
        // equals on the literal keeps a null mediaType from throwing.
        boolean movies = "movie".equals(activity.mediaType);
        View view = inflater.inflate(R.layout.fragment_movie_series_list, container, false);
        ((TextView) view.findViewById(R.id.txt_title)).setText(movies ? R.string.str_dashboard_movie : R.string.str_dashboard_series);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, SPAN_COUNT));
        // The database read runs in doInBackground and the adapter is set in onPostExecute. Until
        // then the RecyclerView has a layout manager but no adapter.
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... params) {
                AppDatabase db = AppDatabase.getInstance(activity);
                long uid = activity.connectionInfo.getUid();
                // The connection's uid limits the query, so only that connection's rows are
                // loaded.
                return movies ? db.getMovies(uid) : db.getSeries(uid);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(List<BaseModel> result) {
                super.onPostExecute(result);
                // Kept for openItem, which resolves a click position against this same list.
                items = result;
                if (movies) {
                    VodSeriesListAdapter2 adapter = new VodSeriesListAdapter2(activity, items, movieListener, activity.connectionInfo, null);
                    recyclerView.setAdapter(adapter);
                    // The cast goes through List<?> because List<BaseModel> cannot be cast
                    // straight to List<VodModel>. It checks no element, so each row must really be
                    // a VodModel when the adapter reads it.
                    adapter.submitList((List<VodModel>) (List<?>) items);
                } else {
                    recyclerView.setAdapter(new VodSeriesListAdapter3(activity, items, seriesListener, activity.connectionInfo));
                }
            }
        }.execute();
        return view;
    }

    /** A card click opens the same info as the long-press "Movie Info" / "Series Info". */
    private void openItem(int position) {
        // The player package comes from the default movie player preference, and series use it
        // too.
        openSeriesList(activity, activity.connectionInfo, items, position, MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer());
    }

    /**
     * Opens the info of items.get(position) (a movie with its Play action, or a series with its
     * episodes) in a MovieSeriesActivity of its own. Called on new, unattached instances, so only ctx is used.
     */
    public void openSeriesList(Context ctx, ConnectionInfoModel c, List<BaseModel> items, int position, String playerPackage) {
        // position is an index into items as the adapter reported it; a value outside the list
        // throws IndexOutOfBoundsException.
        BaseModel item = items.get(position);
        if (item instanceof SeriesModel) {
            // The poster address goes into a static field of MovieSeriesDetailFragment, so it
            // stays set for whatever reads that field next. A movie leaves the previous value in
            // place.
            MovieSeriesDetailFragment.posterUrl = ((SeriesModel) item).getStream_icon();
        }
        // The row is not put into the intent. It passes through the application object, and the
        // new activity only receives detail=true.
        MyApplication.getInstance().setDataobject(item);
        // The extras carry the connection as a Parcelable and the player package, which may be
        // null, as it is when the search page calls this.
        ctx.startActivity(new Intent(ctx, MovieSeriesActivity.class).putExtra("connectionInfoModel", c)
                .putExtra("detail", true).putExtra("player", playerPackage));
    }

    /**
     * Movie grid callbacks: a click opens the item, and a favourite toggle needs no work here.
     */
    private final VodSeriesListAdapter2.OnVodItemListener movieListener = new VodSeriesListAdapter2.OnVodItemListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position) {
            openItem(position);
        }

        @Override
        public void onFavouriteChanged(int position) {
            // the adapter has already switched the heart badge
        }
    };

    /**
     * Series grid callbacks; only a click does anything.
     */
    private final VodSeriesListAdapter3.OnVodItemListener seriesListener = new VodSeriesListAdapter3.OnVodItemListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position) {
            openItem(position);
        }

        @Override
        public void onFavouriteRemoved(int position) {
            // the adapter has already hidden the heart badge; the card stays in the grid
        }

        @Override
        public void onRecentRemoved(int position) {
            // "Remove from Recent" is offered only on the history screen
        }
    };
}
