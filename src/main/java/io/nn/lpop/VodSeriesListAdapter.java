/*
 * Shows a list of movie, series or episode cards in a RecyclerView, loads their posters with Glide
 * and enlarges the card that has focus. A long press reads the saved external players from the
 * database off the main thread, then builds a popup whose entries lead to playback behind a
 * parental check, the info screen, casting, favourites or removal from recent history. A favourite
 * change is written to the database in a background task, updates the card's icon, tells the
 * listener and posts a FavouriteChangedEvent on EventBus. When the remote config turns on cloud
 * sync, shared fields are filled for the request that requestCallback builds and are cleared once
 * the request finishes. filter() rebuilds the displayed list from the full copy.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.MovieSeriesDetailFragment;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VodSeriesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * getItemCount and onBindViewHolder read this list, so positions given to the listener and to
     * the popup index the filtered view, not allItems.
     */
    public List<BaseModel> displayedItems; //variable for views
    public List<BaseModel> allItems;
    public boolean isEpisode;
    public String episodePosterImage = "";
    public Drawable posterDrawable;
    /**
     * All holders share selectedTitleView and focusedView. The focus listener uses them to undo
     * the previous card's selection and scale before it marks the new card.
     */
    public TextView selectedTitleView = null;
    public final int vodViewType = 1;
    public final int episodeViewType = 2;
    public ConnectionInfoModel connectionInfo;
    public static final String TAG = "VodSeriesListAdapter";
    /**
     * Values 1 to 4 pick a branch in sortItems' comparator, and any other value makes every pair
     * compare equal. sortItems overwrites this from preferences when the list starts with a movie
     * or a series; otherwise it keeps its last value.
     */
    public int sortOrder = 2;
    /**
     * Read once when the adapter is built. toggleFavourite checks it for null before syncing, but
     * requestCallback.buildRequest reads it without a check.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * The fields on this line and the next two are set by toggleFavourite just before a cloud
     * sync, read by requestCallback.buildRequest and put back to false or empty by resetFlags.
     */
    public boolean vodItemSelected = false;
    public String streamType = "", streamId = "", seriesId = "", connectionId = "";
    public boolean vodFavouriteFlag = false, seriesFavouriteFlag = false;
    /**
     * Only one popup is kept. showLongPressMenu dismisses the old one before it replaces it.
     */
    public PopupWindow popupWindow;
    public View focusedView;
    /**
     * A focused card is drawn at 116% of its size on both axes and goes back to 100% when focus
     * moves.
     */
    public static final float FOCUSED_SCALE = 1.16f;
    public static final float DEFAULT_SCALE = 1.0f;
    public ItemActionListener itemListener;
    public View rootView;
    /**
     * CloudSyncTask uses this callback. The request is built from the adapter fields as they stand
     * when buildRequest runs, not when the callback is created.
     */
    public ApiCallback requestCallback = new ApiCallback() {
        @Override
        public void onSuccess() {

            Log.e(TAG, "onSuccess: called");
            // The sync fields are cleared after a success so that the next toggle starts from the
            // defaults.
            resetFlags();

        }

        @Override
        public void onError(String error, int statusCode) {

            Log.e(TAG, "onError: called");
            // An error clears the fields the same way, so a failed sync never leaves values behind
            // for the next request.
            resetFlags();

        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public ApiRequest buildRequest() {


            // A POST that describes one favourite change, along with the connection's friendly
            // name, domain, username and password taken from connectionInfo.
            return new ApiEndpoints.Builder()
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
                    .addParam("reqtype", vodItemSelected ? !vodFavouriteFlag ? "del" : "add" : !seriesFavouriteFlag ? "del" : "add")
                    .build();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResponse(String rawData) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }
    };

    /**
     * Callbacks to the host. onItemClick fires on a tap, onFavouriteRemoved only after a favourite
     * is removed, and onRecentItemRemoved after a recent-history row is deleted.
     */
    public interface ItemActionListener {
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position);

        void onFavouriteRemoved(int position);

        void onRecentItemRemoved(int position);
    }

    /**
     * The caller's list is used directly as displayedItems, so filter() clears and refills that
     * same list. allItems is a separate copy that keeps every item. This lets a filter be undone,
     * but later changes the caller makes to its own list are not reflected in allItems; setItems()
     * replaces both.
     */
    public VodSeriesListAdapter(Context context, List<BaseModel> data, ItemActionListener listener, ConnectionInfoModel connectionInfo, Drawable image, boolean isEpisode, String episodePosterImage) {
        this.context = context;
        this.displayedItems = data;
        this.allItems = new ArrayList<>(data); //set all item
        this.itemListener = listener;
        layoutInflater = LayoutInflater.from(context);
        this.connectionInfo = connectionInfo;
        this.posterDrawable = image;
        this.isEpisode = isEpisode;
        this.episodePosterImage = episodePosterImage;
    }

    // Create a new ViewHolder for each item
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends on the isEpisode flag and not on viewType, so one adapter instance
        // shows only one card design.
        View cardView = layoutInflater.inflate(isEpisode ? R.layout.cardview_episode_item : R.layout.cardview_vod_item, parent, false);
        // The card is sized before it is attached, and each card takes an equal share of the
        // screen width per column of the fragment's grid.
        setCardSize(cardView, MovieSeriesListFragment.SPAN_COUNT, 30);
        return new SeriesViewHolder(cardView);
    }

    // Bind data to the ViewHolder
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Reads the holder's absolute position rather than the position argument. The listeners
        // below capture this value, so a click or menu action reports the position the card had
        // when it was bound.
        final int adapterPosition = holder.getAbsoluteAdapterPosition();
        final BaseModel bModel = displayedItems.get(adapterPosition);
        if (holder instanceof SeriesViewHolder) {
            SeriesViewHolder seriesHolder = (SeriesViewHolder) holder;
            String imageLink = "";
            String name = "";
            String description = "";
            boolean favourite = false;
            boolean parental_control = false;
            // Each model branch fills in the same local values. A type that none of the branches
            // covers, such as SeriesInfoModel.Seasons, keeps empty text with the favourite and
            // lock icons hidden.
            if (bModel instanceof VodModel) {
                seriesHolder.bottomView.setVisibility(View.GONE);
                VodModel vModel = (VodModel) bModel;
                name = vModel.getName();
                description = vModel.getCategory_name();
                imageLink = vModel.getStream_icon();
                favourite = vModel.isFavourite();
                parental_control = vModel.isParental_control();
            } else if (bModel instanceof SeriesModel) {
                seriesHolder.bottomView.setVisibility(View.GONE);
                SeriesModel sModel = (SeriesModel) bModel;
                name = sModel.getName();
                description = sModel.getCategory_name();
                imageLink = sModel.getStream_icon();
                favourite = sModel.isFavourite();
                parental_control = sModel.isParental_control();
                // Series posters are stretched to fill the card, while episode stills below are
                // cropped to it.
                seriesHolder.posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (bModel instanceof SeriesInfoModel.Episodes) {
                seriesHolder.bottomView.setVisibility(View.VISIBLE);
                SeriesInfoModel.Episodes eModel = (SeriesInfoModel.Episodes) bModel;
                name = eModel.getTitle();
                description = "Season " + eModel.getSeason();
                imageLink = eModel.getMovie_image();
                seriesHolder.posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The watched overlay is driven only by the episode's own flag. Movie and series
                // cards never change it here.
                seriesHolder.watchedFrame.setVisibility(eModel.isWatched() ? View.VISIBLE : View.GONE);
            }

            seriesHolder.nameText.setText(name);
            seriesHolder.descriptionText.setText(description);

            if (favourite) {
                seriesHolder.favouriteIcon.setVisibility(View.VISIBLE);
            } else {
                seriesHolder.favouriteIcon.setVisibility(View.GONE);
            }

            if (parental_control) {
                seriesHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                seriesHolder.lockIcon.setVisibility(View.GONE);
            }

            // Clears the previous image first, so a card whose load is still running or fails
            // never shows another card's poster.
            seriesHolder.posterImage.setImageDrawable(null);

            Drawable drawable = null;
            ImageView imageView = null;
            // Episodes and seasons use a fallback chain: an empty link shows the cover_vod
            // drawable, a null link uses the static posterUrl of the detail screen if it is set,
            // and any other link is loaded as it is.
            if (bModel instanceof SeriesInfoModel.Episodes || bModel instanceof SeriesInfoModel.Seasons) {
                // An empty string and null are treated differently. Only "" goes straight to the
                // bundled drawable, and null goes on to the fallbacks below.
                if (imageLink != null && imageLink.isEmpty()) {
                    imageView = seriesHolder.posterImage;
                    drawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    imageView.setImageDrawable(drawable);
                } else {
                    if (imageLink == null) {
                        // Episodes without their own image borrow the poster of the series that
                        // the detail fragment last kept in its static field.
                        if (MovieSeriesDetailFragment.posterUrl != null && !MovieSeriesDetailFragment.posterUrl.isEmpty()) {
                            Glide.with(context)
                                    .load(MovieSeriesDetailFragment.posterUrl)
                                    .override(1080, 1920)
                                    .centerCrop()
                                    .placeholder(R.drawable.cover_vod)
                                    .error(R.drawable.cover_vod)
                                    .into(seriesHolder.posterImage);
                        } else {
                            Glide.with(context)
                                    .load(R.drawable.cover_vod)
                                    .placeholder(R.drawable.cover_vod)
                                    .error(R.drawable.cover_vod)
                                    .into(seriesHolder.posterImage);
                        }
                    } else {
                        Glide.with(context)
                                .load(imageLink)
                                .override(1080, 1920)
                                .centerCrop()
                                .placeholder(R.drawable.cover_vod)
                                .error(R.drawable.cover_vod)
                                .into(seriesHolder.posterImage);
                    }
                    // The card is dimmed to 80% opacity only on the Glide paths. An empty link
                    // leaves it fully opaque.
                    seriesHolder.posterImage.setAlpha(0.8f);
                }
            } else {
                // Movies and series have the same empty/null/link split, without the detail-screen
                // fallback and without dimming.
                if (imageLink != null && imageLink.isEmpty()) {
                    imageView = seriesHolder.posterImage;
                    drawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    imageView.setImageDrawable(drawable);
                } else if (imageLink == null) {
                    Glide.with(context)
                            .load(R.drawable.cover_vod)
                            .placeholder(R.drawable.cover_vod)
                            .error(R.drawable.cover_vod)
                            .into(seriesHolder.posterImage);
                } else {
                    Glide.with(context)
                            .load(imageLink)
                            .override(1080, 1920)
                            .centerCrop()
                            .placeholder(R.drawable.cover_vod)
                            .error(R.drawable.cover_vod)
                            .into(seriesHolder.posterImage);
                }
            }


            // Set click listeners
            seriesHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilMethods.logDebug("click123_", "click123");
                    // The tap is forwarded only when a listener was supplied, with the position
                    // captured at bind time.
                    if (itemListener != null) {
                        itemListener.onItemClick(holder, bModel, adapterPosition);
                    }
                }
            });

            seriesHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning true consumes the long press, so a plain click does not follow it.
                    loadExternalPlayersAndShowMenu(v, seriesHolder, bModel, adapterPosition);
                    return true;
                }
            });

            seriesHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    // Both the text selection and the scale are undone on every focus change, in
                    // either direction, before the new card is marked.
                    if (selectedTitleView != null) {
                        selectedTitleView.setSelected(false);
                    }
                    if (focusedView != null) {
                        ViewScaleAnimator.setScaleX(focusedView, DEFAULT_SCALE);
                        ViewScaleAnimator.setScaleY(focusedView, DEFAULT_SCALE);
                        focusedView.setSelected(false);

                    }

                    // On focus loss nothing is marked, so after the reset above no card stays
                    // enlarged.
                    if (hasFocus) {
                        selectedTitleView = seriesHolder.nameText;
                        selectedTitleView.setSelected(true);

                        focusedView = seriesHolder.itemView;
                        ViewScaleAnimator.setScaleX(focusedView, FOCUSED_SCALE);
                        ViewScaleAnimator.setScaleY(focusedView, FOCUSED_SCALE);
                        focusedView.setSelected(true);
                    }
                }
            });

            // imageView is non-null only on the empty-link path, so this sets the cover_vod
            // placeholder again for movie and series cards. Episodes and seasons are left out.
            if (imageView != null && !(bModel instanceof SeriesInfoModel.Episodes) && !(bModel instanceof SeriesInfoModel.Seasons)) {
                imageView.setImageDrawable(drawable);
            }


        }
    }

    // Return the total number of items
    @Override
    public int getItemCount() {
        // Counts the filtered list, so it changes after filter() or setItems().
        return displayedItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever the list is filtered or
        // reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type. RecyclerView pools holders by type, so two
        // positions never share a holder.
        return position;
    }

    // ViewHolder class
    public class SeriesViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView descriptionText;
        public final LinearLayout bottomLayout;
        public final ImageView posterImage;
        public final View vodFrame;
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;
        public final FrameLayout watchedFrame;
        public final View bottomView;

        /**
         * Looks up every child view once per card. Ids missing from the inflated layout give null
         * fields, which binding would dereference.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public SeriesViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_name);
            descriptionText = itemView.findViewById(R.id.text_description);
            bottomLayout = itemView.findViewById(R.id.linear_bottom);
            posterImage = itemView.findViewById(R.id.media_image);
            vodFrame = itemView.findViewById(R.id.frame_vod);
            favouriteIcon = itemView.findViewById(R.id.img_favourite);
            lockIcon = itemView.findViewById(R.id.img_lock);
            watchedFrame = itemView.findViewById(R.id.flwatched);
            bottomView = itemView.findViewById(R.id.rl_bottomview);
            // Called with the adapter's context each time a holder is created.
            DateFormats.initialize(context);
            // With recycling off, each holder is dropped after it scrolls away instead of being
            // rebound, so each bind starts from freshly inflated views.
            setIsRecyclable(false);
        }

    }

    /**
     * This replaces the displayed list and, as the constructor does, the copy that filter()
     * searches.
     */
    public void setItems(List<BaseModel> itemCollection) {
        // The new list is used as it is and is not copied, so later filter() calls clear and
        // refill the caller's list.
        this.displayedItems = itemCollection;
        this.allItems = new ArrayList<>(itemCollection);
        notifyDataSetChanged();
    }


    /**
     * With an empty or null query it re-sorts allItems by the stored preference and shows them
     * all. Otherwise it keeps the current order of allItems and shows the items whose name or
     * title contains the query, ignoring case.
     */
    public void filter(String searchQuery) {
        // Clearing first means the loop below only appends, so the result never holds duplicates
        // from an earlier filter.
        displayedItems.clear();
        if (searchQuery == null || searchQuery.isEmpty()) {
            // Sorts the backup copy in place, so the next non-empty filter keeps this order too.
            sortItems(allItems);
            displayedItems.addAll(allItems);
        } else {
            // Example: "MAN" becomes "man" and matches "Batman" and "Mandalorian". A movie whose
            // name is null is skipped rather than causing a failure.
            searchQuery = searchQuery.toLowerCase();
            for (BaseModel item : allItems) {
                String name = null;
                if (item instanceof VodModel) {
                    name = ((VodModel) item).getName();
                } else if (item instanceof SeriesModel) {
                    name = ((SeriesModel) item).getName();
                } else if (item instanceof SeriesInfoModel.Episodes) {
                    name = ((SeriesInfoModel.Episodes) item).getTitle();
                }
                if (name != null && name.toLowerCase().contains(searchQuery.toLowerCase())) {
                    displayedItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the option labels in display order and shows them in a focusable popup. A choice is
     * handled by comparing its label text against the string resources, so the order of the checks
     * in onItemClick decides which branch wins.
     */
    public final void showLongPressMenu(View parentView, final List<ExternalPlayerModel> externalPlayers, final SeriesViewHolder holder, final BaseModel model, final int position) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView recyclerViewPopup = menuView.findViewById(R.id.recycler_popup);
        recyclerViewPopup.setLayoutManager(new LinearLayoutManager(context));
        // Passing true makes the popup take focus, so a remote or keyboard can move through its
        // list. The width comes from a dimension resource and the height wraps the content.
        popupWindow = new PopupWindow(menuView, (int) context.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        final ArrayList<String> options = new ArrayList<>();

        // Movies get Play, Info and a favourite toggle, plus Cast when a cast session exists and
        // Remove from recent only in the universal-history screen.
        if (model instanceof VodModel) {

            options.add(context.getString(R.string.longpressed_popup_play));
            options.add(context.getString(R.string.ongpressed_popup_movie_info));

            VodModel vodModel = (VodModel) model;
            if (vodModel.isFavourite()) {
                options.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(context.getString(R.string.str_add_to_favourite));

            }

            // Cast is offered only while CastManager holds a session, so the entry disappears when
            // no device is connected.
            if (CastManager.castSession != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }

            if (context instanceof UniversalSearchHistoryLiveActivity) {
                if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {

                    options.add(context.getString(R.string.longpressed_popup_remove_from_recent));

                }
            }


        } else if (model instanceof SeriesModel) {
            options.add(context.getString(R.string.ongpressed_popup_series_info));
            SeriesModel seriesModel = (SeriesModel) model;
            if (seriesModel.isFavourite()) {
                options.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(context.getString(R.string.str_add_to_favourite));

            }
            if (context instanceof UniversalSearchHistoryLiveActivity) {
                if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {

                    options.add(context.getString(R.string.longpressed_popup_remove_from_recent));

                }
            }

        } else if (model instanceof SeriesInfoModel.Episodes) {
            // Episodes get only Play and Cast, with no favourite or info entries.
            options.add(context.getString(R.string.longpressed_popup_play));
            if (CastManager.castSession != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }

        // External players are listed only for movies and episodes, and only when the database
        // lookup returned a list.
        if ((model instanceof VodModel || model instanceof SeriesInfoModel.Episodes) && externalPlayers != null) {
            String defaultPlayer = "";
            if (model instanceof VodModel) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
            } else if (model instanceof SeriesInfoModel.Episodes) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
            }
            for (int i = 0; i < externalPlayers.size(); i++) {
                ExternalPlayerModel epModel = externalPlayers.get(i);
                // The default player is skipped because plain Play already uses it, and each
                // remaining player appears by its package name.
                if (!defaultPlayer.equals(epModel.getPlayer_package_name())) {
                    options.add(epModel.getPlayer_package_name());
                }

            }
        }

        // Close is always last. It matches no branch in onItemClick, so choosing it only dismisses
        // the popup.
        options.add(context.getString(R.string.popup_close));

        // Set up the PopupListAdapter
        PopupListAdapter popupListAdapter = new PopupListAdapter(context, options, new PopupListAdapter.OnPopupItemClickListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder popupHolder, int popupPosition) {
                // The chosen label is found from the same list the popup shows, so popupPosition
                // and options always line up.
                final String item = options.get(popupPosition);
                String playerPackageName = "";


                // Play uses the default player from preferences: the movie player for movies and
                // the episode player for episodes. Other types get "".
                if (model instanceof VodModel) {
                    playerPackageName = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
                } else if (model instanceof SeriesInfoModel.Episodes) {
                    playerPackageName = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
                }
                final String finalPlayerPackageName = playerPackageName;

                if (item.equals(context.getString(R.string.longpressed_popup_play))) {
                    // In MovieSeriesActivity the PIN is asked for only when the item is
                    // parental-controlled and a passcode is set, and an episode is never treated
                    // as parental-controlled.
                    if (context instanceof MovieSeriesActivity) {

                        boolean isParental = false;
                        if (model instanceof VodModel) {
                            VodModel vodModel = (VodModel) model;
                            isParental = vodModel.isParental_control();
                        } else if (model instanceof SeriesModel) {
                            SeriesModel seriesModel = (SeriesModel) model;
                            isParental = seriesModel.isParental_control();
                        }

                        boolean isPasscodeEnabled = UtilMethods.checkPasscodeEnabled(((MovieSeriesActivity) context).passcode);


                        // If the user cancels the parental dialog, nothing plays, because onCancel
                        // has an empty body.
                        if (isParental && isPasscodeEnabled) {
                            CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ParentalDialogCallback() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    DateFormats.startRecording(context, ((MovieSeriesActivity) context).connectionInfo, model, finalPlayerPackageName, null, false);
                                }
                            });
                        } else {
                            DateFormats.startRecording(context, ((MovieSeriesActivity) context).connectionInfo, model, finalPlayerPackageName, null, false);
                        }
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        // In the universal search/history screen any parental-controlled movie or
                        // series asks for the PIN, whether or not a passcode is set.
                        boolean isPasscode = false;
                        if (model instanceof VodModel) {
                            VodModel vodModel = (VodModel) model;
                            isPasscode = vodModel.isParental_control();
                        } else if (model instanceof SeriesModel) {
                            SeriesModel seriesModel = (SeriesModel) model;
                            isPasscode = seriesModel.isParental_control();
                        }

                        if (isPasscode) {

                            CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ParentalDialogCallback() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    DateFormats.startRecording(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, finalPlayerPackageName, null, false);
                                }
                            });
                        } else {
                            DateFormats.startRecording(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, finalPlayerPackageName, null, false);
                        }
                    }
                } else if (item.equals(context.getString(R.string.dialog_start_recording))) {
                    // no action for this option
                } else if (item.equals(context.getString(R.string.ongpressed_popup_movie_info)) || item.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                    // Info opens the list flow with the whole displayed list and the card's bound
                    // position, so after a filter it refers to the filtered order.
                    if (context instanceof MovieSeriesActivity) {
                        MovieSeriesListFragment movieSeriesListFragment = new MovieSeriesListFragment();
                        movieSeriesListFragment.openSeriesList(context, ((MovieSeriesActivity) context).connectionInfo, displayedItems, position, finalPlayerPackageName);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        MovieSeriesListFragment movieSeriesListFragment = new MovieSeriesListFragment();
                        movieSeriesListFragment.openSeriesList(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, displayedItems, position, finalPlayerPackageName);
                    }
                } else if (item.equals(context.getString(R.string.str_remove_from_favourite))) {
                    // Toggling a favourite passes the label's action on with the holder, so the
                    // icon can be updated after the database write.
                    toggleFavourite("remove", model, holder, position);
                } else if (item.equals(context.getString(R.string.str_add_to_favourite))) {
                    toggleFavourite("add", model, holder, position);
                } else if (item.equals(AppConstants.INTERNAL_PLAYER) || item.contains(".")) {
                    // This branch catches Internal Player and any label containing a dot. Earlier
                    // branches run first, so only labels that match none of them, such as player
                    // package names, land here, and the label itself is passed as the player.
                    playAfterParentalCheck(context, model, () -> {
                        if (context instanceof MovieSeriesActivity) {
                            DateFormats.startRecording(context, ((MovieSeriesActivity) context).connectionInfo, model, item, null, false);
                        } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                            DateFormats.startRecording(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, item, null, false);
                        }
                    });
                } else if (item.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    // Casting goes through the same parental rule as external players, then hands
                    // the model to castItem with the active screen's connection.
                    playAfterParentalCheck(context, model, () -> {
                        if (context instanceof MovieSeriesActivity) {
                            DateFormats.castItem(context, ((MovieSeriesActivity) context).connectionInfo, model);
                        } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                            DateFormats.castItem(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model);
                        }
                    });
                } else if (item.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    // Only offered in the universal-history screen, so the position is one from
                    // that screen's list.
                    deleteFromRecentHistory(model, position);
                }


                // Dismisses after every choice, including ones whose work continues in a dialog or
                // a background task.
                popupWindow.dismiss();
            }
        });
        recyclerViewPopup.setAdapter(popupListAdapter);
        // Show the popup window
        if (popupWindow != null && parentView != null) {
            // Shows the popup 30 px to the right of the card's left edge, with its top 30 px below
            // the card's top, so it overlaps the card.
            popupWindow.showAsDropDown(parentView, 30, -parentView.getMeasuredHeight() + 30);

        }

    }

    /**
     * Runs play at once, or after the parental PIN for a parental-controlled movie or series, on
     * the same terms as the Play entry: in MovieSeriesActivity only while a passcode is set.
     */
    public static void playAfterParentalCheck(Context context, BaseModel model, Runnable play) {
        // Only movies and series can be parental-controlled. Any other model, an episode for
        // example, gives false and plays at once.
        boolean isParental = model instanceof VodModel ? ((VodModel) model).isParental_control()
                : model instanceof SeriesModel && ((SeriesModel) model).isParental_control();
        // Example: a locked movie in MovieSeriesActivity with no passcode set plays directly. The
        // same movie in any other context always asks for the PIN.
        if (isParental && (!(context instanceof MovieSeriesActivity) || UtilMethods.checkPasscodeEnabled(((MovieSeriesActivity) context).passcode))) {
            CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ParentalDialogCallback() {
                @Override
                public void onCancel(Dialog dialog) {

                }

                @Override
                public void onConfirm(Dialog dialog) {
                    play.run();
                }
            });
        } else {
            play.run();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayersAndShowMenu(View view, SeriesViewHolder holder, BaseModel model, int position) {
        // Reads the players off the main thread, then builds the menu in onPostExecute, so the
        // popup appears only after the query has finished.
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showLongPressMenu(view, externalPlayers, holder, model, position);
            }

            @Override
            public Void doInBackground(Void... params) {
                // The result is kept in a field of the task so that onPostExecute can pass it on.
                // If the lookup returns null, the menu simply leaves out the player entries.
                externalPlayers = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        }.execute();
    }

    /**
     * Puts back every field that buildRequest reads, so a later movie toggle does not carry an old
     * seriesId into series_id.
     */
    public final void resetFlags() {
        this.vodItemSelected = false;
        this.vodFavouriteFlag = false;
        this.seriesFavouriteFlag = false;
        this.seriesId = "";
        this.streamId = "";
        this.connectionId = "";
        this.streamType = "";
    }

    public final void syncCloudRecentFav() {
        String cloud_url_recent_fav_sync = remoteConfig.getCloud_recent_fav_url();
        // requestCallback supplies the request and gets the result. The fields must already be set
        // when this is called.
        new CloudSyncTask(context, 11111, cloud_url_recent_fav_sync, null, requestCallback).execute();
    }

    public void setCardSize(View v, int span_count, int margin_in_dp) {
        // Example: if the screen is 1800 px wide after the margin and the grid has 6 columns, the
        // card is 300 px wide and 300*231/154 = 450 px tall, an aspect of 3:2.
        int cardWidth = (UtilMethods.getScreenWidth(context) - UtilMethods.dpToPx(margin_in_dp)) / span_count;
        v.getLayoutParams().width = cardWidth;
        v.getLayoutParams().height = (cardWidth * 231) / 154;
    }

    public final void sortItems(List<BaseModel> rList) {
        // The list's first element decides which preference is used. For a list that starts with
        // neither a movie nor a series, nothing is sorted.
        if (rList != null && !rList.isEmpty()) {
            if (rList.get(0) instanceof VodModel) {
                sortOrder = MyApplication.getInstance().getPrefManager().getVodSortOrder();
            } else if (rList.get(0) instanceof SeriesModel) {
                sortOrder = MyApplication.getInstance().getPrefManager().getSeriesSortOrder();
            } else {
                return;
            }
        }
        // Any exception raised by the sort is swallowed, including one from a null name or from
        // the comparator, so filter() still shows the items.
        try {
            Collections.sort(rList, new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel o1, BaseModel o2) {
                    switch (sortOrder) {

                        case 1: //sort by NUMBER ASC
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                // The number difference is cast to int and gives ascending order.
                                // For example, 3 and 10 give -7, so 3 comes first.
                                return (int) (((VodModel) o1).getNum() - ((VodModel) o2).getNum());

                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                return (int) (((SeriesModel) o1).getNum() - ((SeriesModel) o2).getNum());
                            }
                            break;
                        case 2: //sort by LATEST ON TOP (DEFAULT)
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                // Both dates are normalized and parsed with the default locale,
                                // and the result is compared in reverse so newer items come first.
                                // For example, 05-Jan-2020 comes before 01-Jan-2020.
                                DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                try {
                                    Date dt1 = dateFormat.parse(UtilMethods.normalizeDate(((VodModel) o1).getAdded()));
                                    Date dt2 = dateFormat.parse(UtilMethods.normalizeDate(((VodModel) o2).getAdded()));
                                    return dt2.compareTo(dt1);
                                } catch (ParseException e) {
                                    // A date that cannot be parsed falls through to break and
                                    // compares as equal to the other item.
                                    e.printStackTrace();
                                }
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                try {
                                    Date dt1 = dateFormat.parse(UtilMethods.normalizeDate(((SeriesModel) o1).getLast_modified()));
                                    Date dt2 = dateFormat.parse(UtilMethods.normalizeDate(((SeriesModel) o2).getLast_modified()));
                                    return dt2.compareTo(dt1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 3: //sort by A-Z ASC
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                // Case is ignored, so "apple" comes before "Banana". Z-A below
                                // only swaps the operands.
                                return ((VodModel) o1).getName().compareToIgnoreCase(((VodModel) o2).getName());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                return ((SeriesModel) o1).getName().compareToIgnoreCase(((SeriesModel) o2).getName());
                            }
                            break;
                        case 4: //sort by Z-A DES
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                return ((VodModel) o2).getName().compareToIgnoreCase(((VodModel) o1).getName());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                return ((SeriesModel) o2).getName().compareToIgnoreCase(((SeriesModel) o1).getName());
                            }
                            break;
                    }
                    // Mixed types, an unknown sortOrder, or a failed date parse all end up here
                    // and count as equal.
                    return 0;
                }
            });
        } catch (Exception e) {
            //ignore
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void toggleFavourite(final String action, final BaseModel model, final SeriesViewHolder holder, final int position) {
        // Fills the sync fields and starts the database write. Then, without waiting for that
        // write, it may start the cloud sync. Only the "add" action counts as adding, and any
        // other string removes.
        Log.e(TAG, "favouriteTask: action" + action);
        // The fields the cloud request reads are set here, before execute(), not on the worker.
        streamType = model instanceof VodModel ? "movie" : "series";
        if (model instanceof VodModel) {
            vodItemSelected = true;
            streamId = ((VodModel) model).getStream_id();
            connectionId = String.valueOf(((VodModel) model).getConnection_id());
            vodFavouriteFlag = action.equalsIgnoreCase("add");
        } else if (model instanceof SeriesModel) {
            vodItemSelected = false;
            seriesId = ((SeriesModel) model).getSeries_id();
            connectionId = String.valueOf(((SeriesModel) model).getConnection_id());
            seriesFavouriteFlag = action.equalsIgnoreCase("add");
        }
        // The database write and the in-memory favourite flag are updated together on the worker,
        // and the card's icon is updated later in onPostExecute.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (model instanceof VodModel) {
                    VodModel vodModel = (VodModel) model;
                    if (action.equalsIgnoreCase("add")) {
                        AppDatabase.getInstance(context).setMovieFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        vodModel.setFavourite(true);

                    } else {
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context).setMovieFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }

                } else if (model instanceof SeriesModel) {
                    SeriesModel seriesModel = (SeriesModel) model;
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
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The icon follows the requested action, not a read back from the database.
                if (action.equalsIgnoreCase("add")) {
                    holder.favouriteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.favouriteIcon.setVisibility(View.GONE);
                }
                // The listener hears only about removals. For an add, the else branch runs and
                // just logs.
                if (itemListener != null && !action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    itemListener.onFavouriteRemoved(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");

                }

                // Posted after every toggle, add or remove, so other screens can refresh their
                // favourites.
                EventBus.getDefault().post(new FavouriteChangedEvent());
            }
        }.execute();

        // The request's fields are set before execute(), so every favourite change is synced.
        if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true") && connectionInfo != null && !streamType.equals("")) {
            // streamType is set to "movie" or "series" at the start of this method for any model,
            // so this check depends only on the remote config and the connection.
            syncCloudRecentFav();
        } else {
            Log.e(TAG, "favouriteTask: error");
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void deleteFromRecentHistory(final BaseModel model, final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // For a model that is neither a movie nor a series, removeRecent is called with id
                // 0 and empty strings.
                long con_id = 0;
                String stream_id = "";
                String stream_type = "";
                if (model instanceof VodModel) {
                    con_id = ((VodModel) model).getConnection_id();
                    stream_id = ((VodModel) model).getStream_id();
                    stream_type = "movie";
                } else if (model instanceof SeriesModel) {
                    con_id = ((SeriesModel) model).getConnection_id();
                    stream_id = ((SeriesModel) model).getSeries_id();
                    stream_type = "series";
                }

                // Series rows are removed by series id, and movie rows by stream id.
                AppDatabase.getInstance(context).removeRecent(con_id, stream_id, stream_type);

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The listener is told only after the database delete has finished, with the
                // position captured when the card was bound.
                if (itemListener != null) {
                    itemListener.onRecentItemRemoved(position);
                }


            }
        }.execute();
    }

}
