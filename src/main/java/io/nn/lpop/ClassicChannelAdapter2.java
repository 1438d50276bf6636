/*
 * Binds a list of live TV channels into RecyclerView rows and drives the long-press action menu
 * for each row. A row's model is either a plain channel or a channel wrapped with its programme
 * guide. Binding fills names, numbers, logos and status icons, then starts small background tasks
 * that read favourite state and the programme on air. Clicks, focus changes and menu actions reach
 * the host through ChannelListener or EventBus. Favourite, archive, recent and default-play
 * changes are written to AppDatabase and, when the remote config allows, sent to a cloud endpoint,
 * while catch-up, recording and external-player launches build stream URLs from the connection
 * info.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.LiveFullScreenFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.EPGModel;
import com.ixsalin.iptv.android.models.ExternalPlayerModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.ixsalin.iptv.android.models.PlayerModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.XstreamUserInfoModel;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.skull.island.player.R;
import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Binding and click handling share adapter state: selectedView and playingChannel track the
 * highlighted row, and currentChannel with addRequested carry data from the cloud-sync methods
 * into the callbacks' request builders.
 */
public class ClassicChannelAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "ClassicChannelAdapter";
    public LayoutInflater inflater;
    public List<BaseModel> channelList;
    public BaseModel playingChannel;
    public boolean isClassic = false;
    public ChannelListener listener;
    public Context context;
    /**
     * Static, so one popup is shared by every instance of this adapter. Opening a menu from any
     * list dismisses a menu left open by another list, and dismissPopup closes whichever menu was
     * created last.
     */
    public static PopupWindow currentPopup;
    /**
     * Row view currently drawn as selected. It is kept so a click can clear the old highlight and
     * set the new one without rebinding the list.
     */
    public View selectedView;
    /**
     * Adapter position of the row that last gained focus. onFocusChanged writes it and
     * getFocusedPosition reads it.
     */
    public int focusedPosition;
    public final int viewTypeClassic = 1;
    public final int viewTypeDefault = 2;
    /**
     * Copy of the stored recording names, taken once in the constructor. Rows bound later do not
     * see recordings added after the adapter was created.
     */
    public List<String> recordingNames;
    /**
     * Carries the add-or-remove choice from syncFavouriteToCloud into
     * favouriteCallback.buildRequest. Both callbacks clear it when a request succeeds or fails, so
     * it holds the choice only between those two points.
     */
    public boolean addRequested = false;
    public ConnectionInfoModel connectionInfo;
    /**
     * Read once when the adapter is created. A null config makes the cloud-sync methods return
     * early and skips the menu entries that check it.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * Channel whose data the next cloud request sends. Each sync method overwrites it before
     * starting its task, so two syncs started close together may both send the later channel.
     */
    public LiveChannelModel currentChannel;

    /**
     * Leaves context, list, inflater and listener unset, so this instance cannot bind rows or
     * build menus until they are assigned.
     */
    public ClassicChannelAdapter2() {
    }

    /**
     * mList is kept by reference. Later edits by the host, or by toggleFavourite, toggleArchive
     * and updateItem, change the same list. currentPlayingChannel may be either a plain channel or
     * an EPG wrapper.
     */
    public ClassicChannelAdapter2(
            Context mContext,
            List<BaseModel> mList,
            BaseModel currentPlayingChannel,
            boolean fromClassic,
            ChannelListener listener, ConnectionInfoModel connectionInfoModel) {
        Log.e(TAG, "ClassicChannelAdapter: called:" + mContext.getClass());
        this.context = mContext;
        channelList = mList;
        this.listener = listener;
        isClassic = fromClassic;
        playingChannel = currentPlayingChannel;
        inflater = LayoutInflater.from(mContext);

        // Recording names are stored in preferences as a set. Copying them into a list lets
        // onBindViewHolder index through them.
        Set<String> currentRecording = MyApplication.getInstance().getPrefManager().getRecordingNames();
        recordingNames = new ArrayList<>(currentRecording);

        UtilMethods.logDebug("currentRecording123_", Arrays.toString(new List[]{recordingNames}));
        connectionInfo = connectionInfoModel;
    }

    /**
     * viewType is ignored even though getItemViewType gives each position its own type. Every
     * position therefore creates its own holder from the same layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The classic card is the only row layout.
        View view = inflater.inflate(R.layout.cardview_channel_classic, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Uses the holder's absolute position rather than the position argument. The click,
        // long-click and focus listeners below capture this value, which stays valid because
        // holders are not recycled.
        final int itemPos =
                holder.getAbsoluteAdapterPosition();

        if (holder instanceof ChannelViewHolder) {
            final LiveChannelWithEpgModel epgChannel;
            final LiveChannelModel channel;
            final ChannelViewHolder channelHolder = (ChannelViewHolder) holder;

            // Returns without binding when the list is null or empty.
            if (channelList == null || channelList.isEmpty() || channelList.size() < itemPos)
                return;

            // A wrapper's inner LiveChannelModel supplies the displayed fields. epgChannel stays
            // null for plain rows, and that later decides whether the current programme is looked
            // up.
            if (LiveTVActivity.isLiveTVModel(channelList.get(itemPos))) {
                epgChannel = (LiveChannelWithEpgModel) channelList.get(itemPos);
                channel = epgChannel.getLiveTVModel();
            } else {
                epgChannel = null;
                channel = (LiveChannelModel) channelList.get(itemPos);
            }

            channelHolder.channelName.setText(channel.getName());
            channelHolder.channelNumber.setText(String.valueOf(channel.getNum()));

            // Reads the favourite flag from the database 300 ms later on the main looper. The
            // database value then replaces the visibility set from channel.isFavourite() further
            // down.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                refreshFavouriteIcon(channel, channelHolder);
            }, 300);

            UtilMethods.logDebug("stream_icon123", String.valueOf(channel.getStream_icon()));
            // Only icon strings containing http are loaded; other rows keep whatever the layout
            // shows. Glide shows the TV drawable while the image loads and again if the load
            // fails.
            if (channel.getStream_icon() != null && channel.getStream_icon().contains("http")) {
                UtilMethods.logDebug("stream_icon123", String.valueOf(channel.getStream_icon()));
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.ic_smart_tv_svg);
                options.error(R.drawable.ic_smart_tv_svg);
                Log.e(TAG, "onBindViewHolder: mContext instance:" + context.getClass());
                Glide.with(context)
                        .load(channel.getStream_icon())
                        .apply(options)
                        .into(channelHolder.getChannelLogo());
            }

            // The catch-up icon marks channels that have a recording. It turns on when any stored
            // recording name contains the channel name as a substring, so a recording named "News
            // 24 evening" matches the channel "News 24". The loop stops at the first match.
            channelHolder.getCatchUpIcon().setVisibility(View.GONE);
            if (recordingNames.size() > 0) {
                for (int catchupno = 0; catchupno < recordingNames.size(); catchupno++) {
                    if (recordingNames.get(catchupno).contains(channel.getName())) {
                        channelHolder.getCatchUpIcon().setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else {
                channelHolder.getCatchUpIcon().setVisibility(View.GONE);
            }

            if (channel.isFavourite()) {
                channelHolder.getFavouriteIcon().setVisibility(View.VISIBLE);
            } else {
                channelHolder.getFavouriteIcon().setVisibility(View.GONE);
            }

            if (channel.isChannelarchive()) {
                channelHolder.getArchiveIcon().setVisibility(View.VISIBLE);
            } else {
                channelHolder.getArchiveIcon().setVisibility(View.GONE);
            }

            if (channel.isParental_control()) {
                channelHolder.getLockIcon().setVisibility(View.VISIBLE);
            } else {
                channelHolder.getLockIcon().setVisibility(View.GONE);
            }

            // Plain rows have no guide list, so the programme line and progress are hidden.
            // Wrapped rows look up their current programme on a worker thread.
            if (epgChannel != null) {
                updateEpgProgress(epgChannel, channelHolder);
            } else {
                channelHolder.getEpgDetailLayout().setVisibility(View.GONE);
                channelHolder.getEpgTitle().setVisibility(View.GONE);
            }

            // Highlight the channel that is currently playing
            if (playingChannel != null
                    && (LiveTVActivity.isLiveTVModel(playingChannel)
                    ? ((LiveChannelWithEpgModel) playingChannel).getLiveTVModel()
                    : (LiveChannelModel) playingChannel).getNum() == channel.getNum()) {
                // Rows match the playing channel by channel number alone, whichever model form
                // either side uses. Two channels that share a number are both highlighted, and
                // selectedView ends up pointing at the one bound last.
                channelHolder.itemView.setSelected(true);
                selectedView = channelHolder.itemView;
            } else {
                channelHolder.itemView.setSelected(false);
            }

            // Click handling works on the views and models captured in this bind, not on a fresh
            // lookup of channelList.
            channelHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the live TV screen is in full screen, a click only leaves full screen.
                    // The selection and playingChannel stay as they are, and the listener is not
                    // called.
                    if (context instanceof LiveTVActivity) {
                        if (((LiveTVActivity)context).isFullScreenVisible()) {
                            ((LiveTVActivity) context).exitFullScreen();
                            return;
                        }
                    }
                    // Moves the highlight without a rebind by clearing the old row first.
                    // playingChannel takes the wrapper when there is one, so later binds compare
                    // against the same model the list holds.
                    if (selectedView != null)
                        selectedView.setSelected(false);
                    selectedView = channelHolder.itemView;
                    playingChannel = epgChannel != null ? epgChannel : channel;
                    selectedView.setSelected(true);

                    // The listener receives the inner channel and the position captured at bind
                    // time.
                    if (listener != null)
                        listener.onItemClick(holder, channel, itemPos);
                }
            });

            // A long press opens the action menu. onItemLongClick returns true, which consumes the
            // event so no click follows it.
            channelHolder.itemView.setOnLongClickListener(v -> onItemLongClick(channelHolder, channel, itemPos, v));

            // Focus changes, as from a remote or D-pad, are reported with the position and channel
            // from this bind.
            channelHolder.itemView.setOnFocusChangeListener((v, hasFocus) ->
                    onFocusChanged(
                            itemPos, channel, v, hasFocus));
        }
    }

    /**
     * Thin wrapper called by the delayed refresh in onBindViewHolder.
     */
    private void refreshFavouriteIcon(LiveChannelModel channel, ChannelViewHolder channelHolder) {
        updateFavouriteIcon(channel, channelHolder);
    }

    /**
     * Only gaining focus counts. It records the position and posts a ChannelPlayEvent carrying the
     * row's inner channel; losing focus does nothing.
     */
    private void onFocusChanged(int position, LiveChannelModel channel, View view, boolean hasFocus) {
        if (hasFocus) {
            focusedPosition = position;  // Save the position that currently has focus
            EventBus.getDefault().post(new ChannelPlayEvent(position, channel));
        }
    }

    public int getFocusedPosition() {
        return focusedPosition;
    }

    /**
     * channelList.get(itemPos) passes the row's own model, wrapper or plain, which catch-up and
     * archive updates use later.
     */
    private boolean onItemLongClick(ChannelViewHolder channelHolder, LiveChannelModel channel, int itemPos, View v) {
        loadExternalPlayers(v, channelHolder, channel, channelList.get(itemPos), itemPos);
        return true; // Long click handled
    }

    @Override
    public int getItemViewType(int position) {
        // Because each position has its own view type, RecyclerView cannot reuse a holder from one
        // position at another. Together with setIsRecyclable(false), this keeps the positions
        // captured by the listeners pointing at the right rows.
        return position; // Each item as a unique view type
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever it moves in the list.
        return position;
    }

    @Override
    public int getItemCount() {
        // channelList must be non-null here, because this method has no null check.
        return channelList.size();
    }

    /**
     * Closes the shared popup if one was ever created. The static reference is kept after the
     * popup is dismissed.
     */
    public void dismissPopup() {
        if (currentPopup != null) {
            currentPopup.dismiss();
        }
    }

    // Load external players from DB asynchronously
    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayers(View v, final ChannelViewHolder channelHolder, LiveChannelModel channel, BaseModel playingModel, int itemPos) {
        // Execute in background thread to avoid blocking UI
        new BackgroundTask<Void, Void>() {
            // Set by doInBackground and passed to showPopupMenu in onPostExecute. A null result
            // leaves the menu without any player entries.
            public List<ExternalPlayerModel> players;

            @Override
            public Void doInBackground(Void... bv) {
                players = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }

            @Override
            public void onPostExecute(Void bv) {
                super.onPostExecute(bv);
                // v is the long-pressed row, which serves as the popup's anchor.
                showPopupMenu(v, players, channelHolder, playingModel, channel, itemPos);
            }
        }.execute();
    }

    // Show popup menu on UI thread
    public final void showPopupMenu(View v, List<ExternalPlayerModel> mExternalPlayerList, final ChannelViewHolder channelHolder, BaseModel modelPlaying, LiveChannelModel liveChannelModel, int itemPos) {
        // Dismiss existing popup if open
        if (currentPopup != null) {
            currentPopup.dismiss();
        }

        // Inflate layout with RecyclerView
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the popup window, not a view group, hosts this
        // layout.
        View popupView = inflater.inflate(R.layout.layout_popup, null);

        // Re-reads the config here instead of using the remoteConfig field, so the menu entries
        // follow the config as it stands at the moment of the long press.
        RemoteConfigModel remoteConfigModel = MyApplication.getRemoteConfig();

        RecyclerView rv = popupView.findViewById(R.id.recycler_popup);
        rv.setLayoutManager(new LinearLayoutManager(context));

        // Create popup window
        currentPopup = new PopupWindow(
                popupView,
                (int) context.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true // focusable
        );

        // Entries are display strings. The click handler below dispatches by comparing the tapped
        // text with the same resources, so each entry's text is also its action key. For example,
        // with recording on, a channel neither archived nor favourite, no cast session, and
        // external players a.b and c.d with a.b as the default, the menu is: start recording, add
        // archive, add favourite, c.d, close.
        List<String> items = new ArrayList<>();

        // Recording Feature
        if (remoteConfigModel != null && remoteConfigModel.getRecording() != null && remoteConfigModel.getRecording().equalsIgnoreCase("true")) {
            // The recording flag is a string and counts only when it equals true, ignoring case.
            items.add(context.getString(R.string.dialog_start_recording));
        }

        // Archive and favourite
        if (liveChannelModel != null) {
            // The archive entry and the favourite entry each offer the opposite of the channel's
            // current flag.
            if (!liveChannelModel.isChannelarchive()) {
                items.add(context.getString(R.string.str_addarchive));
            } else {
                items.add(context.getString(R.string.str_removearchive));
            }
            if (liveChannelModel.isFavourite()) {
                items.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                items.add(context.getString(R.string.str_add_to_favourite));
            }
        }

        // Cloud time shift and cloud catch-up are offered only on the live TV screen, where their
        // handlers below act.
        if (remoteConfigModel != null && remoteConfigModel.isCloudTimeShift() && context instanceof LiveTVActivity) {
            items.add(context.getString(R.string.str_cloud_time_shift));
        }

        if (remoteConfigModel != null && remoteConfigModel.isCloudcatchup() && context instanceof LiveTVActivity) {
            items.add(context.getString(R.string.str_cloud_catchup));
        }

        // The default-channel entry is offered only for layouts L4, L5 and L6.
        // getTheme_default_layout must be non-null whenever default play is on.
        if (remoteConfigModel != null && (remoteConfigModel.isDefault_play()) &&
                ((remoteConfigModel.getTheme_default_layout().equals("L4")) || remoteConfigModel.getTheme_default_layout().equals("L5") || remoteConfigModel.getTheme_default_layout().equals("L6"))) {
            // when default play
            items.add(context.getString(R.string.str_default_channel));

        }
        // Remove from Recents
        if (context instanceof UniversalSearchHistoryLiveActivity) {
            // The remove-from-recents entry appears only when the search-history screen is showing
            // the universal history.
            if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                items.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        }

        // Cast
        if (CastManager.castSession != null) {
            // The cast entry appears only while CastManager holds a session.
            items.add(context.getString(R.string.longpressed_popup_play_with_cast));
        }

        if (mExternalPlayerList != null) {
            // Each stored external player except the default one is listed by its package name,
            // and the handler recognizes these entries by the dot in the name.
            // getDefaultPlayerPackage must not return null here.
            String selectedPackage = MyApplication.getInstance().getPrefManager().getDefaultPlayerPackage();
            for (int i = 0; i < mExternalPlayerList.size(); i++) {
                ExternalPlayerModel externalPlayerModel = mExternalPlayerList.get(i);
                if (!selectedPackage.equals(externalPlayerModel.getPlayer_package_name())) {
                    items.add(externalPlayerModel.getPlayer_package_name());
                }
            }
        }

        if (UtilMethods.isChannelReportEnabled(remoteConfigModel)) {
            // Channel reporting also needs a portal or onestream connection type. The type is read
            // from the adapter's connectionInfo, which must be set whenever reporting is enabled.
            if (connectionInfo.getType().equalsIgnoreCase("portal") || connectionInfo.getType().equalsIgnoreCase("onestream")) {
                items.add(context.getString(R.string.channel_reporting));
            }
        }

        // Close is always the last entry and has no branch of its own. Tapping it only reaches the
        // dismiss at the end of the handler.
        items.add(context.getString(R.string.popup_close));

        // The handler below runs on the UI thread for each tap on an entry, and every tap leads to
        // the popup being closed.
        PopupListAdapter adapter = new PopupListAdapter(context, items, new PopupListAdapter.OnPopupItemClickListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder holder, int position) {
                // items is captured by the handler, so position maps straight back to the entry's
                // text.
                String clickText = items.get(position);
                ConnectionInfoModel connectionInfoModel = null;
                String finalUrl = null;

                // The connection comes from the host activity, not from the adapter's
                // connectionInfo. In any other context it stays null, so recording and cast do
                // nothing there.
                String streamId = liveChannelModel.getStream_id();
                if (context instanceof LiveTVActivity) {
                    connectionInfoModel = ((LiveTVActivity) context).connectionInfo;
                } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                    connectionInfoModel = ((UniversalSearchHistoryLiveActivity) context).connectionInfo;
                }
                // A stream id that already contains http is used as the URL. Otherwise an m3u8
                // live URL is built from the connection, and the URL stays null when there is no
                // connection.
                if (streamId.contains("http")) {
                    finalUrl = streamId;
                } else {
                    if (connectionInfoModel != null) {
                        finalUrl = RecordingHelper.buildStreamUrl(context, connectionInfoModel, "live", liveChannelModel.getStream_id(), "m3u8", liveChannelModel.getLinkTS(), liveChannelModel.getLinkM3u8());
                    }
                }

                // An entry equal to the play string skips every action and only closes the menu.
                if (!clickText.equals(context.getString(R.string.longpressed_popup_play))) {
                    if (clickText.equals(context.getString(R.string.dialog_start_recording))) {
                        if (finalUrl != null && connectionInfoModel != null) {
                            startRecording(liveChannelModel, liveChannelModel.getName(), finalUrl, connectionInfoModel, context);
                        }
                    } else if (clickText.equals(context.getString(R.string.str_remove_from_favourite))) {
                        toggleFavourite("remove", liveChannelModel, channelHolder, itemPos);
                    } else if (clickText.equals(context.getString(R.string.str_add_to_favourite))) {
                        toggleFavourite("add", liveChannelModel, channelHolder, itemPos);
                    } else if (clickText.equals(AppConstants.PLAYER_DEFAULT) || clickText.contains(".") || clickText.equals(AppConstants.PLAYER_INTERNAL) || clickText.equals(AppConstants.PLAYER_ASK)) {
                        Log.e(TAG, "onClick: clickText:" + clickText);
                        // The three built-in player constants reach the listener with false as the
                        // last argument, and package names reach it with true.
                        if (listener != null) {
                            if (clickText.equals(AppConstants.PLAYER_DEFAULT) || clickText.equals(AppConstants.PLAYER_INTERNAL) || clickText.equals(AppConstants.PLAYER_ASK)) {
                                listener.onPopupAction(channelHolder, liveChannelModel, itemPos, clickText, false);
                            } else {
                                listener.onPopupAction(channelHolder, liveChannelModel, itemPos, clickText, true);
                            }
                        }
                    } else if (clickText.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                        if (finalUrl != null && connectionInfoModel != null) {
                            // Casting requires a built URL and a connection, although castChannel
                            // receives only the connection and the channel.
                            RecordingHelper.castChannel(context, connectionInfoModel, liveChannelModel);
                        }
                    } else if (clickText.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                        removeFromRecent(liveChannelModel, itemPos);
                    } else if (clickText.equals(context.getString(R.string.str_cloud_time_shift))) {
                        if (context instanceof LiveTVActivity) {
                            // Plays through the plugin flow. modelPlaying is the row's model, and
                            // its guide chooses the programme.
                            alertUserToInstallPlugin(connectionInfoModel, modelPlaying);
                        }
                    } else if (clickText.equals(context.getString(R.string.str_cloud_catchup))) {
                        if (context instanceof LiveTVActivity) {
                            // Sets the static catch-up flag before opening catch-up mode with
                            // argument 1.
                            LiveTVActivity.catchupRequested = true;
                            ((LiveTVActivity) context).openCatchupMode(1);
                        }
                    } else if (clickText.equals(context.getString(R.string.str_default_channel))) {
                        setAsDefaultPlay(liveChannelModel);

                    } else if (clickText.equals(context.getString(R.string.str_addarchive))) {
                        toggleArchive("add", liveChannelModel, channelHolder, itemPos, modelPlaying);
                    } else if (clickText.equals(context.getString(R.string.str_removearchive))) {
                        toggleArchive("remove", liveChannelModel, channelHolder, itemPos, modelPlaying);
                    } else if (clickText.equals(context.getString(R.string.channel_reporting))) {
                        // The menu closes before the report dialog opens, and the dismiss at the
                        // end runs again on the closed popup. The cast to Activity requires
                        // context to be an Activity.
                        currentPopup.dismiss();
                        if (connectionInfoModel != null && !((Activity) context).isDestroyed()) {
                            new ChannelReportDialog().show(liveChannelModel, connectionInfoModel, context);
                        } else {
                            Toast.makeText(MyApplication.getContext(), "" + MyApplication.getContext().getResources().getString(R.string.str_error_unknown), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // Every tap, whether handled or not, closes the menu.
                currentPopup.dismiss();
            }
        });

        rv.setAdapter(adapter);
        // Shown just below the long-pressed row with no offset. Nothing is shown when there is no
        // anchor view.
        if (currentPopup != null && v != null) {
            currentPopup.showAsDropDown(v, 0, 0);
        }
    }

    /**
     * Chooses how cloud time shift plays. With the plugin package installed, the current programme
     * is sent to that package. Without it, a warning dialog is shown once, and after that catch-up
     * plays through playCatchup.
     */
    public final void alertUserToInstallPlugin(ConnectionInfoModel connectionInfoModel, BaseModel modelPlaying) {
        if (!RecordingHelper.isPackageInstalled(context, CastManager.PLUGIN_PACKAGE_ALT)) {
            Log.e(TAG, "AlertUserToInstallMXplugin: if");

            // Reuses the delete-alert layout, with its message replaced by the plugin warning.
            Dialog dialog = new Dialog(context, R.style.ThemeDialog);
            dialog.setContentView(R.layout.dialog_delete_alert);

            TextView tvMessage = dialog.findViewById(R.id.text_instruction);
            TextView btnOk = dialog.findViewById(R.id.btn_ok);
            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);

            tvMessage.setText(context.getResources().getString(R.string.external_plugin_warning));

            // Cancel marks the warning as shown and falls back to playCatchup, which takes the
            // player from preferences.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().getPrefManager().setExternalPluginWarningShown(true);
                    dialog.dismiss();

                    if (connectionInfoModel != null) {
                        playCatchup(connectionInfoModel, modelPlaying);
                    }
                }
            });

            // OK also marks the warning as shown, then opens the plugin's settings page instead of
            // playing.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().getPrefManager().setExternalPluginWarningShown(true);
                    dialog.dismiss();
                    openPluginSettings(connectionInfoModel);
                }
            });

            // Match the device width and height
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Once the flag has been set by an earlier choice, the dialog is skipped and playback
            // goes straight to playCatchup.
            if (!MyApplication.getInstance().getPrefManager().isExternalPluginWarningShown()) {
                // Show the dialog only if not shown before
                dialog.show();
            } else {
                if (connectionInfoModel != null) {
                    playCatchup(connectionInfoModel, modelPlaying);
                }
            }
        } else {
            Log.e(TAG, "AlertUserToInstallMXplugin: else");
            // The installed plugin package is passed as the player to launch.
            if (connectionInfoModel != null) {
                playCatchupWithSource(connectionInfoModel, modelPlaying, CastManager.PLUGIN_PACKAGE_ALT);
            }
        }
    }

    /**
     * Builds a timeshift URL for the programme on air and opens it in the given package. The
     * database is read on the worker thread; the URL is built and launched in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchupWithSource(ConnectionInfoModel connectionModel, BaseModel baseModel, String source) {

        new BackgroundTask<Void, Void>() {
            public LiveChannelWithEpgModel epgChannel = null;
            public XstreamUserInfoModel userInfo;
            public String stream_url = null;

            @Override
            public Void doInBackground(Void... bv) {
                // The remote config decides whose user info supplies the timezone: the parent
                // profile id or the connection's own uid.
                if (RecordingHelper.usesParentProfile(remoteConfig)) {
                    userInfo = AppDatabase.getInstance(context).getXstreamUserInfo(connectionModel.getParent_profile_id());
                } else {
                    userInfo = AppDatabase.getInstance(context).getXstreamUserInfo(connectionModel.getUid());
                }

                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(userInfo));

                if (baseModel != null) {
                    // A wrapper already carries its guide list. A plain channel is wrapped, and
                    // its list is loaded from the database by EPG channel id with -1 for both
                    // range arguments.
                    if (LiveTVActivity.isLiveTVModel(baseModel)) {
                        epgChannel = (LiveChannelWithEpgModel) baseModel;
                    } else {
                        LiveChannelModel liveTVModel = (LiveChannelModel) baseModel;
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        epgChannel = new LiveChannelWithEpgModel();
                        epgChannel.setLiveTVModel(liveTVModel);
                        List<EPGModel> epgList = AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id(), -1, -1);
                        epgChannel.setEpgDes_list(epgList);
                    }

                }

                return null;
            }

            @Override
            public void onPostExecute(Void bv) {
                super.onPostExecute(bv);

                // Both the channel and the user info are required. Without user info there is no
                // timezone for the start time, so nothing plays.
                if (epgChannel != null && userInfo != null) {
                    Log.e(TAG, "onPostExecute: playCatchupMedia 1");
                    LiveChannelModel liveChannelModel = epgChannel.getLiveTVModel();
                    if (epgChannel.getEpg_list() != null && epgChannel.getEpg_list().size() > 0) {
                        Log.e(TAG, "onPostExecute: playCatchupMedia 2");
                        int count = 0;
                        // Walks the list in stored order and treats the first entry ending after
                        // now as the current programme. count stops later entries from launching a
                        // second player, although the loop still visits them.
                        for (int i = 0; i < epgChannel.getEpg_list().size(); i++) {
                            Log.e(TAG, "onPostExecute: playCatchupMedia 3");
                            EPGModel epgDes = epgChannel.getEpg_list().get(i);

                            // compare with current time
                            if (epgDes.getEnd_time() > System.currentTimeMillis()) {
                                Log.e(TAG, "onPostExecute: playCatchupMedia 4");
                                // Current
                                if (count == 0) {
                                    count++;

                                    long startTimeMillis = epgDes.getStart_time();
                                    long endTimeMillis = epgDes.getEnd_time();

                                    // A value of -1 marks an unknown time, and either one stops
                                    // the launch.
                                    if (startTimeMillis != -1 && endTimeMillis != -1) {

                                        // Duration in whole minutes, truncated. A programme from
                                        // 20:00 to 21:30 spans 5,400,000 ms, which divided by
                                        // 60,000 gives 90.
                                        long duration = (endTimeMillis - startTimeMillis) / (60 * 1000);
                                        // The start is formatted with the user info's timezone and
                                        // goes into the start parameter.
                                        String timeshift_start = UtilMethods.formatTime(startTimeMillis, userInfo.getTimezone());

                                        UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(startTimeMillis));
                                        UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epgDes.getProgramme_title()));
                                        UtilMethods.logDebug("catchplay12_duration", String.valueOf(duration));
                                        UtilMethods.logDebug("catchplay12_startTime", String.valueOf(timeshift_start));

                                        // Read here only for the log line below; this method
                                        // always launches source.
                                        String selectedPlayer = MyApplication.getInstance().getPrefManager().getDefaultPlayer();

                                        if (connectionModel != null) {
                                            Log.e(TAG, "onPostExecute: 123" + selectedPlayer);

                                            // Joins domain, credentials, stream id, start and
                                            // duration, giving for example
                                            // host/streaming/timeshift.php?username=u&password=p&stream=42&start=...&duration=90.
                                            stream_url = connectionModel.getDomain_url()
                                                    + "/streaming/timeshift.php?username=" + connectionModel.getUsername() +
                                                    "&password=" + connectionModel.getPassword() +
                                                    "&stream=" + liveChannelModel.getStream_id() +
                                                    "&start=" + timeshift_start + "&duration=" + duration;

                                            Log.e(TAG, "onPostExecute: playCatchupMedia else 7");
                                            playOnExternalPlayer(stream_url, source);
                                        } else {
                                            Log.e(TAG, "onPostExecute: playCatchupMedia else 6");
                                        }

                                    } else {
                                        Log.e(TAG, "onPostExecute: playCatchupMedia else 5");
                                    }

                                } else {
                                    Log.e(TAG, "onPostExecute: playCatchupMedia else 4");
                                }

                            } else {
                                Log.e(TAG, "onPostExecute: playCatchupMedia else 3");
                            }

                        }

                    } else {
                        Log.e(TAG, "onPostExecute: playCatchupMedia else 2");
                    }
                } else {
                    Log.e(TAG, "onPostExecute: playCatchupMedia else 1");
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Uses the same lookup and URL as playCatchupWithSource, but takes the player from the
     * default-player preference. Built-in choices open VideoPlayerActivity, and any other value is
     * treated as an external package.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchup(ConnectionInfoModel connectionModel, BaseModel baseModel) {

        new BackgroundTask<Void, Void>() {
            public LiveChannelWithEpgModel epgChannel = null;
            public XstreamUserInfoModel userInfo;
            public String stream_url = null;

            @Override
            public Void doInBackground(Void... bv) {
                if (RecordingHelper.usesParentProfile(remoteConfig)) {
                    userInfo = AppDatabase.getInstance(context).getXstreamUserInfo(connectionModel.getParent_profile_id());
                } else {
                    userInfo = AppDatabase.getInstance(context).getXstreamUserInfo(connectionModel.getUid());
                }

                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(userInfo));

                if (baseModel != null) {
                    if (LiveTVActivity.isLiveTVModel(baseModel)) {
                        epgChannel = (LiveChannelWithEpgModel) baseModel;
                    } else {
                        LiveChannelModel liveTVModel = (LiveChannelModel) baseModel;
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        epgChannel = new LiveChannelWithEpgModel();
                        epgChannel.setLiveTVModel(liveTVModel);
                        List<EPGModel> epgList = AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id(), -1, -1);
                        epgChannel.setEpgDes_list(epgList);
                    }

                }

                return null;
            }

            @Override
            public void onPostExecute(Void bv) {
                super.onPostExecute(bv);

                // Nothing plays unless both the wrapped channel and the timezone source were
                // found.
                if (epgChannel != null && userInfo != null) {
                    Log.e(TAG, "onPostExecute: playCatchupMedia 1");
                    LiveChannelModel liveChannelModel = epgChannel.getLiveTVModel();
                    if (epgChannel.getEpg_list() != null && epgChannel.getEpg_list().size() > 0) {
                        Log.e(TAG, "onPostExecute: playCatchupMedia 2");
                        int count = 0;
                        for (int i = 0; i < epgChannel.getEpg_list().size(); i++) {
                            Log.e(TAG, "onPostExecute: playCatchupMedia 3");
                            EPGModel epgDes = epgChannel.getEpg_list().get(i);

                            // compare with current time
                            if (epgDes.getEnd_time() > System.currentTimeMillis()) {
                                Log.e(TAG, "onPostExecute: playCatchupMedia 4");
                                // Current
                                if (count == 0) {
                                    count++;

                                    // Only the first programme that has not ended reaches this
                                    // point, and its start and end times define the timeshift
                                    // window.
                                    long startTimeMillis = epgDes.getStart_time();
                                    long endTimeMillis = epgDes.getEnd_time();

                                    if (startTimeMillis != -1 && endTimeMillis != -1) {

                                        long duration = (endTimeMillis - startTimeMillis) / (60 * 1000);
                                        String timeshift_start = UtilMethods.formatTime(startTimeMillis, userInfo.getTimezone());

                                        UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(startTimeMillis));
                                        UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epgDes.getProgramme_title()));
                                        UtilMethods.logDebug("catchplay12_duration", String.valueOf(duration));
                                        UtilMethods.logDebug("catchplay12_startTime", String.valueOf(timeshift_start));

                                        // The stored default player decides which branch below
                                        // runs.
                                        String selectedPlayer = MyApplication.getInstance().getPrefManager().getDefaultPlayer();

                                        if (connectionModel != null) {
                                            Log.e(TAG, "onPostExecute: 123" + selectedPlayer);

                                            stream_url = connectionModel.getDomain_url()
                                                    + "/streaming/timeshift.php?username=" + connectionModel.getUsername() +
                                                    "&password=" + connectionModel.getPassword() +
                                                    "&stream=" + liveChannelModel.getStream_id() +
                                                    "&start=" + timeshift_start + "&duration=" + duration;

                                            // built-in players open the stream in VideoPlayerActivity
                                            if (selectedPlayer.equals(AppConstants.PLAYER_DEFAULT) || selectedPlayer.equals(AppConstants.PLAYER_INTERNAL) || selectedPlayer.equals(AppConstants.PLAYER_ASK)) {
                                                // The player model carries the name, URL, user agent
                                                // and the chosen built-in mode.
                                                PlayerModel mediaModel = new PlayerModel();
                                                mediaModel.setMedia_name(liveChannelModel.getName());
                                                mediaModel.setMedia_url(stream_url);
                                                mediaModel.setWhat(selectedPlayer);
                                                mediaModel.setUser_agent(liveChannelModel.getUser_agent());

                                                Intent intent = new Intent(context, VideoPlayerActivity.class);
                                                intent.putExtra("player_model", mediaModel);
                                                // Extras mark the launch as catch-up and give the
                                                // player the connection as JSON inside a bundle,
                                                // plus the stream id.
                                                intent.putExtra("whatfrom", "catchup");

                                                Bundle arg = new Bundle();
                                                String connectionJson = new Gson().toJson(connectionModel);
                                                arg.putString("connectionInfoModel1", connectionJson);
                                                intent.putExtra("bundledata", arg);
                                                intent.putExtra("Stream_ids", liveChannelModel.getStream_id());

                                                context.startActivity(intent);
                                            } else {
                                                Log.e(TAG, "onPostExecute: playCatchupMedia else 7");
                                                // Any other preference value is passed on as a
                                                // package name.
                                                playOnExternalPlayer(stream_url, selectedPlayer);
                                            }
                                        } else {
                                            Log.e(TAG, "onPostExecute: playCatchupMedia else 6");
                                        }

                                    } else {
                                        Log.e(TAG, "onPostExecute: playCatchupMedia else 5");
                                    }

                                } else {
                                    Log.e(TAG, "onPostExecute: playCatchupMedia else 4");
                                }

                            } else {
                                Log.e(TAG, "onPostExecute: playCatchupMedia else 3");
                            }

                        }

                    } else {
                        Log.e(TAG, "onPostExecute: playCatchupMedia else 2");
                    }
                } else {
                    Log.e(TAG, "onPostExecute: playCatchupMedia else 1");
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Opens url in the named player package. A null URL does nothing.
     */
    public final void playOnExternalPlayer(String url, String player) {
        Log.e(TAG, "playOnExternalPlayer: player:" + player);
        if (url != null) {
            RecordingHelper.openInExternalPlayer(context, player, url);
        }
    }

    /**
     * Calls removeFromRecent in the database for the channel's connection and stream id on a
     * worker thread. It then starts the cloud default-play sync straight away, without waiting for
     * that task to finish.
     */
    @SuppressLint("StaticFieldLeak")
    public final void setAsDefaultPlay(final LiveChannelModel channel) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... bv) {
                AppDatabase.getInstance(context).removeFromRecent(channel.getConnection_id(), channel.getStream_id());
                return null;
            }

            @Override
            public void onPostExecute(Void bv) {
                super.onPostExecute(bv);
            }
        }.execute();

        syncDefaultPlayToCloud(channel);

    }

    /**
     * Stores the channel for defaultPlayCallback.buildRequest, then starts the request. It returns
     * before sending when the remote config, its cloud URL or connectionInfo is missing.
     */
    public final void syncDefaultPlayToCloud(LiveChannelModel channel) {
        currentChannel = channel;
        String cloudUrl = remoteConfig == null ? null : remoteConfig.getCloud_recent_fav_url();
        if (cloudUrl == null || cloudUrl.equals("") || remoteConfig == null || connectionInfo == null) {
            return;
        }

        Log.e(TAG, "sendtoserver:auth_url " + cloudUrl);

        Log.e(TAG, "sendtoserver:setasdefaultsendtoserverasync");
        // defaultPlayCallback builds the request from currentChannel and connectionInfo as they
        // stand when it runs.
        new CloudSyncTask(context, 11111, cloudUrl, null, defaultPlayCallback).execute();
    }

    /**
     * Builds and handles the favourite sync request. reqtype is add or del depending on
     * addRequested, and the stream id is sent with a favorite_ prefix, so stream 42 becomes
     * favorite_42.
     */
    public ApiCallback favouriteCallback = new ApiCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onStream(@Nullable InputStream response) {

        }

        @Override
        public void onError(String error, int code) {
            Log.e(TAG, "onError: called");
            // Both outcomes reset addRequested, so buildRequest has to read the flag before the
            // request completes.
            addRequested = false;
        }

        @Override
        public void onResponse(String message) {

        }

        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            addRequested = false;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public ApiRequest buildRequest() {
            // Reads remoteConfig, connectionInfo and currentChannel when the request is built, so
            // all three must be set. The sync methods store currentChannel and return early when
            // the other two are missing.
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
                    .addParam("stream_type", currentChannel.getStream_type())
                    .addParam("connectionId", String.valueOf(currentChannel.getConnection_id()))
                    .addParam("stream_id", "favorite_" + currentChannel.getStream_id())
                    .addParam("series_id", "")
                    .addParam("operation", "")
                    .addParam("id", "")
                    .addParam("reqtype", addRequested ? "add" : "del")
                    .build();
        }
    };

    /**
     * Builds a request with the same shape, but with type defaultplay, fav false, a defaultplay_
     * prefix on the stream id and reqtype always add. It also clears the shared addRequested flag
     * when the request ends.
     */
    public ApiCallback defaultPlayCallback = new ApiCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onStream(@Nullable InputStream response) {

        }

        @Override
        public void onError(String error, int code) {
            Log.e(TAG, "onError: called");
            addRequested = false;
        }

        @Override
        public void onResponse(String message) {

        }

        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            addRequested = false;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public ApiRequest buildRequest() {
            return new ApiEndpoints.Builder()
                    .setMethod(ApiEndpoints.POST)
                    .addParam("fbname", remoteConfig.getAbout_name())
                    .addParam("friendlyname", connectionInfo.getFriendly_name())
                    .addParam("url", connectionInfo.getDomain_url())
                    .addParam("user", connectionInfo.getUsername())
                    .addParam("pass", connectionInfo.getPassword())
                    .addParam("type", "defaultplay")
                    .addParam("fav", "false")
                    .addParam("history", "false")
                    .addParam("stream_type", currentChannel.getStream_type())
                    .addParam("connectionId", String.valueOf(currentChannel.getConnection_id()))
                    .addParam("stream_id", "defaultplay_" + currentChannel.getStream_id())
                    .addParam("series_id", "")
                    .addParam("operation", "")
                    .addParam("id", "")
                    .addParam("reqtype", "add")
                    .build();
        }
    };

    /**
     * Stores the channel and the add or remove choice in fields for favouriteCallback, then starts
     * the request. remoteConfig is read before its null check, so callers must make sure it is
     * set, as toggleFavourite does.
     */
    public final void syncFavouriteToCloud(boolean isAdding, LiveChannelModel channel) {
        currentChannel = channel;
        addRequested = isAdding;
        String cloudUrl = remoteConfig.getCloud_recent_fav_url();
        if (cloudUrl == null || cloudUrl.equals("") || remoteConfig == null || connectionInfo == null) {
            return;
        }

        Log.e(TAG, "sendtoserver:auth_url " + cloudUrl);

        Log.e(TAG, "sendtoserver:checkAccountStatus");
        new CloudSyncTask(context, 11111, cloudUrl, null, favouriteCallback).execute();
    }

    /**
     * Finds the programme on air for a wrapped row off the main thread, then fills the row's title
     * and, in classic mode, the progress bar.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateEpgProgress(final LiveChannelWithEpgModel epgChannel, final ChannelViewHolder channelHolder) {
        new BackgroundTask<Void, Void>() {
            public EPGModel currentEpg;

            @Override
            public Void doInBackground(Void... bv) {
                if (epgChannel.getEpg_list() != null) {
                    for (int i = 0; i < epgChannel.getEpg_list().size(); i++) {
                        EPGModel epgDes = epgChannel.getEpg_list().get(i);
                        // compare with current time
                        if (epgDes.getEnd_time() > System.currentTimeMillis()) {
                            currentEpg = epgDes;
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void bv) {
                super.onPostExecute(bv);
                if (currentEpg != null) {
                    channelHolder.getEpgTitle().setText(currentEpg.getProgramme_title());

                    // The programme title shows only while the live TV screen is in its
                    // full-screen fragment and is hidden everywhere else.
                    if (context instanceof LiveTVActivity) {
                        if (((LiveTVActivity) context).currentFragment instanceof LiveFullScreenFragment) {
                            channelHolder.getEpgTitle().setVisibility(View.VISIBLE);
                        } else {
                            channelHolder.getEpgTitle().setVisibility(View.GONE);
                        }
                    } else {
                        channelHolder.getEpgTitle().setVisibility(View.GONE);
                    }

                    // Progress uses milliseconds for both max and value. For a 20:00 to 21:00
                    // programme viewed at 20:15, max is 3,600,000 and progress 900,000, a quarter
                    // full. The int casts hold spans of up to about 24.8 days.
                    if (isClassic) {
                        long epgStartTimeMillis = currentEpg.getStart_time();
                        long epgEndTimeMillis = currentEpg.getEnd_time();
                        long totalDuration = epgEndTimeMillis - epgStartTimeMillis;
                        long elapsedDuration = System.currentTimeMillis() - epgStartTimeMillis;
                        channelHolder.getEpgProgress().setMax((int) totalDuration);
                        channelHolder.getEpgProgress().setProgress((int) elapsedDuration);

                        // Outside classic mode the detail layout's visibility is left unchanged.
                        channelHolder.getEpgDetailLayout().setVisibility(View.VISIBLE);
                    }
                } else {
                    channelHolder.getEpgDetailLayout().setVisibility(View.GONE);
                    channelHolder.getEpgTitle().setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Looks up favourite state by connection id and channel name, not by stream id, and shows or
     * hides the row's favourite icon on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateFavouriteIcon(final LiveChannelModel channel, final ChannelViewHolder channelHolder) {
        new BackgroundTask<Void, Void>() {
            public boolean favourite = false;

            @Override
            public Void doInBackground(Void... bv) {
                favourite = AppDatabase.getInstance(context).isFavourite(channel.getConnection_id(), channel.getName());
                return null;
            }

            @Override
            public void onPostExecute(Void bv) {
                super.onPostExecute(bv);

                if (favourite) {
                    channelHolder.getFavouriteIcon().setVisibility(View.VISIBLE);
                } else {
                    channelHolder.getFavouriteIcon().setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Writes the favourite flag to the database and to the in-memory channel on the worker thread,
     * then updates the row and notifies the listener and EventBus. param is compared ignoring
     * case, and any value other than add removes the favourite.
     */
    @SuppressLint("StaticFieldLeak")
    public final void toggleFavourite(final String param, final LiveChannelModel channel, final ChannelViewHolder channelHolder, final int pos) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... bv) {
                if (param.equalsIgnoreCase("add")) {
                    Log.e(TAG, "doInBackground: liveChannelModel" + channel);
                    AppDatabase.getInstance(context).setFavourite(channel.getConnection_id(), channel.getStream_id(), true, channel.getName());
                    // The in-memory flag changes on the worker thread, before the row's icon is
                    // updated.
                    channel.setFavourite(true);
                } else {
                    AppDatabase.getInstance(context).setFavourite(channel.getConnection_id(), channel.getStream_id(), false, channel.getName());
                    channel.setFavourite(false);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void bv) {
                super.onPostExecute(bv);
                // The channel was changed in place; a row with EPG keeps its wrapper.
                if (!LiveTVActivity.isLiveTVModel(channelList.get(pos))) channelList.set(pos, channel);
                if (param.equalsIgnoreCase("add")) {
                    channelHolder.getFavouriteIcon().setVisibility(View.VISIBLE);
                } else {
                    channelHolder.getFavouriteIcon().setVisibility(View.GONE);
                }
                // onFavouriteChanged fires for both directions, and onFavouriteRemoved follows
                // only for a removal.
                if (listener != null) {
                    listener.onFavouriteChanged(pos);
                }
                if (listener != null && !param.equalsIgnoreCase("add")) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    listener.onFavouriteRemoved(pos);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }

                // A FavouriteChangedEvent is posted on every toggle, whichever direction it went.
                EventBus.getDefault().post(new FavouriteChangedEvent());
            }
        }.execute();

        // send to server
        if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true")) {
            // Cloud sync starts right after the task is queued, not after the database write, and
            // only when cloud_recent_fav equals true. The remoteConfig check above covers
            // syncFavouriteToCloud's read before its own null check.
            syncFavouriteToCloud(param.equalsIgnoreCase("add"), channel);
        }
    }

    /**
     * Sets or clears the archive flag in the database and on the channel, then writes the flag
     * into the row's model and rebinds the row. baseModel is the row's model from channelList;
     * when it is null, the row is not updated.
     */
    @SuppressLint("StaticFieldLeak")
    public final void toggleArchive(final String param, final LiveChannelModel channel, final ChannelViewHolder channelHolder, final int pos, BaseModel baseModel) {
        new BackgroundTask<Void, Void>() {
            public LiveChannelWithEpgModel epgChannel = null;

            @Override
            public Void doInBackground(Void... bv) {
                if (param.equalsIgnoreCase("add")) {
                    Log.e(TAG, "doInBackground: liveChannelModel" + channel);
                    AppDatabase.getInstance(context).setChannelArchive(channel.getConnection_id(), channel.getStream_id(), true, channel.getName());
                    channel.setChannelarchive(true);
                } else {
                    AppDatabase.getInstance(context).setChannelArchive(channel.getConnection_id(), channel.getStream_id(), false, channel.getName());
                    channel.setChannelarchive(false);
                }

                // For a plain model a guide list is loaded as well, although afterwards only the
                // wrapper's inner channel is used.
                if (baseModel != null) {
                    if (LiveTVActivity.isLiveTVModel(baseModel)) {
                        epgChannel = (LiveChannelWithEpgModel) baseModel;
                    } else {
                        LiveChannelModel liveTVModel = (LiveChannelModel) baseModel;
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        epgChannel = new LiveChannelWithEpgModel();
                        epgChannel.setLiveTVModel(liveTVModel);
                        List<EPGModel> epgList = AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id(), -1, -1);
                        epgChannel.setEpgDes_list(epgList);
                    }
                }


                return null;
            }

            @Override
            public void onPostExecute(Void bv) {
                super.onPostExecute(bv);
                if (epgChannel != null) {
                    if (param.equalsIgnoreCase("add")) {
                        channelHolder.getArchiveIcon().setVisibility(View.VISIBLE);
                        epgChannel.getLiveTVModel().setChannelarchive(true);
                        // Puts the row's model back at pos and calls notifyItemChanged, so
                        // onBindViewHolder redraws the archive icon from the updated flag.
                        channelList.set(pos, baseModel);
                        notifyItemChanged(pos);
                    } else {
                        epgChannel.getLiveTVModel().setChannelarchive(false);
                        channelList.set(pos, baseModel);
                        channelHolder.getArchiveIcon().setVisibility(View.GONE);
                        notifyItemChanged(pos);
                    }
                }
            }
        }.execute();
    }

    /**
     * Deletes the live recent entry for the channel's connection and stream id. The listener
     * receives the position and handles any list change, because this adapter leaves channelList
     * as it is.
     */
    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(final LiveChannelModel channel, final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... bv) {
                AppDatabase.getInstance(context).removeRecent(channel.getConnection_id(), channel.getStream_id(), "live");
                return null;
            }

            @Override
            public void onPostExecute(Void bv) {
                super.onPostExecute(bv);
                if (listener != null) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    listener.onRecentRemoved(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }
            }
        }.execute();
    }

    /**
     * Replaces the model at pos and rebinds that row. pos must lie inside the list.
     */
    public void updateItem(BaseModel modelPlaying, int pos) {
        channelList.set(pos, modelPlaying);
        notifyItemChanged(pos);
    }

    public final void release() {
    }

    /**
     * Opens the settings screen at the plugin entry, using the same request name and tag that
     * startRecording uses for the recording plugin.
     */
    public final void openPluginSettings(ConnectionInfoModel connectionInfoModel) {
        Intent intent = new Intent(context, SettingsFragmentActivity.class);
        intent.putExtra("req_name", AppConstants.REQUEST_NAME);
        intent.putExtra("req_tag", 12);
        intent.putExtra("connectionInfoModel", connectionInfoModel);
        intent.putExtra("reqfor", "Purple MX Plugin");
        context.startActivity(intent);
    }

    /**
     * Callbacks from rows to the host screen. Every position passed is the one captured when the
     * row was bound.
     */
    public interface ChannelListener {
        void onItemClick(final RecyclerView.ViewHolder channelHolder, LiveChannelModel channel, int pos);

        // Long Press Popup
        void onPopupAction(final RecyclerView.ViewHolder channelHolder, LiveChannelModel channel, int pos, String actionName, boolean inbuiltPlayer);

        void onFavouriteChanged(int pos);

        void onFavouriteRemoved(int pos);

        void onRecentRemoved(int pos);
    }

    /**
     * Holds the views of one classic card, looked up once when the holder is created.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final TextView channelName;
        public final TextView epgTitle;
        public final ProgressBar epgProgress;
        public final TextView channelNumber;
        public final RelativeLayout epgDetailLayout;
        public final ImageView channelLogo;
        public final ImageView catchUpIcon;
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;
        public final ImageView recordingIcon;
        public final ImageView archiveIcon;

        public ChannelViewHolder(View v) {
            super(v);
            channelName = v.findViewById(R.id.text_channel_name);
            epgTitle = v.findViewById(R.id.text_current_epg_programme);
            epgProgress = v.findViewById(R.id.progressBar_epg);
            epgDetailLayout = v.findViewById(R.id.relative_epg_detail);
            channelNumber = v.findViewById(R.id.text_num);
            channelLogo = v.findViewById(R.id.channel_logo);
            catchUpIcon = v.findViewById(R.id.img_catch_up);
            favouriteIcon = v.findViewById(R.id.img_favourite);
            lockIcon = v.findViewById(R.id.img_lock);
            recordingIcon = v.findViewById(R.id.img_recording);
            archiveIcon = v.findViewById(R.id.img_archive);
            // The holder is marked not recyclable, which keeps each row's captured position and
            // its delayed background updates pointed at the right views.
            this.setIsRecyclable(false);
        }

        private TextView getChannelNumber() {
            return channelNumber;
        }

        public ImageView getFavouriteIcon() {
            return favouriteIcon;
        }

        private ImageView getLockIcon() {
            return lockIcon;
        }

        public ImageView getArchiveIcon() {
            return archiveIcon;
        }

        private ImageView getChannelLogo() {
            return channelLogo;
        }

        private ImageView getCatchUpIcon() {
            return catchUpIcon;
        }

        private TextView getEpgTitle() {
            return epgTitle;
        }

        private RelativeLayout getEpgDetailLayout() {
            return epgDetailLayout;
        }

        public ImageView getRecordingIcon() {
            return recordingIcon;
        }

        private ProgressBar getEpgProgress() {
            return epgProgress;
        }
    }

    /**
     * Recording requires the plugin package. When the package is installed, its share chooser
     * opens and the recording dialog is shown for a non-null URL. When it is missing, the plugin's
     * settings page opens instead.
     */
    public static void startRecording(LiveChannelModel channel, String title, String url, ConnectionInfoModel connectionInfoModel, Context mContext) {
        if (RecordingHelper.isPackageInstalled(mContext, CastManager.PLUGIN_PACKAGE)) {
            launchShareChooser(mContext);
            if (url != null) {
                // A record path on emulated internal storage is used as it is. Any other path is
                // probed for write access, and a failed probe resets the path to the default
                // folder under external storage before the dialog is shown.
                if (MyApplication.getInstance().getPrefManager().getRecordPath().contains("emulated")) {
                    CustomDialogs.showStartRecordingDialog(mContext, channel, title, url, connectionInfoModel);
                } else {
                    if (!isExternalStorageWritable(mContext)) {
                        // The new path is the external storage root and the defaultrecordpath
                        // string, joined by a slash.
                        MyApplication.getInstance().getPrefManager().setRecordPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getString(R.string.defaultrecordpath));
                        CustomDialogs.showStartRecordingDialog(mContext, channel, title, url, connectionInfoModel);
                    } else {
                        CustomDialogs.showStartRecordingDialog(mContext, channel, title, url, connectionInfoModel);
                    }
                }
            } else {
                Toast.makeText(mContext, "Url null", Toast.LENGTH_LONG).show();
            }
        } else {
            // recording plugin not available: open its settings page
            Intent intent = new Intent(mContext, SettingsFragmentActivity.class);
            intent.putExtra("req_name", AppConstants.REQUEST_NAME);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            mContext.startActivity(intent);
        }
    }

    /**
     * Follows the same flow as startRecording for a LiveChannelModel247 and ends in the 24/7
     * recording dialog.
     */
    public static void startRecording247(LiveChannelModel247 channel, String title, String url, ConnectionInfoModel connectionInfoModel, Context mContext) {
        if (RecordingHelper.isPackageInstalled(mContext, CastManager.PLUGIN_PACKAGE)) {
            launchShareChooser(mContext);
            if (url != null) {
                if (MyApplication.getInstance().getPrefManager().getRecordPath().contains("emulated")) {
                    CustomDialogs.showStartRecording247Dialog(mContext, channel, title, url, connectionInfoModel);
                } else {
                    if (!isExternalStorageWritable(mContext)) {
                        MyApplication.getInstance().getPrefManager().setRecordPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getString(R.string.defaultrecordpath));
                        CustomDialogs.showStartRecording247Dialog(mContext, channel, title, url, connectionInfoModel);
                    } else {
                        CustomDialogs.showStartRecording247Dialog(mContext, channel, title, url, connectionInfoModel);
                    }
                }
            } else {
                Toast.makeText(mContext, "Url null", Toast.LENGTH_LONG).show();
            }
        } else {
            // recording plugin not available: open its settings page
            Intent intent = new Intent(mContext, SettingsFragmentActivity.class);
            intent.putExtra("req_name", AppConstants.REQUEST_NAME);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            mContext.startActivity(intent);
        }
    }

    /**
     * Lists apps that accept an ACTION_SEND of any type and keeps those whose package name
     * contains the plugin package. Each kept app is sent this app's package name, the record path
     * and whether an OTG path is selected.
     */
    public static void launchShareChooser(Context mContext) {
        PackageManager packageManager = mContext.getPackageManager();
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        // Flag 0 asks the package manager for every activity that can handle the send intent.
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(shareIntent, 0);

        for (int i = 0; i < resInfos.size(); i++) {
            ResolveInfo ri = resInfos.get(i);
            String packageName = ri.activityInfo.packageName;
            Log.e("Package Name", packageName);

            if (packageName.contains(CastManager.PLUGIN_PACKAGE)) {
                Intent targetedShare = new Intent();

                ComponentName name = new ComponentName(packageName, ri.activityInfo.name);
                targetedShare.setComponent(name);
                targetedShare.setAction(android.content.Intent.ACTION_SEND);
                targetedShare.setType("*/*");

                targetedShare.putExtra("ispathotgselected", DashBoardActivity.isOtgPathSelected());
                targetedShare.putExtra("pkgname", mContext.getPackageName());
                targetedShare.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordPath());
                targetedShare.setPackage(packageName);
                targetShareIntents.add(targetedShare);
            }
        }

        // With no match nothing is launched. Otherwise the first target becomes the chooser's main
        // intent and the rest become extra initial intents, so three matches give one main intent
        // plus two extras.
        if (targetShareIntents.isEmpty()) {
            System.out.println("Do not Have Intent");
        } else {
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            mContext.startActivity(chooserIntent);
        }
    }

    /**
     * Tests the stored tree URI by creating a probe file and then deleting it. Returns true only
     * when creation returns a file and the cleanup throws nothing.
     */
    public static boolean isExternalStorageWritable(Context mContext) {
        String external_url = MyApplication.getInstance().getPrefManager().getExternalUrl();
        Log.e(TAG, "checkExternalStoragewritebleornot: external_url:" + external_url);
        // No stored URI means there is no writable external storage.
        if (external_url == null) {
            return false;
        } else {
            Log.e(TAG, "checkExternalStoragewritebleornot: external_url is not null");
            DocumentFile documentFile = DocumentFile.fromTreeUri(mContext, Uri.parse(external_url));

            UtilMethods.logDebug("app1234_document", String.valueOf(documentFile));

            UtilMethods.logDebug("app1234_external_url", external_url);

            if (documentFile != null) {
                try {
                    // A null result from createFile falls through to false at the end, and an
                    // exception during creation returns false directly.
                    DocumentFile probeFile = documentFile.createFile("video/MP2T", "aaa");
                    UtilMethods.logDebug("app1234_apkFile", String.valueOf(probeFile));
                    if (probeFile != null) {
                        Log.e(TAG, "onRequestPermissionsResult: file created");
                        try {
                            Log.e(TAG, "delete: 2");
                            DocumentFile foundFile = documentFile.findFile("aaa");
                            Log.e(TAG, "delete: 3");
                            // The probe is looked up by name before it is deleted. A failed lookup
                            // still returns true, because creating the file already succeeded.
                            if (foundFile != null && foundFile.exists()) {
                                foundFile.delete();
                            }
                            return true;
                        } catch (Exception e) {
                            Log.e(TAG, "delete: 4 catch:" + e.getMessage());
                            return false;
                        }

                    } else {
                        Log.e(TAG, "onRequestPermissionsResult: file not created");
                        Log.e(TAG, "backgroundTask: apkfile is null");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onRequestPermissionsResult: catch:" + e.getMessage());
                    UtilMethods.logDebug("app1234_ee1111", String.valueOf(e));
                    return false;
                }
            }
        }
        return false;
    }

}
