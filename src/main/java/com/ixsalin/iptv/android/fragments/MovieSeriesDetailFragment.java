/*
 * Shows the detail page for the item the host MovieSeriesActivity holds in detailItem. A VodModel
 * gets its title, category and stream icon plus a focused Play button, which asks for the parental
 * PIN when the movie requires it. Any other item is cast to SeriesModel: Play is hidden, its
 * episodes load from AppDatabase in a BackgroundTask into a grid adapter, and the search field
 * filters that adapter. Clicking an episode plays it with the default episode player from
 * preferences. The series poster comes from the static posterUrl, which must be set before the
 * view is created.
 */
package com.ixsalin.iptv.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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
import io.nn.lpop.CustomDialogs;
import io.nn.lpop.DateFormats;
import io.nn.lpop.DialogCallbacks;
import io.nn.lpop.VodSeriesListAdapter;

/** The info of one movie (title and Play) or one series (its episodes, which play on click). */
public class MovieSeriesDetailFragment extends Fragment {
    /**
     * Static and shared: used as the series poster here and handed to the episode adapter; this
     * fragment only reads it.
     */
    public static String posterUrl;
    /**
     * Set in onCreateView; playMovie, loadEpisodes and episodeListener rely on it afterwards.
     */
    public MovieSeriesActivity activity;
    public ConnectionInfoModel connectionInfo;
    public RecyclerView recyclerView;
    /**
     * Null until the episodes have loaded, which the search listener checks for.
     */
    public VodSeriesListAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MovieSeriesActivity) requireActivity();
        connectionInfo = activity.connectionInfo;
        // Any item that is not a VodModel is cast to SeriesModel below, so another type fails
        // there.
        BaseModel item = activity.detailItem;
        View view = inflater.inflate(R.layout.fragment_movie_series_detail, container, false);
        TextView title = view.findViewById(R.id.txt_title);
        TextView description = view.findViewById(R.id.txt_description);
        View play = view.findViewById(R.id.btn_play);
        EditText search = view.findViewById(R.id.et_search);
        recyclerView = view.findViewById(R.id.recycler_view);
        String poster;
        if (item instanceof VodModel) {
            VodModel movie = (VodModel) item;
            title.setText(movie.getName());
            description.setText(movie.getCategory_name());
            poster = movie.getStream_icon();
            search.setVisibility(View.GONE);
            play.setOnClickListener(v -> playMovie(movie));
            // Focus starts on Play; for a series the button is hidden instead.
            play.requestFocus();
        } else {
            SeriesModel series = (SeriesModel) item;
            title.setText(series.getName());
            description.setText(series.getCategory_name());
            poster = posterUrl;
            play.setVisibility(View.GONE);
            // Uses the list screen's column count, so the episode grid matches the list layout.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, MovieSeriesListFragment.SPAN_COUNT));
            loadEpisodes(series.getSeries_id());
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text typed before the episodes have loaded has no effect.
                    if (adapter != null) adapter.filter(s.toString());
                }
            });
        }
        // Both branches set poster; a null poster or a failed load shows cover_vod.
        Glide.with(this).load(poster).placeholder(R.drawable.cover_vod).error(R.drawable.cover_vod)
                .into((ImageView) view.findViewById(R.id.img_poster));
        return view;
    }

    /** A movie under parental control plays only after the parental PIN. */
    private void playMovie(VodModel movie) {
        // A movie without parental control plays right away with the activity's chosen player.
        if (!movie.isParental_control()) {
            DateFormats.startRecording(activity, connectionInfo, movie, activity.player, null, false);
            return;
        }
        // Cancelling the PIN dialog does nothing, so the movie plays only from onConfirm.
        CustomDialogs.showParentalControlDialog(activity, new DialogCallbacks.ParentalDialogCallback() {
            @Override
            public void onConfirm(Dialog dialog) {
                DateFormats.startRecording(activity, connectionInfo, movie, activity.player, null, false);
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
    }

    private void loadEpisodes(String seriesId) {
        AppDatabase db = AppDatabase.getInstance(activity);
        // The episode query runs in doInBackground and the adapter is built in onPostExecute, so
        // recyclerView stays empty until the query finishes.
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... params) {
                return db.getEpisodes(connectionInfo.getUid(), seriesId);
            }

            @Override
            public void onPostExecute(List<BaseModel> episodes) {
                super.onPostExecute(episodes);
                adapter = new VodSeriesListAdapter(activity, episodes, episodeListener, connectionInfo, null, true, posterUrl);
                recyclerView.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * Created with the fragment, before loadEpisodes hands it to the adapter. Episode clicks use
     * the default episode player preference, not the activity.player that movies use.
     */
    private final VodSeriesListAdapter.ItemActionListener episodeListener = new VodSeriesListAdapter.ItemActionListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, BaseModel episode, int position) {
            DateFormats.startRecording(activity, connectionInfo, episode, MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer(), null, false);
        }

        @Override
        public void onFavouriteRemoved(int position) {
            // episodes have no favourite option
        }

        @Override
        public void onRecentItemRemoved(int position) {
            // episodes have no recent option
        }
    };
}
