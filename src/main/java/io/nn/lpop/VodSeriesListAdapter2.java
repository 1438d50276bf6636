/*
 * Shows movie, series and episode entries as fixed-size poster cards in a RecyclerView, loads
 * their artwork with Glide and enlarges whichever card has focus for remote-control navigation. A
 * tap goes to the supplied listener. A long press loads the external players from the database on
 * a worker task, then opens a popup whose choices play, cast, show info, toggle a favourite or
 * remove the entry from recent history. A favourite toggle writes to the local database on a
 * worker, then shows or hides the card's heart on the UI thread. When remote config enables it,
 * the same change is posted to a cloud endpoint through a callback that reads the adapter's shared
 * state fields and clears them afterward.
 */
package io.nn.lpop;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binding reads rows through ListAdapter's getItem, so it uses the list handed to the ListAdapter.
 * The items list given to the constructor is a separate reference, used only by removeFromRecent
 * and the info action.
 */
public class VodSeriesListAdapter2 extends ListAdapter<VodModel, VodSeriesListAdapter2.VodItemViewHolder> {
    public static final String TAG = "VodSeriesListAdapter";
    public Context context;
    public List<BaseModel> items;
    public LayoutInflater inflater;
    public final int viewTypeVod = 1, viewTypeSeries = 2;
    public RequestOptions requestOptions;
    public ViewPropertyTransition.Animator fadeInListener;
    public ConnectionInfoModel connectionInfo;
    public OnVodItemListener itemListener;
    /**
     * Holds the card that is currently enlarged. It is shared by all holders so that any focus
     * change can shrink the previous card before enlarging the new one.
     */
    public View focusedView;
    /**
     * A card 303 px wide grows to about 351 px (303 × 1.16) while it has focus.
     */
    public static final float FOCUSED_SCALE = 1.16f;  // Scale factor for focused item
    public static final float DEFAULT_SCALE = 1.0f;  // Default scale factor
    /**
     * Read once, when the adapter is built. If it is null, the favourite cloud sync is skipped.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    public View cachedView;
    public Drawable poster_image;
    // State of the last favourite change, sent with the cloud request
    public boolean isVodItem = false;
    public boolean isVodFavourite = false;
    public boolean isSeriesFavourite = false;
    /**
     * Empty strings and false flags mean no change is pending. resetState puts these values back
     * after the cloud call reports success or error.
     */
    public String streamType = "";
    public String streamId = "";
    /**
     * Only a series toggle sets this, so a movie toggle normally leaves it as "" and the request
     * sends an empty series_id.
     */
    public String seriesId = "";
    public String connectionId = "";

