/*
 * Shows movies, series and episodes as poster cards in a RecyclerView grid, sizes each card from
 * the screen width and enlarges the card that holds focus. A long press reads the saved external
 * players on a background task and then opens a popup menu. Its entries depend on the item type,
 * the host activity and whether a cast session exists, and choosing one plays, casts, opens info,
 * changes a favourite or removes the item from recents. A favourite change is written to the app
 * database, then updates the card icon and notifies the listener. When the remote config enables
 * it, a cloud request is also sent, built from the shared fields that updateFavourite sets just
 * before and that the callback's onSuccess and onError clear through resetState.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.MovieSeriesListFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.ExternalPlayerModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.SeriesInfoModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.skull.island.player.R;
import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VodSeriesListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "VodSeriesListAdapter";
    /**
     * Applied to both scale axes of the focused card, so a focused poster is drawn 16% larger than
     * SCALE_NORMAL.
     */
    public static final float SCALE_FOCUSED = 1.16f;
    public static final float SCALE_NORMAL = 1f;
    public final int viewTypeVod = 1;
    public final int viewTypeSeries = 2;
    /**
     * Holds the one long-press menu that may be open; showLongPressMenu dismisses the old one
     * before it builds a new one, and every menu choice dismisses it.
     */
    public PopupWindow popupWindow;
    public Context context;
    public List<BaseModel> items;
    public OnVodItemListener listener;
    public LayoutInflater inflater;
    /**
     * The card that was last enlarged; the focus listener shrinks it back before enlarging the
     * next one, so only one card is scaled at a time.
     */
    public View focusedView;
    /**
     * Read once at construction; it supplies the about name for the cloud request, the cloud URL
     * and the flag that updateFavourite checks before syncing.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    public ApiCallback apiCallback;
    public View anchorView;
    public ConnectionInfoModel connectionInfo;
    /**
     * Per-request state that apiCallback.buildRequest reads when the cloud request is built;
     * updateFavourite fills it and resetState returns it to these defaults.
     */
    public boolean isVodOperation = false;
    public boolean favouriteState = false;
    public boolean seriesFavouriteState = false;
    public String streamType = "";
    public String streamId = "";
    public String seriesId = "";
    public String connectionId = "";

    public VodSeriesListAdapter3(Context mContext, List<BaseModel> mList,
                                 OnVodItemListener listener,
                                 ConnectionInfoModel connectionInfoModel) {
        this.context = mContext;
        this.items = mList;
        this.listener = listener;
        this.inflater = LayoutInflater.from(mContext);
        this.connectionInfo = connectionInfoModel;

        // One callback serves every cloud sync; it has no request data of its own and reads the
        // adapter's fields each time buildRequest runs.
        apiCallback = new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: called");

                // Clearing after success or failure makes sure a later request starts from empty
                // ids and false flags.
                resetState();
            }

            @Override
            public void onError(String error, int errorcode) {
                Log.e(TAG, "onError: called");
                resetState();
            }

            @Override
            public void onResponse(String body) {

            }

            @Override
            public void onStream(@Nullable InputStream body) {

            }

            @Override
            public HashMap<String, String> getHeaders() {
                return null;
            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public ApiRequest buildRequest() {
                // Stream and series ids get a "favorite_" prefix, but series_id stays empty when
                // no series id is set, and reqtype follows the flag for the current type; for
                // example removing a movie sets isVodOperation true and favouriteState false,
                // giving "del", while adding a series sets isVodOperation false and
                // seriesFavouriteState true, giving "add".
                ApiEndpoints.Builder builder = new ApiEndpoints.Builder()
                        .setMethod(ApiEndpoints.POST)
                        .addParam("fbname", remoteConfig.getAbout_name())
                        .addParam("friendlyname", connectionInfo.getFriendly_name())
                        .addParam("url", connectionInfo.getDomain_url())
                        .addParam("user", connectionInfo.getUsername())
                        .addParam("pass", connectionInfo.getPassword())
                        .addParam("type", "favorite")
                        .addParam("fav", "true")
                        .addParam("history", "false")
                        .addParam("stream_type", streamType)
                        .addParam("connectionId", connectionId)
                        .addParam("stream_id", "favorite_" + streamId)
                        .addParam("series_id", seriesId.equals("") ? "" : "favorite_" + seriesId)
                        .addParam("operation", "")
                        .addParam("id", "")
                        .addParam("reqtype", isVodOperation ? !favouriteState ? "del" : "add"
                                : !seriesFavouriteState ? "del" : "add");
                return builder.build();
            }
        };
    }

    @Override
    public int getItemCount() {
        Log.e(TAG, "getItemCount: " + items.size());
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same card layout, so movies, series and episodes differ
        // only in what onBindViewHolder fills in.
        View view = inflater.inflate(R.layout.cardview_vod_item, parent, false);
        // Each card is sized before the holder is made, from the fragment's column count and a 50
        // dp total margin.
        setItemSize(view, MovieSeriesListFragment.SPAN_COUNT, 50);
        return new VodItemViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The model and position are captured here for the listeners below, so clicks report the
        // position the card had at bind time.
        final BaseModel model = items.get(position);

        if (holder instanceof VodItemViewHolder) {
            Log.e(TAG, "onBindViewHolder: called VodItemViewHolder");
            final VodItemViewHolder vodHolder = (VodItemViewHolder) holder;
            String name = "";
            String description = "";
            String mediaImagePath = "";
            // Episodes never set these two flags, so episode cards always hide the favourite and
            // lock icons.
            boolean favourite = false;
            boolean parental = false;
            // Movie cards keep the layout's scale type, series cards stretch the poster (FIT_XY),
            // while episode cards crop their still (CENTER_CROP); any other model leaves the name,
            // description and path empty, and the image falls back to the placeholder through the
            // error drawable.
            if (model instanceof VodModel) {
                VodModel vodModel = (VodModel) model;
                name = vodModel.getName();
                description = vodModel.getCategory_name();
                mediaImagePath = vodModel.getStream_icon();
                favourite = vodModel.isFavourite();
                parental = vodModel.isParental_control();
            } else if (model instanceof SeriesModel) {
                Log.e(TAG, "onBindViewHolder: called SeriesModel ");
                SeriesModel seriesModel = (SeriesModel) model;
                name = seriesModel.getName();
                description = seriesModel.getCategory_name();
                mediaImagePath = seriesModel.getStream_icon();
                favourite = seriesModel.isFavourite();
                parental = seriesModel.isParental_control();
                vodHolder.getMediaImage().setScaleType(ImageView.ScaleType.FIT_XY);

            } else if (model instanceof SeriesInfoModel.Episodes) {

                Log.e(TAG, "onBindViewHolder: called SeriesModel Episodes");
                SeriesInfoModel.Episodes episode = (SeriesInfoModel.Episodes) model;
                name = episode.getTitle();
                description = "Season " + episode.getSeason();
                mediaImagePath = episode.getMovie_image();
                vodHolder.getMediaImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                Log.e(TAG, "onBindViewHolder: called else ");
            }

            vodHolder.textName.setText(name);
            vodHolder.textDescription.setText(description);

            // The cover drawable shows while the image loads and also replaces it when loading
            // fails, which covers the empty path left for unknown models.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.cover_vod);
            requestOptions.error(R.drawable.cover_vod);

            if (favourite) {
                vodHolder.getFavouriteIcon().setVisibility(View.VISIBLE);
            } else {
                vodHolder.getFavouriteIcon().setVisibility(View.GONE);
            }

            if (parental) {
                vodHolder.getLockIcon().setVisibility(View.VISIBLE);
            } else {
                vodHolder.getLockIcon().setVisibility(View.GONE);
            }

            Glide.with(context).load(mediaImagePath).apply(requestOptions).into(vodHolder.getMediaImage());

            vodHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilMethods.logDebug("click123_", "click123");

                    // The click only forwards to the listener; with no listener a tap does
                    // nothing.
                    if (listener != null)
                        listener.onItemClick(holder, model, position);
                }
            });
            // Long press opens the context menu for the item
            vodHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    loadExternalPlayersAndShowMenu(v, vodHolder, model, position);
                    // Returning true consumes the long press, so it does not also fire the normal
                    // click.
                    return true;
                }
            });

            vodHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The previous card is reset first, so moving focus from one card to another
                    // leaves only the new card enlarged and selected.
                    if (focusedView != null) {
                        ViewScaleAnimator.setScaleX(focusedView, SCALE_NORMAL);
                        ViewScaleAnimator.setScaleY(focusedView, SCALE_NORMAL);
                        focusedView.setSelected(false);
                    }

                    // When a card loses focus it is only shrunk above; focusedView keeps pointing
                    // at it until another card gains focus.
                    if (hasFocus) {
                        focusedView = vodHolder.itemView;
                        ViewScaleAnimator.setScaleX(focusedView, SCALE_FOCUSED);
                        ViewScaleAnimator.setScaleY(focusedView, SCALE_FOCUSED);
                        focusedView.setSelected(true);
                    }
                }
            });
        }
    }

    public final void showLongPressMenu(View longPressedView, List<ExternalPlayerModel> mExternalList,
                                   VodItemViewHolder holder,
                                   BaseModel model, int position) {
        // Dismissing first means that a second long press replaces the open menu.
        if (popupWindow != null)
            popupWindow.dismiss();

        // Inflate the popup layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the popup window gives the view its place only when it
        // is shown.
        View popupView = inflater.inflate(R.layout.layout_popup, null);

// Find RecyclerView inside popup
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

// Create popup window
        popupWindow = new PopupWindow(
                popupView,
                (int) context.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

// Menu entries
        final List<String> menuItems = new ArrayList<>();
        // Menu entries are built per type: movies get play, info and a favourite toggle; series
        // get info and a favourite toggle; episodes get play only; any other model gets only the
        // external players and Close.
        if (model instanceof VodModel) {
            menuItems.add(context.getString(R.string.longpressed_popup_play));
            menuItems.add(context.getString(R.string.ongpressed_popup_movie_info));

            if (((VodModel) model).isFavourite()) {
                menuItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(R.string.str_add_to_favourite));
            }
            if (CastManager.castSession != null) {
                menuItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }

            // Remove-from-recent is offered only inside the search/history activity and only when
            // it is showing the universal history list.
            if (context instanceof UniversalSearchHistoryLiveActivity &&
                    ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                menuItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }

        } else if (model instanceof SeriesModel) {
            menuItems.add(context.getString(R.string.ongpressed_popup_series_info));

            if (((SeriesModel) model).isFavourite()) {
                menuItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(R.string.str_add_to_favourite));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity &&
                    ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                menuItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (model instanceof SeriesInfoModel.Episodes) {
            menuItems.add(context.getString(R.string.longpressed_popup_play));
            if (CastManager.castSession != null) {
                menuItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }

        }


        // External players are listed by package name for playable items only, and only when the
        // database read returned a list.
        if ((model instanceof VodModel || model instanceof SeriesInfoModel.Episodes) && (mExternalList != null)) {
            String defaultPlayer = "";
            if (model instanceof VodModel) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();

            } else if (model instanceof SeriesInfoModel.Episodes) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();

            }
            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel playerModel = mExternalList.get(i);
                // The default player is left out because the plain Play entry already starts it.
                if (!defaultPlayer.equals(playerModel.getPlayer_package_name())) {
                    menuItems.add(playerModel.getPlayer_package_name());
                }

            }
        }


        // Close is always the last entry; choosing it reaches no branch below and only dismisses
        // the popup.
        menuItems.add(context.getString(R.string.popup_close));
        // Set adapter for popup RecyclerView
        recyclerView.setAdapter(new PopupListAdapter(context, menuItems, (holder1, position1) -> {
            // Choices are dispatched by comparing the tapped label with the same string resources
            // used to build menuItems, so a label and its comparison must come from the same
            // resource.
            String text = menuItems.get(position1);
            // Series have no default player here, so series choices receive an empty player name.
            final String defaultPlayer = model instanceof VodModel
                    ? MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer()
                    : model instanceof SeriesInfoModel.Episodes
                    ? MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer() : "";


            // Play starts the item with the default player from the list that matches the item
            // type.
            if (text.equals(context.getString(R.string.longpressed_popup_play))) {
                if (context instanceof MovieSeriesActivity) {
                    // playAfterParentalCheck runs the lambda only once its parental check lets
                    // playback go ahead.
                    VodSeriesListAdapter.playAfterParentalCheck(context, model, () -> DateFormats.startRecording(context, ((MovieSeriesActivity) context).connectionInfo, model, defaultPlayer, null, false));

                } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                    // Here the parental-control PIN is asked whenever the item is locked; in the
                    // movie/series activity only while a passcode is set (playAfterParentalCheck).
                    boolean isParental = false;
                    if (model instanceof VodModel) {
                        isParental = ((VodModel) model).isParental_control();
                    } else if (model instanceof SeriesModel) {
                        isParental = ((SeriesModel) model).isParental_control();

                    }
                    // Episodes never set isParental, so in this activity they always play without
                    // a PIN.
                    if (isParental) {
                        CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ParentalDialogCallback() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                DateFormats.startRecording(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, defaultPlayer, null, false);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {

                            }
                        });
                    } else {
                        DateFormats.startRecording(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, defaultPlayer, null, false);
                    }

                }
            } else if (text.equals(context.getString(R.string.dialog_start_recording))) {

            } else if (text.equals(context.getString(R.string.ongpressed_popup_movie_info)) || text.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                // The info entry opens the series list through a fresh fragment instance, passing
                // the whole item list and the pressed position.
                if (context instanceof MovieSeriesActivity) {
                    new MovieSeriesListFragment().openSeriesList(context, ((MovieSeriesActivity) context).connectionInfo, items, position, defaultPlayer);

                } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                    new MovieSeriesListFragment().openSeriesList(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, items, position, defaultPlayer);

                }
            } else if (text.equals(context.getString(R.string.str_remove_from_favourite))) {
                // Removal and addition share updateFavourite; only the action string differs.
                updateFavourite("remove", model, holder, position);

            } else if (text.equals(context.getString(R.string.str_add_to_favourite))) {
                updateFavourite("add", model, holder, position);

            } else if (text.equals(AppConstants.INTERNAL_PLAYER) || text.contains(".")) {


                // Any label containing a dot is taken as an external player's package name, or it
                // is the internal player constant, and that label is passed on as the player to
                // use.
                VodSeriesListAdapter.playAfterParentalCheck(context, model, () -> {
                    if (context instanceof MovieSeriesActivity) {
                        DateFormats.startRecording(context, ((MovieSeriesActivity) context).connectionInfo, model, text, null, false);

                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        DateFormats.startRecording(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, text, null, false);

                    }
                });


            } else if (text.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                // Casting goes through the same parental check as playback before the item is sent
                // to the cast session.
                VodSeriesListAdapter.playAfterParentalCheck(context, model, () -> {
                    if (context instanceof MovieSeriesActivity) {
                        DateFormats.castItem(context, ((MovieSeriesActivity) context).connectionInfo, model);

                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        DateFormats.castItem(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model);

                    }
                });

            } else if (text.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                // Only the search/history activity offers this entry, so removal always goes
                // through that activity's list.
                removeRecent(model, position);

            }
            // Each choice dismisses the popup after its action is started, including Close and
            // unmatched labels.
            popupWindow.dismiss();
        }));


        // Show dropdown below the clicked view
        if (popupWindow != null && longPressedView != null) {
            // The menu opens from the card's center; for a 200 by 300 px card the x offset is 100
            // and the y offset is -150, so it starts halfway across and halfway up the card.
            popupWindow.showAsDropDown(longPressedView, longPressedView.getWidth()/2, -longPressedView.getHeight()/2);
        }
    }

    /**
     * Returns every field read by buildRequest to its starting value, so a later request carries
     * no ids or flags from an earlier one.
     */
    public final void resetState() {
        isVodOperation = false;
        favouriteState = false;
        seriesFavouriteState = false;
        seriesId = "";
        streamId = "";
        connectionId = "";
        streamType = "";
    }

    @SuppressLint("StaticFieldLeak")
    public final void removeRecent(final BaseModel model, final int position) {

        // The database delete runs in doInBackground, and the listener is told about the removal
        // only in onPostExecute, after the delete has returned.
        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {

                // For models that are neither movies nor series these defaults are passed on
                // unchanged: connection 0 with an empty id and type.
                long connectionId = 0;
                String streamId = "";

                String streamType = "";

                if (model instanceof VodModel) {
                    connectionId = ((VodModel) model).getConnection_id();
                    streamId = ((VodModel) model).getStream_id();
                    streamType = "movie";

                } else if (model instanceof SeriesModel) {
                    connectionId = ((SeriesModel) model).getConnection_id();
                    streamId = ((SeriesModel) model).getSeries_id();
                    streamType = "series";

                }
                // Recents are keyed by connection, stream or series id, and type, so the same id
                // under another connection or type is left alone.
                AppDatabase.getInstance(context).removeRecent(connectionId, streamId, streamType);


                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The listener gets the bind-time position so it can drop that row from its list.
                if (listener != null) {
                    listener.onRecentRemoved(position);
                }
            }


        }.execute();
    }


    public final void syncCloudFavourites() {

        // The endpoint comes from the remote config; the request body itself is built later by
        // apiCallback.buildRequest from the current field values.
        String url = remoteConfig.getCloud_recent_fav_url();
        new CloudSyncTask(context, 11111, url, null, apiCallback).execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String action, final BaseModel item, final VodItemViewHolder holder, final int position) {
        Log.e(TAG, "favouriteTask: action" + action);
        // The fields the cloud request reads are set here, before execute(), not on the worker.
        streamType = item instanceof VodModel ? "movie" : "series";
        // Only the fields for the item's own type are set; the other type's id and flag keep
        // whatever value they had before.
        if (item instanceof VodModel) {
            isVodOperation = true;
            streamId = ((VodModel) item).getStream_id();
            connectionId = String.valueOf(((VodModel) item).getConnection_id());
            favouriteState = action.equalsIgnoreCase("add");
        } else if (item instanceof SeriesModel) {
            isVodOperation = false;
            seriesId = ((SeriesModel) item).getSeries_id();
            connectionId = String.valueOf(((SeriesModel) item).getConnection_id());
            seriesFavouriteState = action.equalsIgnoreCase("add");
        }
        // The database write and the in-memory model update both happen in doInBackground, so a
        // later rebind of this card shows the new favourite state.
        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                if (item instanceof VodModel) {
                    VodModel model = (VodModel) item;

                    if (action.equalsIgnoreCase("add")) {
                        AppDatabase.getInstance(context).setMovieFavourite(model.getConnection_id(), model.getStream_id(), true);
                        model.setFavourite(true);

                    } else {
                        UtilMethods.logDebug("favo1234_eee", "elseee");

                        AppDatabase.getInstance(context).setMovieFavourite(model.getConnection_id(), model.getStream_id(), false);
                        model.setFavourite(false);

                    }
                } else if (item instanceof SeriesModel) {
                    SeriesModel model = (SeriesModel) item;

                    if (action.equalsIgnoreCase("add")) {
                        AppDatabase.getInstance(context).setSeriesFavourite(model.getConnection_id(), model.getSeries_id(), true);
                        model.setFavourite(true);

                    } else {
                        AppDatabase.getInstance(context).setSeriesFavourite(model.getConnection_id(), model.getSeries_id(), false);
                        model.setFavourite(false);

                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The icon is switched straight on the holder passed in, instead of rebinding the
                // whole card.
                if (action.equalsIgnoreCase("add")) {
                    holder.getFavouriteIcon().setVisibility(View.VISIBLE);

                } else {
                    holder.getFavouriteIcon().setVisibility(View.GONE);

                }

                // The event tells other parts of the app that a favourite has changed.
                EventBus.getDefault().post(new FavouriteChangedEvent());

                // Only removals reach the listener, which can then drop the row from a favourites
                // list; additions only show the icon.
                if ((listener != null) && !action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    listener.onFavouriteRemoved(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }
            }


        }.execute();

        // The request's fields are set before execute(), so the first favourite change is synced as well.
        if (remoteConfig != null && remoteConfig.getCloud_recent_fav().equals("true")
                && connectionInfo != null && !streamType.equals("")) {
            // The sync is started right after the database task is launched and does not wait for
            // its onPostExecute.
            syncCloudFavourites();
        } else {

            Log.e(TAG, "favouriteTask: error");
        }

    }

    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayersAndShowMenu(View view, VodItemViewHolder holder, BaseModel model, int position) {
        // The external players are read off the main thread, and the menu is shown only after the
        // read, so it always gets the list current at that moment.
        new BackgroundTask<Void, Void>() {
            // Carries the loaded list from doInBackground to onPostExecute within this one task.
            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                showLongPressMenu(view, externalPlayers, holder, model, position);

            }

            @Override
            public Void doInBackground(Void... voids) {
                externalPlayers = AppDatabase.getInstance(context).getExternalPlayers();

                return null;
            }

        }.execute();
    }

    /**
     * Width is the screen width less the margin, split over the columns; height keeps a 154:231
     * poster ratio, and the multiply comes before the integer divide.
     */
    public void setItemSize(View v, int span_count, int marginIndp) {
        final int itemWidth = (UtilMethods.getScreenWidth(context)
                - UtilMethods.dpToPx(marginIndp)) / span_count;
        v.getLayoutParams().width = itemWidth;
        // For example a 1920 px screen, 100 px of margin and 6 columns give (1920 - 100) / 6 = 303
        // px wide and 303 * 231 / 154 = 454 px high.
        v.getLayoutParams().height = itemWidth * 231 / 154;
    }

    /**
     * Callbacks to the host screen: item taps, and rows to drop after a favourite is removed or a
     * recent entry is deleted.
     */
    public interface OnVodItemListener {
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position);

        void onFavouriteRemoved(int position);

        void onRecentRemoved(int position);
    }

    /**
     * An inner class, so it uses the adapter's context for the vertical-mode check and the
     * foreground drawable.
     */
    public class VodItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView textName;
        public final TextView textDescription;
        public final LinearLayout linearBottom;
        public final FrameLayout frameVod;
        public final ImageView mediaImage;
        public final ImageView imgFavourite;
        public final ImageView imgLock;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodItemViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_name);
            textDescription = itemView.findViewById(R.id.text_description);
            linearBottom = itemView.findViewById(R.id.linear_bottom);
            mediaImage = itemView.findViewById(R.id.media_image);
            frameVod = itemView.findViewById(R.id.frame_vod);
            imgFavourite = itemView.findViewById(R.id.img_favourite);
            imgLock = itemView.findViewById(R.id.img_lock);

            // In vertical mode the card frame gets a foreground drawable layered over the poster.
            if (DateFormats.isVerticalMode(context)) {
                frameVod.setForeground(context.getDrawable(R.drawable.fg_vertical_media_card));
            }
            // Holders are marked not recyclable, so the RecyclerView does not reuse them for other
            // items, and the listeners and focus scale set at bind time stay with the item they
            // were made for.
            setIsRecyclable(false);
        }

        public ImageView getMediaImage() {
            return mediaImage;
        }

        public ImageView getFavouriteIcon() {
            return imgFavourite;
        }

        public ImageView getLockIcon() {
            return imgLock;
        }
    }
}