    /**
     * The context is used to inflate views, read resources and strings, start Glide and open the
     * database, so it has to outlive the adapter's use.
     */
    public VodSeriesListAdapter2(Context mContext, List<BaseModel> mList, OnVodItemListener listener, ConnectionInfoModel connectionInfoModel, Drawable poster_image) {
        super(VodModel.DIFF_CALLBACK);
        this.context = mContext;
        this.items = mList;
        this.itemListener = listener;
        this.inflater = LayoutInflater.from(mContext);
        this.connectionInfo = connectionInfoModel;
        this.poster_image = poster_image;
        // The animator sets the view fully transparent and then animates alpha from 0 to 1 over
        // 500 ms.
        this.fadeInListener = new ViewPropertyTransition.Animator() {
            @Override
            public void animate(View view) {
                view.setAlpha(0f);  // Set the initial alpha to 0
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);  // Animate from 0 to 1
                animator.setDuration(500);  // Duration of the fade-in animation
                animator.start();
            }
        };
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, and
        // memory caching is skipped, so a card that binds again decodes its poster from disk.
        // ARGB_8888 uses 4 bytes per pixel.
        this.requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)  // Disk cache strategy
                .skipMemoryCache(true)
                .format(DecodeFormat.PREFER_ARGB_8888)  // Decode as ARGB_8888
                ;


        // Either branch only logs. The constructor leaves the poster_image field as it was passed
        // in.
        if (poster_image == null) {
            Log.e(TAG, "onBindViewHolder:poster_image is null ");
            mContext.getResources().getDrawable(R.drawable.cover_vod);
        } else {
            Log.e(TAG, "onBindViewHolder:poster_image is not null ");
        }

    }

    // Sync favourites to the cloud
    public final void syncCloudFavourites() {
        // The endpoint URL comes from remote config. The request body is built later by
        // requestCallback.buildRequest from the state fields, so those fields must be set before
        // this runs.
        String url = remoteConfig.getCloud_recent_fav_url();
        // requestCallback is passed in so the task can build the POST body and report the outcome
        // back to this adapter.
        new CloudSyncTask(context, 11111, url, null, requestCallback).execute();
    }

    // Callback to handle success or error of cloud requests
    public ApiCallback requestCallback = new ApiCallback() {
        @Override
        public void onSuccess() {
            // Success and error both end in resetState, so the next toggle starts from default
            // state whatever the result.
            Log.e(TAG, "onSuccess: called");
            resetState();
        }

        @Override
        public void onError(String error, int errorCode) {
            Log.e(TAG, "onError: called");
            resetState();
        }

        @Override
        public void onStart() {

        }


        @SuppressLint("StaticFieldLeak")
        @Override
        public ApiRequest buildRequest() {
            String operation = "";
            // The flag is chosen by item type. toggleFavourite("add", seriesItem) sets isVodItem
            // false and isSeriesFavourite true, which gives "add". Any other action on that item
            // gives "del".
            String favourite = isVodItem ? (isVodFavourite ? "add" : "del") : (isSeriesFavourite ? "add" : "del");
            // Sent as a POST that carries the connection's details and the item identity. The
            // stream id gets a "favorite_" prefix, so stream "123" is sent as "favorite_123". A
            // series toggle leaves streamId at "", so it is sent as just "favorite_".
            return new ApiEndpoints.Builder()
                    .setMethod(ApiEndpoints.POST)
                    .addParam("fbname", remoteConfig.getAbout_name())
                    .addParam("friendlyname", connectionInfo.getFriendly_name())  // Connection friendly name
                    .addParam("url", connectionInfo.getDomain_url())  // Server URL
                    .addParam("user", connectionInfo.getUsername())  // Username
                    .addParam("pass", connectionInfo.getPassword())  // Password
                    .addParam("type", "favorite")  // Type
                    .addParam("fav", "true")  // Favorite flag
                    .addParam("history", "false")  // History flag
                    .addParam("stream_type", streamType)
                    .addParam("connectionId", connectionId)  // Connection ID
                    .addParam("stream_id", "favorite_" + streamId)  // Stream ID
                    .addParam("series_id", seriesId.equals("") ? "" : "favorite_" + seriesId)  // Series ID
                    .addParam("operation", operation)  // No operation
                    .addParam("id", "")  // No ID
                    .addParam("reqtype", favourite)  // Favourite status
                    .build();
        }

        @Override
        public void onStream(@Nullable InputStream responseStream) {

        }

        @Override
        public void onResponse(String response) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }
    };

    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(BaseModel baseModel, int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // These defaults are passed to removeRecent when the model is neither a VodModel
                // nor a SeriesModel, for example an episode.
                long connectionId = 0;
                String streamId = "";
                String streamType = "";
                if (baseModel instanceof VodModel) {
                    connectionId = ((VodModel) baseModel).getConnection_id();
                    // Movies are keyed by stream id with type "movie". Series are keyed by series
                    // id with type "series".
                    streamId = ((VodModel) baseModel).getStream_id();
                    streamType = "movie";
                } else if (baseModel instanceof SeriesModel) {
                    connectionId = ((SeriesModel) baseModel).getConnection_id();
                    streamId = ((SeriesModel) baseModel).getSeries_id();
                    streamType = "series";
                }
                AppDatabase.getInstance(context).removeRecent(connectionId, streamId, streamType);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                items.remove(position);
                // The whole adapter redraws rather than a single removal, so every visible card
                // binds again with fresh positions.
                notifyDataSetChanged();
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void toggleFavourite(String action, BaseModel item, VodItemViewHolder holder, int position) {
        Log.e(TAG, "favouriteTask: action" + action);
        // The fields the cloud request reads are set here, before execute(), not on the worker.
        streamType = item instanceof VodModel ? "movie" : "series";
        // For a movie only streamId changes, and for a series only seriesId changes. The other id
        // keeps whatever value it had, which is "" after resetState.
        if (item instanceof VodModel) {
            isVodItem = true;
            streamId = ((VodModel) item).getStream_id();
            connectionId = String.valueOf(((VodModel) item).getConnection_id());
            isVodFavourite = action.equalsIgnoreCase("add");
        } else if (item instanceof SeriesModel) {
            isVodItem = false;
            seriesId = ((SeriesModel) item).getSeries_id();
            connectionId = String.valueOf(((SeriesModel) item).getConnection_id());
            isSeriesFavourite = action.equalsIgnoreCase("add");
        }
        // The database write and the model's favourite flag both change on the worker thread. The
        // heart icon and the listener are handled afterward on the UI thread.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (item instanceof VodModel) {
                    VodModel vodModel = (VodModel) item;
                    if (action.equalsIgnoreCase("add")) {
                        AppDatabase.getInstance(context).setMovieFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        vodModel.setFavourite(true);
                    } else {
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context).setMovieFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }
                } else if (item instanceof SeriesModel) {
                    SeriesModel seriesModel = (SeriesModel) item;
                    if (action.equalsIgnoreCase("add")) {
                        AppDatabase.getInstance(context).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), true);
                        seriesModel.setFavourite(true);
                    } else {
                        AppDatabase.getInstance(context).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), false);
                        seriesModel.setFavourite(false);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (action.equalsIgnoreCase("add")) {
                    // The icon is set directly on the holder that was long-pressed, so the card
                    // updates without waiting for the list to bind again.
                    holder.getFavouriteImage().setVisibility(View.VISIBLE);
                } else {
                    holder.getFavouriteImage().setVisibility(View.GONE);
                }
                if (itemListener != null) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    // The listener gets the position captured at bind time, not a position looked
                    // up again.
                    itemListener.onFavouriteChanged(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }

            }
        }.execute();
        // The sync starts right after the database task is queued, not after it finishes, so the
        // two run independently. It needs the remote flag to be exactly "true" and a connection.
        // streamType is always "movie" or "series" by this point.
        if (remoteConfig != null && remoteConfig.getCloud_recent_fav().equals("true") && connectionInfo != null && !streamType.equals("")) {
            syncCloudFavourites();
        } else {
            Log.e(TAG, "favouriteTask: error");
        }
    }


    // Method to reset the state after operation
    public final void resetState() {
        isVodItem = false;
        isVodFavourite = false;
        isSeriesFavourite = false;
        seriesId = "";
        streamId = "";
        connectionId = "";
        streamType = "";
    }


    @NonNull
    @Override
    public VodItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.cardview_vod_item, parent, false);
        // Card width comes from the fragment's column count minus a 50 dp total margin. The size
        // is fixed here once for each created view.
        setCardSize(itemView, MovieSeriesListFragment.SPAN_COUNT, 50);
        return new VodItemViewHolder(itemView);
    }

    /**
     * The title whose marquee is running. It is cleared on every focus change.
     */
    public TextView selectedTitle = null;

    /**
     * width = (screenWidth − dpToPx(m)) / col, and height = width × 231 / 154, which is a 1.5
     * ratio. With a 1920 px screen, dpToPx(50) returning 100 and 6 columns: (1920−100)/6 = 303 and
     * 303×231/154 = 454, both after integer truncation.
     */
    public void setCardSize(View v, int col, int m) {
        int screenWidth = UtilMethods.getScreenWidth(context);
        int marginSize = UtilMethods.dpToPx(m);
        int updatedWidth = (screenWidth - (marginSize)) / col;
        v.getLayoutParams().width = updatedWidth;
        v.getLayoutParams().height = (updatedWidth * 231) / 154;
    }

    // A variable to store the current popup
    public PopupWindow popupWindow;

    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayers(View longPressedView, VodItemViewHolder holder, BaseModel baseModel, int position) {
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Show the popup once the external players are loaded
                showPopupMenu(longPressedView, externalPlayers, holder, baseModel, position);
            }

            @Override
            public Void doInBackground(Void... voids) {
                // Fetch the external players from the database
                externalPlayers = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        }.execute();
    }

    /**
     * Menu labels are both displayed and used to dispatch the click, so each choice is recognised
     * by its exact text. External players are shown by package name. The holder and position are
     * passed through to the favourite and recent actions.
     */
    public final void showPopupMenu(View longPressedView, List<ExternalPlayerModel> externalPlayers, VodItemViewHolder holder, BaseModel baseModel, int position) {
        // Dismiss any existing popup window
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Inflate the custom popup layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_popup);
        // Set RecyclerView layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Create the PopupWindow object with custom layout and size
        popupWindow = new PopupWindow(view, (int) context.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Prepare the list of menu items to show in RecyclerView
        ArrayList<String> menuItems = new ArrayList<>();
        // For a movie the order is Play, Movie info, add or remove favourite, then Cast if a
        // session exists, then Remove from recent on the history screen, then external players,
        // and Close last.
        if (baseModel instanceof VodModel) {
            menuItems.add(context.getString(R.string.longpressed_popup_play));
            menuItems.add(context.getString(R.string.ongpressed_popup_movie_info));
            if (((VodModel) baseModel).isFavourite()) {
                menuItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(R.string.str_add_to_favourite));
            }

            // Cast appears only while a cast session exists.
            if (CastManager.castSession != null) {
                menuItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
            // Remove from recent is offered only on the universal search screen when it is showing
            // history.
            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                menuItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (baseModel instanceof SeriesModel) {
            menuItems.add(context.getString(R.string.ongpressed_popup_series_info));
            if (((SeriesModel) baseModel).isFavourite()) {
                menuItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(R.string.str_add_to_favourite));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                menuItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (baseModel instanceof SeriesInfoModel.Episodes) {
            menuItems.add(context.getString(R.string.longpressed_popup_play));
            if (CastManager.castSession != null) {
                menuItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }

        // Only movies and episodes list external players. The default player for that type is left
        // out because Play already launches with it.
        if (baseModel instanceof VodModel || baseModel instanceof SeriesInfoModel.Episodes) {
            if (externalPlayers != null) {
                String defaultPlayerPackage = "";
                if (baseModel instanceof VodModel) {
                    defaultPlayerPackage = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
                } else if (baseModel instanceof SeriesInfoModel.Episodes) {
                    defaultPlayerPackage = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
                }
                for (int i = 0; i < externalPlayers.size(); i++) {
                    ExternalPlayerModel ext = externalPlayers.get(i);
                    if (!defaultPlayerPackage.equals(ext.getPlayer_package_name())) {
                        menuItems.add(ext.getPlayer_package_name());
                    }
                }
            }
        }
        // Close is always last. Its label matches no branch below, so choosing it only dismisses
        // the popup.
        menuItems.add(context.getString(R.string.popup_close));
        // Set the adapter for the RecyclerView
        recyclerView.setAdapter(new PopupListAdapter(context, menuItems, new PopupListAdapter.OnPopupItemClickListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder popupHolder, int popupPosition) {
                // Handle the selected menu item
                String selectedItem = menuItems.get(popupPosition);
                // The default player is looked up again at click time, so a preference changed
                // while the popup was open is used.
                String defaultPlayerPackage = "";
                if (baseModel instanceof VodModel) {
                    defaultPlayerPackage = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
                } else if (baseModel instanceof SeriesInfoModel.Episodes) {
                    defaultPlayerPackage = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
                }
                if (selectedItem.equals(context.getString(R.string.longpressed_popup_play))) {
                    final String defaultPlayer = defaultPlayerPackage;
                    // Play starts only after the parental check passes. It uses the default player
                    // package, and the active screen supplies the connection.
                    VodSeriesListAdapter.playAfterParentalCheck(context, baseModel, () -> {
                        if (context instanceof MovieSeriesActivity) {
                            DateFormats.startRecording(context, ((MovieSeriesActivity) context).connectionInfo, baseModel, defaultPlayer, null, false);
                        } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                            DateFormats.startRecording(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, baseModel, defaultPlayer, null, false);
                        }
                    });
                } else if (selectedItem.equals(context.getString(R.string.dialog_start_recording))) {
                    // Recording has no action here
                } else if (selectedItem.equals(context.getString(R.string.ongpressed_popup_movie_info)) || selectedItem.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                    // Info opens through a new MovieSeriesListFragment instance. It receives the
                    // items list and the bound position rather than the model itself.
                    if (context instanceof MovieSeriesActivity) {
                        new MovieSeriesListFragment().openSeriesList(context, ((MovieSeriesActivity) context).connectionInfo, items, position, defaultPlayerPackage);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        new MovieSeriesListFragment().openSeriesList(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, items, position, defaultPlayerPackage);
                    }
                } else if (selectedItem.equals(context.getString(R.string.str_remove_from_favourite))) {
                    // "remove" is not "add", so toggleFavourite clears the favourite and sends
                    // "del" when cloud sync runs.
                    toggleFavourite("remove", baseModel, holder, position);
                } else if (selectedItem.equals(context.getString(R.string.str_add_to_favourite))) {
                    toggleFavourite("add", baseModel, holder, position);
                } else if (selectedItem.equals(AppConstants.INTERNAL_PLAYER) || selectedItem.contains(".")) {
                    VodSeriesListAdapter.playAfterParentalCheck(context, baseModel, () -> {
                        if (context instanceof MovieSeriesActivity) {
                            DateFormats.startRecording(context, ((MovieSeriesActivity) context).connectionInfo, baseModel, selectedItem, null, false);
                        } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                            DateFormats.startRecording(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, baseModel, selectedItem, null, false);
                        }
                    });
                } else if (selectedItem.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    VodSeriesListAdapter.playAfterParentalCheck(context, baseModel, () -> {
                        if (context instanceof MovieSeriesActivity) {
                            DateFormats.castItem(context, ((MovieSeriesActivity) context).connectionInfo, baseModel);
                        } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                            DateFormats.castItem(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, baseModel);
                        }
                    });
                } else if (selectedItem.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    removeFromRecent(baseModel, position);
                }
                // The popup is dismissed after every choice, including Close and labels that
                // matched nothing.
                popupWindow.dismiss();  // Close the popup after the selection
            }
        }));
        // For a 303×454 card, x = 151 and y = −227. The popup's top-left then sits at the card's
        // horizontal centre, half the card's height above its bottom edge.
        if (popupWindow != null && longPressedView != null) {
            // Calculate x, y offsets
            int x = longPressedView.getWidth() / 2;
            int y = -longPressedView.getHeight() / 2;
            // Show the popup below the long-pressed view centered
            popupWindow.showAsDropDown(longPressedView, x, y);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VodItemViewHolder holder, int position) {
        // The runtime type of the item decides which fields fill the card. A type that matches no
        // branch binds empty text with the heart and lock hidden.
        BaseModel item = getItem(position);
        if (holder instanceof VodItemViewHolder) {
            Log.e(TAG, "onBindViewHolder: called VodItemViewHolder");
            String name = "";
            String category_name = "";
            boolean isFavourite = false, isLocked = false;
            String imageUrl = "";
            if (item instanceof VodModel) {
                Log.e(TAG, "onBindViewHolder: called VodModel");
                VodModel vodModel = (VodModel) item;
                name = vodModel.getName();
                category_name = vodModel.getCategory_name(); // Set description
                isFavourite = vodModel.isFavourite();
                isLocked = vodModel.isParental_control();
                imageUrl = vodModel.getStream_icon();
                holder.getMediaImage().setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (item instanceof SeriesModel) {
                Log.e(TAG, "onBindViewHolder: called SeriesModel ");
                SeriesModel seriesModel = (SeriesModel) item;
                name = seriesModel.getName();
                category_name = seriesModel.getCategory_name(); // Set description
                isFavourite = seriesModel.isFavourite();
                isLocked = seriesModel.isParental_control();
                imageUrl = seriesModel.getStream_icon();
                holder.getMediaImage().setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (item instanceof SeriesInfoModel.Episodes) {
                Log.e(TAG, "onBindViewHolder: called SeriesModel Episodes");
                SeriesInfoModel.Episodes seriesInfoModel = (SeriesInfoModel.Episodes) item;
                name = seriesInfoModel.getTitle();
                // Season 2 is shown as "Season 2".
                category_name = "Season " + seriesInfoModel.getSeason();
                imageUrl = seriesInfoModel.getMovie_image();
                holder.getMediaImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.getWatchedFrame().setVisibility(seriesInfoModel.isWatched() ? View.VISIBLE : View.GONE);
            } else {
                Log.e(TAG, "onBindViewHolder: called else ");
            }

            holder.titleText.setText(name);
            holder.descriptionText.setText(category_name); // Set description
            if (isFavourite) {
                holder.getFavouriteImage().setVisibility(View.VISIBLE);
            } else {
                holder.getFavouriteImage().setVisibility(View.GONE);
            }
            if (isLocked) {
                holder.getLockImage().setVisibility(View.VISIBLE);
            } else {
                holder.getLockImage().setVisibility(View.GONE);
            }
            Log.e(TAG, "onBindViewHolder: hieght---------------" + holder.itemView.getLayoutParams().height);
            Log.e(TAG, "onBindViewHolder: width---------------" + holder.itemView.getLayoutParams().width);

            // Handle image loading using Glide
            if (imageUrl != null && !imageUrl.isEmpty()) {

                Glide.with(context).load(imageUrl).apply(requestOptions).into(holder.getMediaImage());
            }

            // Click Listeners
            bindClickEvents(holder, position, item);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position returns its own type number, so RecyclerView only reuses a holder for a
        // row at the same position.
        return position;
    }

    private void bindClickEvents(VodItemViewHolder holder, int position, BaseModel item) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.logDebug("click123_", "click123");
                if (itemListener != null) {
                    itemListener.onItemClick(holder, item, position);
                }
            }
        });
        // Load the external players, then show the popup menu
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                loadExternalPlayers(v, holder, item, position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Every focus event, gained or lost, first stops the previous marquee and shrinks
                // the previously enlarged card. Only a gained focus then enlarges the new card and
                // starts its marquee.
                if (selectedTitle != null) {
                    selectedTitle.setSelected(false);
                }
                // Reset previous item scaling and deselect it
                if (focusedView != null) {
                    // The previous card is set back to 1.0 before the new one is raised to 1.16.
                    // Two cards can therefore never stay enlarged together through this listener.
                    ViewScaleAnimator.setScaleX(focusedView, DEFAULT_SCALE);
                    ViewScaleAnimator.setScaleY(focusedView, DEFAULT_SCALE);
                    focusedView.setSelected(false);
                }
                // If focused, apply scaling and select text
                if (hasFocus) {
                    selectedTitle = holder.titleText;
                    selectedTitle.setSelected(true);  // Start marquee

                    focusedView = holder.itemView;
                    ViewScaleAnimator.setScaleX(focusedView, FOCUSED_SCALE);
                    ViewScaleAnimator.setScaleY(focusedView, FOCUSED_SCALE);
                    focusedView.setSelected(true);
                }
            }
        });


    }

    /**
     * An inner class, so each holder can use the adapter's context.
     */
    public class VodItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView descriptionText;
        public final LinearLayout bottomLayout;
        public final ImageView mediaImage;
        public final FrameLayout vodFrame;
        public final ImageView favouriteImage;
        public final ImageView lockImage;
        public final FrameLayout watchedFrame;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodItemViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text_name);
            descriptionText = itemView.findViewById(R.id.text_description);
            bottomLayout = itemView.findViewById(R.id.linear_bottom);
            mediaImage = itemView.findViewById(R.id.media_image);
            vodFrame = itemView.findViewById(R.id.frame_vod);
            favouriteImage = itemView.findViewById(R.id.img_favourite);
            lockImage = itemView.findViewById(R.id.img_lock);
            watchedFrame = itemView.findViewById(R.id.flwatched);
            // Runs once for each created holder, not once for each bind.
            DateFormats.initialize(context);
        }

        public ImageView getMediaImage() {
            return mediaImage;
        }

        public ImageView getFavouriteImage() {
            return favouriteImage;
        }

        public ImageView getLockImage() {
            return lockImage;
        }

        public FrameLayout getWatchedFrame() {
            return watchedFrame;
        }
    }

    /**
     * onItemClick receives the holder, the model and the position captured at bind time.
     * onFavouriteChanged is called after the database update for a favourite toggle completes.
     */
    public interface OnVodItemListener {
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position);

        void onFavouriteChanged(int position);
    }
}
