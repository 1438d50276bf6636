package io.nn.lpop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.ixsalin.iptv.android.activities.LiveTVActivity247;
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.cat247.LiveFullScreenFragment247;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.EPGModel;
import com.ixsalin.iptv.android.models.ExternalPlayerModel;
import com.ixsalin.iptv.android.models.LiveChannel247WithEpgModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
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
 * Adapter for one list of 24/7 channels. Row clicks, popup player choices and list changes after
 * favourite or recent-list actions are reported through the ChannelClickListener passed to the
 * constructor, which may be null; every use of it is guarded.
 */
public class ClassicChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "ClassicChannelAdapter";
    public final int viewTypeClassic = 1;
    public final int viewTypeDefault = 2;
    public Context context;
    /**
     * Mixed list: LiveTVActivity247.isEpgModel decides whether an entry is a wrapper or a plain
     * channel. setArchive writes entries back into it by adapter position, so positions must still
     * match the list when its background task completes.
     */
    public List<BaseModel> channelList;
    public LayoutInflater inflater;
    public ChannelClickListener listener;
    public boolean isClassic;
    /**
     * Holds either a plain channel or an EPG wrapper. Rows compare against it by channel number
     * only, so two channels that share a number would both show as selected.
     */
    public BaseModel currentPlayingChannel;
    /**
     * Row view that currently carries the selected state. A click clears selection on this view
     * before selecting the clicked row, so at most one tracked row stays selected.
     */
    public View selectedItemView;
    /**
     * Static, so it is shared by every adapter instance and by showReportPopup. Each popup builder
     * dismisses whatever window is stored here before replacing it.
     */
    public static PopupWindow popupWindow;
    public static String selectedIssue = "";
    public static String lastStatusMessage = "";
    public static String lastRecordingName = "";
    public static ProgressDialog progressDialog;
    public RemoteConfigModel remoteConfig;
    public ConnectionInfoModel connectionInfo;
    /**
     * Read by favouriteCallback.buildRequest to choose reqtype "add" or "del"; both callbacks
     * reset it to false when the request succeeds or fails.
     */
    public boolean isAddingFavourite = false;
    /**
     * The channel whose favourite or default-play state is being synced. The sync methods set it
     * before starting a CloudSyncTask, and both callbacks build stream_type, connectionId and
     * stream_id from it, so a null here makes buildRequest fail.
     */
    public LiveChannelModel247 lastLiveChannel;
    /**
     * A copy of the stored recording names taken when the adapter is built, so recordings saved
     * later are not reflected until a new adapter is created.
     */
    public List<String> recordingNames;
    /**
     * Request definition for favourite sync. It posts the app's about name, the connection's
     * friendly name, domain URL, username and password, plus the channel identity from
     * lastLiveChannel.
     */
    public ApiCallback favouriteCallback = new ApiCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {
            // Logging only; the reset below lets the next favourite action set its own direction.
            Log.e(TAG, "onSuccess: called");
            isAddingFavourite = false;
        }

        @Override
        public void onError(String error, int errorCode) {
            Log.e(TAG, "onError: called");
            isAddingFavourite = false;
        }

        @Override
        public void onResponse(String response) {

        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public ApiRequest buildRequest() {
            // Example: adding a channel with stream id 42 and connection id 3 posts stream_id
            // "favorite_42", connectionId "3", type "favorite", fav "true" and reqtype "add"; a
            // removal sends the same fields with reqtype "del".
            return new ApiEndpoints.Builder()
                    .setMethod(ApiEndpoints.POST)
                    .addParam("fbname", getRemoteConfig().getAbout_name())
                    .addParam("friendlyname", getConnectionInfo().getFriendly_name())
                    .addParam("url", getConnectionInfo().getDomain_url())
                    .addParam("user", getConnectionInfo().getUsername())
                    .addParam("pass", getConnectionInfo().getPassword())
                    .addParam("type", "favorite")
                    .addParam("fav", "true")
                    .addParam("history", "false")
                    .addParam("stream_type", getLastLiveChannel().getStream_type())
                    .addParam("connectionId", String.valueOf(getLastLiveChannel().getConnection_id()))
                    .addParam("stream_id", "favorite_" + getLastLiveChannel().getStream_id())
                    .addParam("series_id", "")
                    .addParam("operation", "")
                    .addParam("id", "")
                    .addParam("reqtype", isAddingFavourite ? "add" : "del")
                    .build();
        }
    };

    /**
     * Request definition for default-play sync. It has the same shape as favouriteCallback, but
     * with type "defaultplay", fav "false", the stream id prefixed with "defaultplay_" and reqtype
     * fixed at "add".
     */
    public ApiCallback defaultPlayCallback = new ApiCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            isAddingFavourite = false;
        }

        @Override
        public void onError(String error, int errorCode) {
            Log.e(TAG, "onError: called");
            isAddingFavourite = false;
        }

        @Override
        public void onResponse(String response) {

        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public ApiRequest buildRequest() {
            // Example: a channel with stream id 42 is posted as stream_id "defaultplay_42";
            // isAddingFavourite is not read here.
            return new ApiEndpoints.Builder()
                    .setMethod(ApiEndpoints.POST)
                    .addParam("fbname", getRemoteConfig().getAbout_name())
                    .addParam("friendlyname", getConnectionInfo().getFriendly_name())
                    .addParam("url", getConnectionInfo().getDomain_url())
                    .addParam("user", getConnectionInfo().getUsername())
                    .addParam("pass", getConnectionInfo().getPassword())
                    .addParam("type", "defaultplay")
                    .addParam("fav", "false")
                    .addParam("history", "false")
                    .addParam("stream_type", getLastLiveChannel().getStream_type())
                    .addParam("connectionId", String.valueOf(getLastLiveChannel().getConnection_id()))
                    .addParam("stream_id", "defaultplay_" + getLastLiveChannel().getStream_id())
                    .addParam("series_id", "")
                    .addParam("operation", "")
                    .addParam("id", "")
                    .addParam("reqtype", "add")
                    .build();
        }
    };

    /**
     * Stores the list, the current channel, the layout flag, the listener and the connection, and
     * reads the remote config from the application so the popup and sync paths can use it without
     * passing it around.
     */
    public ClassicChannelAdapter(Context mContext, List<BaseModel> mList, BaseModel current, boolean isClassic, ChannelClickListener listener, ConnectionInfoModel connectionInfo) {
        this.context = mContext;
        this.channelList = mList;
        this.listener = listener;
        this.isClassic = isClassic;
        this.currentPlayingChannel = current;
        inflater = LayoutInflater.from(context);
        remoteConfig = MyApplication.getRemoteConfig();
        Set<String> currentRecording = MyApplication.getInstance().getPrefManager().getRecordingNames();
        // The preference set is copied into a list so onBindViewHolder can index it while checking
        // catch-up icons.
        recordingNames = new ArrayList<String>(currentRecording);

        UtilMethods.logDebug("currentRecording123_", Arrays.toString(new List[]{recordingNames}));
        this.connectionInfo = connectionInfo;
    }

    /**
     * Opens a system chooser limited to the recording plugin's send targets. When no installed
     * activity matches, it prints a message and starts nothing.
     */
    public static void shareChannel(Context mContext) {
        List<Intent> intentList = new ArrayList<Intent>();

        PackageManager packageManager = mContext.getPackageManager();
        int index;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        // Every activity that can take an ACTION_SEND of any MIME type is listed; the plugin
        // filter below keeps only the recording plugin's activities.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(shareIntent, 0);
        for (index = 0; index < resolveInfo.size(); index++) {
            ResolveInfo resInfo = resolveInfo.get(index);
            String packageName = resInfo.activityInfo.packageName;
            Log.e("Package Name", packageName);

            // Only activities whose package name contains the recording plugin's package are collected.
            // Each one receives the OTG flag, this app's package and the record path as extras.
            if (packageName.contains(CastManager.PLUGIN_PACKAGE)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("*/*");

                intent.putExtra("ispathotgselected", DashBoardActivity.isOtgPathSelected());
                intent.putExtra("pkgname", mContext.getPackageName());
                intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordPath());

                intent.setPackage(packageName);
                intentList.add(intent);
            }
        }
        if (intentList.isEmpty()) {
            System.out.println("Do not Have Intent");
        } else {
            // createChooser needs one main intent, so the first match is removed and used as that
            // intent, and the rest become EXTRA_INITIAL_INTENTS. Example: three matching
            // activities give one main intent and two initial intents, with none repeated.
            Intent openInChooser = Intent.createChooser(intentList.remove(0), "Choose app to share");
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
            mContext.startActivity(openInChooser);
        }
    }

    /**
     * Routes cloud time-shift playback. Without the alternate plugin, a warning dialog is offered
     * once, tracked by a preference flag: Cancel plays through playCatchupMedia and OK opens the
     * plugin settings, and once the flag is set, playback goes straight to playCatchupMedia. With
     * the plugin installed, playCatchup sends the stream to it.
     */
    public final void showPluginInstallAlert(ConnectionInfoModel connectionInfo, BaseModel baseModel) {

        // Dont show the Alert if the plugin is already installed.

        // If Plugin is NOT installed, show the dialog to install it.
        if (!RecordingHelper.isPackageInstalled(context, CastManager.PLUGIN_PACKAGE_ALT)) {
            Log.e(TAG, "AlertUserToInstallMXplugin: if");
            Dialog dialog = new Dialog(context, R.style.ThemeDialog);
            // The delete-alert layout is reused, with its instruction text replaced by the plugin
            // warning.
            dialog.setContentView(R.layout.dialog_delete_alert);

            final TextView btnOK = dialog.findViewById(R.id.btn_ok);
            final TextView instructionText = dialog.findViewById(R.id.text_instruction);
            final TextView btnCancel = dialog.findViewById(R.id.btn_cancel);

            String text = context.getResources().getString(R.string.external_plugin_warning);
            instructionText.setText(text);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons set the flag before acting, so the warning is not shown again
                    // after either choice.
                    MyApplication.getInstance().getPrefManager().setExternalPluginWarningShown(true);
                    dialog.dismiss();
                    playCatchupMedia(connectionInfo, baseModel);
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().getPrefManager().setExternalPluginWarningShown(true);
                    dialog.dismiss();
                    openPluginSettings(connectionInfo);
                }
            });


            // The dialog is laid out full screen before the flag check, so it is built even when
            // it is not shown.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            if (!MyApplication.getInstance().getPrefManager().isExternalPluginWarningShown()) {
                dialog.show();
            } else {
                playCatchupMedia(connectionInfo, baseModel);
            }
        } else {
            // If Plugin IS installed, send catchup to it.
            Log.e(TAG, "AlertUserToInstallMXplugin: else");
            playCatchup(connectionInfo, baseModel, CastManager.PLUGIN_PACKAGE_ALT);
        }
    }

    /**
     * Builds the long-press menu as a list of labels, with the entries in a fixed order and Close
     * always last. Clicks are matched by comparing the label text with the same string resources
     * used here, and external player entries are raw package names matched by containing a dot.
     */
    public final void showLongPressPopup(View anchorView, List<ExternalPlayerModel> mExternalList, ChannelViewHolder holder, BaseModel baseModel, LiveChannelModel247 liveChannelModel, int position) {
        ArrayList<String> items = new ArrayList<>();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; the PopupWindow below gives it its size.
        View popupView = inflater.inflate(R.layout.layout_popup, null);

        RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
        RecyclerView recyclerViewPopup = popupView.findViewById(R.id.recycler_popup);
        recyclerViewPopup.setLayoutManager(new LinearLayoutManager(context));


        int popupWidth = (int) context.getResources().getDimension(R.dimen.popup_dialog_width);
        final int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The width comes from a dimension resource and the height wraps the content. The last
        // argument makes the window focusable.
        popupWindow = new PopupWindow(
                popupView,
                popupWidth,
                popupHeight,
                true
        );


        // Recording is offered only when the config string equals "true" without regard to case.
        if (remoteConfig != null && remoteConfig.getRecording() != null && remoteConfig.getRecording().equalsIgnoreCase("true")) {
            items.add(context.getString(R.string.dialog_start_recording));
        }


        // Archive and favourite entries change label with the channel's current flags, so each
        // shows the opposite of the current state. They are left out when no channel model is
        // passed.
        if (liveChannelModel != null) {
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

        // Cloud time shift and cloud catch-up require both the config flag and a LiveTVActivity247
        // host, because their click branches act on that activity.
        if (remoteConfig != null && remoteConfig.isCloudTimeShift()) {
            if (context instanceof LiveTVActivity247) {
                items.add(context.getString(R.string.str_cloud_time_shift));
            }
        }

        if (remoteConfig != null && remoteConfig.isCloudcatchup()) {
            if (context instanceof LiveTVActivity247) {
                items.add(context.getString(R.string.str_cloud_catchup));
            }
        }

        // Default-channel selection is offered only for the layouts named L4, L5 and L6.
        if (remoteConfig != null && remoteConfig.isDefault_play()) {
            if (remoteConfig.getTheme_default_layout().equals("L4")
                    || remoteConfig.getTheme_default_layout().equals("L5")
                    || remoteConfig.getTheme_default_layout().equals("L6")) {
                items.add(context.getString(R.string.str_default_channel));
            }
        }

        // Removal from recents is offered only inside the universal search activity while it shows
        // the history media type.
        if (context instanceof UniversalSearchHistoryLiveActivity) {
            if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                items.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        }
        // Casting is offered only while a cast session exists.
        if (CastManager.castSession != null) {
            items.add(context.getString(R.string.longpressed_popup_play_with_cast));
        }
        // Every stored external player except the one already set as default is listed by package
        // name. Example: with players a.b and c.d and default c.d, only a.b is added.
        if (mExternalList != null) {
            String defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultPlayerPackage();
            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel player = mExternalList.get(i);
                if (!defaultPlayer.equals(player.getPlayer_package_name())) {
                    items.add(player.getPlayer_package_name());
                }
            }
        }
        // Add the "Channel reporting" option if conditions are met
        if (remoteConfig != null && remoteConfig.getChannel_reporting().equalsIgnoreCase("true")) {
            // Reporting needs both the config flag and a connection whose type is portal or
            // onestream, compared without regard to case.
            if (connectionInfo.getType().equalsIgnoreCase("portal") || connectionInfo.getType().equalsIgnoreCase("onestream")) {
                items.add(context.getString(R.string.channel_reporting));
            }
        }


        // Close matches no branch in the handler below, so clicking it only dismisses the popup.
        items.add(context.getString(R.string.popup_close));
        // The handler resolves the connection and stream URL first, because recording and casting
        // both need them, and then branches on the clicked label.
        PopupListAdapter adapter = new PopupListAdapter(context, items,
                (viewHolder, position1) -> {

                    // Logic for clicking an item
                    String clickedItem = items.get(position1);

                    ConnectionInfoModel connectionInfoModel = null;
                    String streamLink = null;

                    // The connection comes from LiveTVActivity247 or
                    // UniversalSearchHistoryLiveActivity. In any other context connectionInfoModel
                    // stays null, so recording and casting do nothing. A stream id that already
                    // contains "http" is used as the URL directly; otherwise the URL is built.
                    if (getContext() instanceof LiveTVActivity247) {
                        // The connection is read from the hosting activity rather than from the
                        // adapter's own connectionInfo field.
                        connectionInfoModel = ((LiveTVActivity247) getContext()).connectionInfo;
                    } else if (getContext() instanceof UniversalSearchHistoryLiveActivity) {
                        connectionInfoModel = ((UniversalSearchHistoryLiveActivity) getContext()).connectionInfo;
                    }
                    if (liveChannelModel.getStream_id().contains("http")) {
                        streamLink = liveChannelModel.getStream_id();
                    } else {
                        if (connectionInfoModel != null) {
                            streamLink = RecordingHelper.buildStreamUrl(
                                    getContext(),
                                    connectionInfoModel,
                                    "247",
                                    liveChannelModel.getStream_id(),
                                    "m3u8",
                                    liveChannelModel.getLinkTS(),
                                    liveChannelModel.getLinkM3u8()
                            );
                        }
                    }


                    // The play label is not among the items added above, so every click enters
                    // this block.
                    if (!clickedItem.equals(context.getResources().getString(R.string.longpressed_popup_play))) {

                        if (clickedItem.equals(context.getResources().getString(R.string.dialog_start_recording))) {
                            if (streamLink != null && connectionInfoModel != null) {
                                startRecording(liveChannelModel, liveChannelModel.getName(), streamLink, connectionInfoModel);
                            }
                        } else if (clickedItem.equals(context.getResources().getString(R.string.str_remove_from_favourite))) {
                            // Favourite entries reuse updateFavourite, which updates the database,
                            // the icon, the event bus and the optional cloud sync together.
                            updateFavourite("remove", liveChannelModel, holder, position);
                        } else if (clickedItem.equals(context.getResources().getString(R.string.str_add_to_favourite))) {
                            updateFavourite("add", liveChannelModel, holder, position);
                        } else if (clickedItem.equals(AppConstants.PLAYER_INTERNAL) ||
                                clickedItem.contains(".") || clickedItem.equals(AppConstants.PLAYER_DEFAULT)) {
                            Log.e(TAG, "onClick: clickText:" + clickedItem);

                            if (listener != null) {
                                if (clickedItem.equals(AppConstants.PLAYER_INTERNAL) ||
                                        clickedItem.equals(AppConstants.PLAYER_DEFAULT) ||
                                        clickedItem.equals(AppConstants.PLAYER_ASK)) {
                                    // fromExternal is false for the built-in player choices and
                                    // true for a package name, so the listener can tell which kind
                                    // of player to start.
                                    listener.onPopupOptionSelected(holder, liveChannelModel, position, clickedItem, false);
                                } else {
                                    listener.onPopupOptionSelected(holder, liveChannelModel, position, clickedItem, true);
                                }
                            }
                        } else if (clickedItem.equals(context.getResources().getString(R.string.longpressed_popup_play_with_cast))) {
                            // A stream link is required here although castChannel takes the
                            // channel model rather than the link.
                            if (streamLink != null && connectionInfoModel != null)
                                RecordingHelper.castChannel(context, connectionInfoModel, liveChannelModel);

                        } else if (clickedItem.equals(context.getResources().getString(R.string.longpressed_popup_remove_from_recent))) {
                            removeFrom247List(liveChannelModel, position);


                        } else if (clickedItem.equals(context.getResources().getString(R.string.str_cloud_time_shift))) {
                            if (context instanceof LiveTVActivity247) {
                                // Cloud time shift goes through the plugin check, which decides
                                // between the plugin, the warning dialog and direct playback.
                                showPluginInstallAlert(connectionInfoModel, baseModel);

                            }
                        } else if (clickedItem.equals(context.getResources().getString(R.string.str_cloud_catchup))) {
                            if (context instanceof LiveTVActivity247) {
                                // The static flag is set before tab 1 is shown, so it is already
                                // in place when the tab switch happens.
                                LiveTVActivity247.catchupRequested = true;
                                ((LiveTVActivity247) context).showTab(1);
                            }
                        } else if (clickedItem.equals(context.getResources().getString(R.string.str_default_channel))) {

                            setDefaultChannel(liveChannelModel);
                        } else if (clickedItem.equals(context.getResources().getString(R.string.str_addarchive))) {
                            // Archive entries pass the raw list entry as well, so setArchive can
                            // write the updated entry back at the same position.
                            setArchive("add", liveChannelModel, holder, position, baseModel);
                        } else if (clickedItem.equals(context.getResources().getString(R.string.str_removearchive))) {
                            setArchive("remove", liveChannelModel, holder, position, baseModel);
                        } else if (clickedItem.equals(context.getResources().getString(R.string.channel_reporting))) {
                            // The menu is closed before the report dialog opens; the dismiss after
                            // the branches then runs on a window that is already closed.
                            popupWindow.dismiss();
                            ChannelReportDialog dialog = new ChannelReportDialog();
                            dialog.show(liveChannelModel, connectionInfoModel, context);
                        }
                    }

                    // Every click, whether or not it matched a branch, closes the menu.
                    popupWindow.dismiss();
                });
        recyclerViewPopup.setAdapter(adapter);

        // Show the popup underneath the anchor view
        if (popupWindow != null && anchorView != null) {
            // The window is positioned directly under the long-pressed row with no offset.
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    /**
     * Reads the favourite state off the main thread and sets the icon in onPostExecute.
     * onBindViewHolder also sets the icon straight from the model's flag, so this database result
     * arrives later and decides the final visibility.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateFavouriteIcon(final LiveChannelModel247 liveChannelModel, ChannelViewHolder holder) {

        new BackgroundTask<Void, Void>() {
            private boolean isFavourite = false;

            @Override
            public Void doInBackground(Void... voids) {
                // The favourite lookup uses connection id and channel name, not stream id, so
                // channels with the same name under one connection share the favourite icon state.
                isFavourite = AppDatabase.getInstance(getContext()).isFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getName());
                return null;
            }

            @Override
            public void onPostExecute(Void voids) {
                super.onPostExecute(voids);
                if (isFavourite) {
                    // The holder is the one passed in when the task started; this step only
                    // toggles its icon.
                    holder.getFavouriteIcon().setVisibility(View.VISIBLE);
                } else {
                    holder.getFavouriteIcon().setVisibility(View.GONE);
                }
            }

        }.execute();


    }

    /**
     * Sends a URL to the given external player package and does nothing when the URL is null. The
     * log masks username and password values; for example "?username=u1&password=p1&stream=5" is
     * logged as "?username=****&password=****&stream=5".
     */
    public final void playOnExternalPlayer(String url, String playerPackage) {
        Log.e(TAG, "playOnExternalPlayer: url:" + String.valueOf(url).replaceAll("(username|password)=[^&]*", "$1=****"));
        if (url != null) {
            RecordingHelper.openInExternalPlayer(context, playerPackage, url);
        }
    }

    /**
     * Changes a channel's favourite state. The database write and the model flag run on the
     * background task, the icon, the event and the listener call run after it, and the cloud sync
     * below starts right after the task is scheduled without waiting for it to finish.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(String action, LiveChannelModel247 liveChannelModel, ChannelViewHolder holder, int position) {
        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                if (action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "doInBackground: liveChannelModel" + String.valueOf(liveChannelModel));
                    // The row is keyed by connection id and stream id, and the channel name is
                    // stored with it.
                    AppDatabase.getInstance(getContext()).setFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), true, liveChannelModel.getName());
                    // The in-memory model is changed as well, so the next bind or popup sees the
                    // new state without reloading.
                    liveChannelModel.setFavourite(true);
                } else {
                    AppDatabase.getInstance(getContext()).setFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), false, liveChannelModel.getName());
                    liveChannelModel.setFavourite(false);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void voids) {
                super.onPostExecute(voids);
                if (action.equalsIgnoreCase("add")) {
                    holder.getFavouriteIcon().setVisibility(View.VISIBLE);
                } else {
                    holder.getFavouriteIcon().setVisibility(View.GONE);
                }
                // The event on the default bus lets other subscribers refresh their favourite
                // views.
                EventBus.getDefault().post(new FavouriteChangedEvent());

                if (listener != null) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    // The listener receives the position so the owner can refresh or remove that
                    // row.
                    listener.onPositionChanged(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");

                }

            }

        }.execute();

        if (remoteConfig != null) {
            // Cloud sync runs only when the config value equals "true" exactly, in contrast with
            // the case-insensitive checks in the popup.
            if (remoteConfig.getCloud_recent_fav().equals("true")) {
                if (action.equalsIgnoreCase("add")) {
                    sendFavouriteToServer(true, liveChannelModel);
                } else {
                    sendFavouriteToServer(false, liveChannelModel);
                }
            }
        }
    }


    /**
     * Stores the channel and direction in the shared fields that favouriteCallback.buildRequest
     * reads, then starts a CloudSyncTask with that callback when a non-empty cloud URL and a
     * connection are available.
     */
    public final void sendFavouriteToServer(boolean isAdding, LiveChannelModel247 liveChannelModel) {
        this.lastLiveChannel = liveChannelModel;
        this.isAddingFavourite = isAdding;


        String cloudUrl = remoteConfig.getCloud_recent_fav_url();
        // An empty or missing URL, or a missing connection, skips the sync; the database change
        // made by updateFavourite still stands.
        if (cloudUrl != null && !cloudUrl.equals("") && remoteConfig != null && connectionInfo != null) {
            Log.e(TAG, "sendtoserver:auth_url " + cloudUrl);
            // buildRequest is also called here just to build the log text, so it runs once more
            // with the same state as the request the task sends.
            Log.e(TAG, "sendtoserver:checkAccountStatus " + favouriteCallback.buildRequest());

            // The task is given favouriteCallback, whose request is built from the two fields set
            // above.
            new CloudSyncTask(context, 11111, cloudUrl, null, favouriteCallback).execute();

        }
    }

    /**
     * Sets lastLiveChannel and starts a sync with defaultPlayCallback. It uses the same cloud URL
     * setting as favourites, returns early in effect when that URL is null or empty or when
     * remoteConfig or the connection is null, and does not touch isAddingFavourite.
     */
    public final void sendDefaultPlayToServer(LiveChannelModel247 liveChannelModel) {

        this.lastLiveChannel = liveChannelModel;

        String cloudUrl = remoteConfig == null ? null : remoteConfig.getCloud_recent_fav_url();
        if (cloudUrl != null && !cloudUrl.equals("") && remoteConfig != null && connectionInfo != null) {
            Log.e(TAG, "sendtoserver:auth_url " + cloudUrl);
            Log.e(TAG, "sendtoserver:setasdefaultsendtoserverasync: " + defaultPlayCallback.buildRequest());
            new CloudSyncTask(context, 11111, cloudUrl, null, defaultPlayCallback).execute();

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The classic card is the only row layout.
        View view = inflater.inflate(R.layout.cardview_channel_classic, parent, false);
        return new ChannelViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChannelViewHolder) {
            final ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
            LiveChannel247WithEpgModel epgModel = null;
            LiveChannelModel247 liveChannelModel;

            // A wrapper contributes its EPG list for the programme line; a plain entry has none,
            // so the EPG views are hidden.
            if (LiveTVActivity247.isEpgModel(channelList.get(position))) {
                epgModel = ((LiveChannel247WithEpgModel) channelList.get(position));
                liveChannelModel = epgModel.getLiveTVModel();
            } else {
                liveChannelModel = ((LiveChannelModel247) channelList.get(position));
            }
            final LiveChannelModel247 channel = liveChannelModel;
            final LiveChannel247WithEpgModel epg = epgModel;
            channelHolder.channelName.setText(channel.getName());
            channelHolder.getChannelNumber().setText(String.valueOf(channel.getNum()));
            // Starts the database check for the favourite icon; the synchronous check further down
            // sets the icon first, and this result overrides it when it arrives.
            updateFavouriteIcon(channel, channelHolder);

            UtilMethods.logDebug("stream_icon123", String.valueOf(channel.getStream_icon()));
            // A logo is loaded only when the icon value contains "http". Glide shows the same TV
            // drawable while loading and on failure.
            if (channel.getStream_icon() != null
                    && channel.getStream_icon().contains("http")) {
                UtilMethods.logDebug("stream_icon123", String.valueOf(channel.getStream_icon()));

                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.ic_smart_tv_svg);
                requestOptions.error(R.drawable.ic_smart_tv_svg);
                Glide.with(context)
                        .load(channel.getStream_icon())
                        .apply(requestOptions)
                        .into(channelHolder.getChannelLogo());

            }
            // The catch-up icon is shown when any stored recording name contains this channel's
            // name as a substring, and hidden otherwise.
            channelHolder.getCatchUpIcon().setVisibility(View.GONE);
            // Example: for a channel named "News", a stored name "News_morning" or "Sports News"
            // shows the icon, because the match is by substring.
            if (recordingNames.size() > 0) {
                for (int i = 0; i < recordingNames.size(); i++) {
                    if (recordingNames.get(i).contains(channel.getName())) {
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
            // Programme text and progress are filled in asynchronously by updateEpgInfo; without
            // EPG data both views are hidden.
            if (epg != null) {
                updateEpgInfo(epg, channelHolder);
            } else {
                channelHolder.getEpgDetail().setVisibility(View.GONE);
                channelHolder.getProgrammeText().setVisibility(View.GONE);
            }
            if (currentPlayingChannel != null) {
                // The playing entry may be a wrapper, so it is unwrapped before its channel number
                // is compared.
                LiveChannelModel247 currentModel = (LiveTVActivity247.isEpgModel(currentPlayingChannel)) ? ((LiveChannel247WithEpgModel) currentPlayingChannel).getLiveTVModel() : ((LiveChannelModel247) currentPlayingChannel);
                if (currentModel.getNum() == channel.getNum()) {
                    channelHolder.itemView.setSelected(true);
                    // Kept so the next click can clear this row's selection.
                    selectedItemView = channelHolder.itemView;
                } else {
                    channelHolder.itemView.setSelected(false);
                }
            } else {
                channelHolder.itemView.setSelected(false);
            }

            // On click, the previous selection is cleared, this row is selected, the wrapper is
            // stored as the playing entry when one exists (otherwise the plain channel), and the
            // listener receives the plain channel.
            channelHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getSelectedItemView() != null) {
                        getSelectedItemView().setSelected(false);

                    }

                    setSelectedItemView(channelHolder.itemView);
                    setCurrentPlayingChannel((epg == null) ? channel : epg);


                    getSelectedItemView().setSelected(true);
                    if (getListener() != null) getListener().onItemClick(holder, channel, position);
                }
            });

            // Returning true consumes the long press, so the click handler does not also run. The
            // raw list entry is passed so archive changes can write it back.
            channelHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showChannelPopup(v, channelHolder, channel, channelList.get(position), position);
                    return true;
                }
            });
        }
    }

    private ClassicChannelAdapter.ChannelClickListener getListener() {
        return listener;
    }

    private View getSelectedItemView() {
        return selectedItemView;
    }

    private void setSelectedItemView(View view) {
        this.selectedItemView = view;
    }

    private BaseModel getCurrentPlayingChannel() {
        return currentPlayingChannel;
    }

    private void setCurrentPlayingChannel(BaseModel channel) {
        currentPlayingChannel = channel;
    }

    private LiveChannelModel247 getLastLiveChannel() {
        return lastLiveChannel;
    }

    private RemoteConfigModel getRemoteConfig() {
        return remoteConfig;
    }

    private ConnectionInfoModel getConnectionInfo() {
        return connectionInfo;
    }

    private Context getContext() {
        return context;
    }

    private List<BaseModel> getChannelList() {
        return channelList;
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    public final void reset() {


    }

    /**
     * Recording requires the recording plugin. When it is installed and a URL exists, the
     * recording dialog is shown after any needed change to the record path; a null URL shows a
     * toast instead.
     */
    public final void startRecording(LiveChannelModel247 liveChannelModel, String programmeTitle, String recordingUrl, ConnectionInfoModel connectionInfoModel) {

        // Recording needs the recording plugin. Without it, the settings screen is opened on the
        // plugin request with req_tag 12.
        if (RecordingHelper.isPackageInstalled(context, CastManager.PLUGIN_PACKAGE)) {
            // The share chooser is started before the recording dialog, and only activities from
            // the recording plugin are offered in it.
            shareChannel(context);
            if (recordingUrl != null) {

                // A record path containing "emulated" is treated as device storage and skips the
                // writability probe. Any other path is probed first.
                if (!MyApplication.getInstance().getPrefManager().getRecordPath().contains("emulated")) {
                    // Fall back to the default record path when the selected location is not writable.
                    if (!isExternalStorageWritable(context)) {
                        // When the probe fails, the stored path is reset to the default folder
                        // under external storage before the dialog is shown, so the dialog opens
                        // in all three cases.
                        MyApplication.getInstance().getPrefManager().setRecordPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.defaultrecordpath));
                        CustomDialogs.showStartRecording247Dialog(context, liveChannelModel, programmeTitle, recordingUrl, connectionInfoModel);
                    } else {
                        CustomDialogs.showStartRecording247Dialog(context, liveChannelModel, programmeTitle, recordingUrl, connectionInfoModel);
                    }
                } else {

                    CustomDialogs.showStartRecording247Dialog(context, liveChannelModel, programmeTitle, recordingUrl, connectionInfoModel);
                }

            } else {
                Toast.makeText(context, "Url null", Toast.LENGTH_LONG).show();
            }
        } else {

            Intent intent = new Intent(context, SettingsFragmentActivity.class);
            intent.putExtra("req_name", AppConstants.REQUEST_NAME);
            intent.putExtra("req_tag", 12);
            // The connection is passed so the settings screen can return to the same profile.
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            context.startActivity(intent);

        }


    }

    /**
     * Plays the current programme as time-shift through the given player package, always treated
     * as external. The database lookups run in the background and the URL is built and sent in
     * onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchup(ConnectionInfoModel connectionInfo, BaseModel baseModel, String playerName) {

        new BackgroundTask<Void, Void>() {
            LiveChannel247WithEpgModel epgModel = null;
            XstreamUserInfoModel userInfo;
            String url = null;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... voids) {
                // User info, which supplies the timezone, comes from the parent profile when the
                // config requires it, otherwise from the connection's own uid.
                if (RecordingHelper.usesParentProfile(getRemoteConfig())) {
                    userInfo = AppDatabase.getInstance(getContext()).getXstreamUserInfo(connectionInfo.getParent_profile_id());
                } else {
                    userInfo = AppDatabase.getInstance(getContext()).getXstreamUserInfo(connectionInfo.getUid());
                }
                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(userInfo));


                // A plain channel is wrapped with its EPG list loaded by its EPG channel id, so
                // both kinds of entry reach onPostExecute in the same form.
                if (baseModel != null) {
                    if (!LiveTVActivity247.isEpgModel(baseModel)) {
                        LiveChannelModel247 liveTVModel = ((LiveChannelModel247) baseModel);
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        epgModel = new LiveChannel247WithEpgModel();
                        epgModel.setLiveTVModel(liveTVModel);
                        epgModel.setEpg_list(AppDatabase.getInstance(getContext()).getEpgList(liveTVModel.getEpg_channel_id()));
                    } else {
                        epgModel = ((LiveChannel247WithEpgModel) baseModel);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void voids) {
                super.onPostExecute(voids);
                // Without user info there is no timezone to format the start time, so nothing is
                // played.
                if (epgModel != null && userInfo != null) {
                    Log.e(TAG, "onPostExecute: playCatchupMedia 1");
                    LiveChannelModel247 liveModel = epgModel.getLiveTVModel();
                    if (epgModel.getEpg_list() != null && epgModel.getEpg_list().size() > 0) {
                        Log.e(TAG, "onPostExecute: playCatchupMedia 2");

                        int count = 0;
                        // Only the first entry that has not ended yet is used; count stops later
                        // entries from being played, and they are only logged.
                        for (int i = 0; i < epgModel.getEpg_list().size(); i++) {
                            Log.e(TAG, "onPostExecute: playCatchupMedia 3");

                            EPGModel epgModel1 = epgModel.getEpg_list().get(i);
                            if (epgModel1.getEnd_time() > System.currentTimeMillis()) {
                                Log.e(TAG, "onPostExecute: playCatchupMedia 4");

                                if (count == 0) {
                                    count = count + 1;

                                    long start_milli = epgModel1.getStart_time();
                                    long end_milli = epgModel1.getEnd_time();
                                    // A start or end of -1 marks a time as missing, and such an
                                    // entry is skipped.
                                    if (start_milli != -1 && end_milli != -1) {

                                        // Duration is in whole minutes, using integer division.
                                        // Example: a start at 10:00:00 and an end at 11:30:00
                                        // differ by 5,400,000 ms, which gives 90.
                                        long duration = (end_milli - start_milli) / (60 * 1000);
                                        // The start time is formatted in the timezone taken from
                                        // the stored user info.
                                        String startTime = UtilMethods.formatTime(start_milli, userInfo.getTimezone());
                                        UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(start_milli));
                                        UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epgModel1.getProgramme_title()));
                                        UtilMethods.logDebug("catchplay12_duration", String.valueOf(duration));
                                        UtilMethods.logDebug("catchplay12_startTime", String.valueOf(startTime));

                                        String defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultPlayer();

                                        if (connectionInfo != null) {
                                            Log.e(TAG, "onPostExecute: 123" + defaultPlayer);

                                            // The time-shift URL carries the credentials, the
                                            // stream id, the formatted start and the duration in
                                            // minutes as query parameters. playOnExternalPlayer
                                            // masks the credentials when it logs the URL.
                                            url = connectionInfo.getDomain_url() + "/streaming/timeshift.php?username=" + connectionInfo.getUsername() + "&password=" + connectionInfo.getPassword() + "&stream=" + liveModel.getStream_id() + "&start=" + startTime + "&duration=" + duration;

                                            Log.e(TAG, "onPostExecute: playCatchupMedia else 7");
                                            playOnExternalPlayer(url, playerName);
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

        }.execute();

    }

    @SuppressLint("StaticFieldLeak")
    public void playCatchupMedia(ConnectionInfoModel connectionInfo, BaseModel baseModel) {

        new BackgroundTask<Void, Void>() {
            LiveChannel247WithEpgModel epgModel = null;
            XstreamUserInfoModel userInfo;
            String url = null;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... voids) {
                if (RecordingHelper.usesParentProfile(getRemoteConfig())) {
                    userInfo = AppDatabase.getInstance(getContext()).getXstreamUserInfo(connectionInfo.getParent_profile_id());
                } else {
                    userInfo = AppDatabase.getInstance(getContext()).getXstreamUserInfo(connectionInfo.getUid());
                }
                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(userInfo));


                if (baseModel != null) {
                    if (!LiveTVActivity247.isEpgModel(baseModel)) {
                        LiveChannelModel247 liveTVModel = ((LiveChannelModel247) baseModel);
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        epgModel = new LiveChannel247WithEpgModel();
                        epgModel.setLiveTVModel(liveTVModel);
                        epgModel.setEpg_list(AppDatabase.getInstance(getContext()).getEpgList(liveTVModel.getEpg_channel_id()));
                    } else {
                        epgModel = ((LiveChannel247WithEpgModel) baseModel);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void voids) {
                super.onPostExecute(voids);
                // Both the EPG wrapper and the user info must exist; otherwise only a log line is
                // written.
                if (epgModel != null && userInfo != null) {
                    Log.e(TAG, "onPostExecute: playCatchupMedia 1");
                    LiveChannelModel247 liveModel = epgModel.getLiveTVModel();
                    if (epgModel.getEpg_list() != null && epgModel.getEpg_list().size() > 0) {
                        Log.e(TAG, "onPostExecute: playCatchupMedia 2");

                        int count = 0;
                        for (int i = 0; i < epgModel.getEpg_list().size(); i++) {
                            Log.e(TAG, "onPostExecute: playCatchupMedia 3");

                            EPGModel epgModel1 = epgModel.getEpg_list().get(i);
                            // The first programme whose end is still in the future is the one
                            // playing now or the next one, and it is the programme that gets
                            // played.
                            if (epgModel1.getEnd_time() > System.currentTimeMillis()) {
                                Log.e(TAG, "onPostExecute: playCatchupMedia 4");

                                if (count == 0) {
                                    count = count + 1;

                                    long start_milli = epgModel1.getStart_time();
                                    long end_milli = epgModel1.getEnd_time();
                                    if (start_milli != -1 && end_milli != -1) {

                                        // Example: a 45-minute programme, 2,700,000 ms long, gives
                                        // a duration of 45.
                                        long duration = (end_milli - start_milli) / (60 * 1000);
                                        String startTime = UtilMethods.formatTime(start_milli, userInfo.getTimezone());
                                        UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(start_milli));
                                        UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epgModel1.getProgramme_title()));
                                        UtilMethods.logDebug("catchplay12_duration", String.valueOf(duration));
                                        UtilMethods.logDebug("catchplay12_startTime", String.valueOf(startTime));

                                        String defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultPlayer();

                                        if (connectionInfo != null) {
                                            Log.e(TAG, "onPostExecute: 123" + defaultPlayer);

                                            url = connectionInfo.getDomain_url() + "/streaming/timeshift.php?username=" + connectionInfo.getUsername() + "&password=" + connectionInfo.getPassword() + "&stream=" + liveModel.getStream_id() + "&start=" + startTime + "&duration=" + duration;

                                            // The internal, default and ask settings use the app's
                                            // player; any other value is passed to
                                            // playOnExternalPlayer as a package name.
                                            if (defaultPlayer.equals(AppConstants.PLAYER_INTERNAL) || defaultPlayer.equals(AppConstants.PLAYER_DEFAULT) || defaultPlayer.equals(AppConstants.PLAYER_ASK)) {
                                                // The password is masked before the url is logged.
                                                UtilMethods.logDebug("catchplay12_url", String.valueOf(url).replace("&password=" + connectionInfo.getPassword(), "&password=****"));
                                                PlayerModel playerModel = new PlayerModel();
                                                playerModel.setMedia_name(liveModel.getName());
                                                playerModel.setMedia_url(url);
                                                // The player model records which built-in choice was
                                                // made, so the player can behave accordingly.
                                                playerModel.setWhat(defaultPlayer);
                                                playerModel.setUser_agent(liveModel.getUser_agent());

                                                Intent playIntent = new Intent(getContext(), VideoPlayerActivity.class);
                                                playIntent.putExtra("player_model", playerModel);
                                                playIntent.putExtra("whatfrom", "catchup");
                                                Bundle bundle = new Bundle();
                                                // The connection is serialized to JSON with Gson and
                                                // placed inside a nested bundle under the
                                                // "bundledata" extra.
                                                bundle.putString("connectionInfoModel1", new Gson().toJson(connectionInfo));
                                                playIntent.putExtra("bundledata", bundle);
                                                playIntent.putExtra("Stream_ids", liveModel.getStream_id());
                                                getContext().startActivity(playIntent);
                                            } else {
                                                Log.e(TAG, "onPostExecute: playCatchupMedia else 7");
                                                playOnExternalPlayer(url, defaultPlayer);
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

        }.execute();

    }

    @SuppressLint("StaticFieldLeak")
    public final void removeFrom247List(LiveChannelModel247 liveChannelModel, int position) {

        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(getContext()).removeRecent(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), "24_7");
                return null;
            }

            @Override
            public void onPostExecute(Void voids) {
                super.onPostExecute(voids);

                if (listener != null) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    listener.onPositionChanged(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");

                }


            }

        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void setArchive(String action, LiveChannelModel247 liveChannelModel, ChannelViewHolder holder, int position, BaseModel baseModel) {

        new BackgroundTask<Void, Void>() {
            LiveChannel247WithEpgModel epgModel = null;

            @Override
            public Void doInBackground(Void... voids) {

                if (action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "doInBackground: liveChannelModel" + String.valueOf(liveChannelModel));
                    AppDatabase.getInstance(getContext()).setChannelArchive(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), true, liveChannelModel.getName());
                    liveChannelModel.setChannelarchive(true);
                } else {
                    AppDatabase.getInstance(getContext()).setChannelArchive(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), false, liveChannelModel.getName());
                    liveChannelModel.setChannelarchive(false);
                }


                if (baseModel != null) {
                    if (!LiveTVActivity247.isEpgModel(baseModel)) {
                        LiveChannelModel247 liveTVModel = ((LiveChannelModel247) baseModel);
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        // For a plain entry the new wrapper holds the same channel object, so the
                        // flag set in onPostExecute lands on the object stored in the list.
                        epgModel = new LiveChannel247WithEpgModel();
                        epgModel.setLiveTVModel(liveTVModel);
                        epgModel.setEpg_list(AppDatabase.getInstance(getContext()).getEpgList(liveTVModel.getEpg_channel_id()));
                    } else {
                        epgModel = ((LiveChannel247WithEpgModel) baseModel);
                    }
                }


                return null;
            }

            @Override
            public void onPostExecute(Void voids) {
                super.onPostExecute(voids);

                // With a null entry the database and model still change, but the row is not
                // refreshed until it is bound again.
                if (epgModel != null) {

                    if (action.equalsIgnoreCase("add")) {
                        holder.getArchiveIcon().setVisibility(View.VISIBLE);

                        epgModel.getLiveTVModel().setChannelarchive(true);
                        // The original entry, not the temporary wrapper, goes back into the list,
                        // so the list keeps its mix of plain and wrapped entries.
                        getChannelList().set(position, baseModel);
                    } else {
                        epgModel.getLiveTVModel().setChannelarchive(false);
                        getChannelList().set(position, baseModel);
                        holder.getArchiveIcon().setVisibility(View.GONE);
                    }
                    // Rebinding reads isChannelarchive again, so the icon stays correct after the
                    // row is recycled.
                    notifyItemChanged(position);
                }


            }

        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void setDefaultChannel(final LiveChannelModel247 liveChannelModel) {

        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(getContext()).removeFromRecent(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id());
                return null;
            }

            @Override
            public void onPostExecute(Void voids) {
                super.onPostExecute(voids);

            }

        }.execute();
        sendDefaultPlayToServer(liveChannelModel);
    }

    /**
     * Closes whichever popup, channel menu or report menu, is currently stored in the shared
     * field.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Shows the given issue labels plus Close in the shared popup. Clicking one of the seven
     * hard-coded English labels writes it into the anchor TextView; any other label, including
     * Close, only dismisses. Issues must therefore be given in that exact text to reach the
     * anchor.
     */
    public static void showReportPopup(View anchorView, List<String> issues, Context mContext) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // The inflater comes from the application context, while the layout manager and the popup
        // width use the passed context.
        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.layout_popup, null);


        RecyclerView recyclerViewPopup = popupView.findViewById(R.id.recycler_popup);
        recyclerViewPopup.setLayoutManager(new LinearLayoutManager(mContext));


        int popupWidth = (int) mContext.getResources().getDimension(R.dimen.popup_dialog_width);
        final int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(
                popupView,
                popupWidth,
                popupHeight,
                true
        );

        ArrayList<String> items = new ArrayList<>();
        if (issues != null) {
            // A null issue list still gives a popup containing only Close.
            items.addAll(issues);
        }
        items.add(mContext.getString(R.string.popup_close));
        PopupListAdapter adapter = new PopupListAdapter(mContext, items,
                (viewHolder, position) -> {

                    // Logic for clicking an item
                    String clickedItem = items.get(position);
                    // When the anchor is not a TextView, the selection is ignored and the popup is
                    // only closed.
                    if (anchorView instanceof TextView) {
                        Log.e(TAG, "onClick: clickText:" + clickedItem);

                        switch (clickedItem) {
                            case "Channel is buffering and/or freezing" -> ((TextView) anchorView).setText("Channel is buffering and/or freezing");
                            case "Wrong program is playing" -> ((TextView) anchorView).setText("Wrong program is playing");
                            case "Channel is not loading" -> ((TextView) anchorView).setText("Channel is not loading");
                            case "Audio sync is off" -> ((TextView) anchorView).setText("Audio sync is off");
                            case "Channel takes a very long time to load" -> ((TextView) anchorView).setText("Channel takes a very long time to load");
                            case "Channel is skipping" -> ((TextView) anchorView).setText("Channel is skipping");
                            case "-- Select Issue --" -> ((TextView) anchorView).setText("-- Select Issue --");
                            default -> popupWindow.dismiss();
                        }
                    }

                    // Runs for every click, so the popup closes even after a label has been copied
                    // to the anchor.
                    popupWindow.dismiss();
                });
        recyclerViewPopup.setAdapter(adapter);

        // Show the popup underneath the anchor view
        if (popupWindow != null && anchorView != null) {
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void showChannelPopup(View anchorView, ChannelViewHolder holder, LiveChannelModel247 liveChannelModel, BaseModel baseModel, int position) {


        new BackgroundTask<Void, Void>() {
            List<ExternalPlayerModel> players;

            @Override
            public void onPostExecute(Void voids) {
                super.onPostExecute(voids);
                showLongPressPopup(anchorView, players, holder, baseModel, liveChannelModel, position);
            }

            @Override
            public Void doInBackground(Void... voids) {
                players = AppDatabase.getInstance(getContext()).getExternalPlayers();
                return null;
            }

        }.execute();

    }

    /**
     * Probes the tree URI stored in preferences by creating a file named "aaa" with the MPEG-TS
     * MIME type and then deleting it. It returns true once the creation succeeds and false for a
     * null URI, a null document, a failed creation or any exception.
     */
    public static boolean isExternalStorageWritable(final Context context) {
        String external_url = MyApplication.getInstance().getPrefManager().getExternalUrl();
        Log.e(TAG, "checkExternalStoragewritebleornot: external_url:" + external_url);
        if (external_url != null) {
            Log.e(TAG, "checkExternalStoragewritebleornot: external_url is not null");


            // fromTreeUri expects a URI from the document-tree picker; the saved preference is
            // parsed back into one.
            DocumentFile document = DocumentFile.fromTreeUri(context,
                    Uri.parse(external_url));
            UtilMethods.logDebug("app1234_document", String.valueOf(document));
            UtilMethods.logDebug("app1234_external_url", external_url);
            if (document != null) {


                try {
                    // Probe writability by creating and deleting a temporary file.
                    DocumentFile probeFile = document.createFile("video/MP2T", "aaa");
                    UtilMethods.logDebug("app1234_apkFile", String.valueOf(probeFile));
                    if (probeFile != null) {
                        Log.e(TAG, "onRequestPermissionsResult: file created");


                        try {
                            Log.e(TAG, "delete: 2");
                            // The probe is looked up by its display name before deletion; the
                            // method returns true whether or not it is found.
                            DocumentFile foundFile = document.findFile("aaa");
                            Log.e(TAG, "delete: 3");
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

                        return false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onRequestPermissionsResult: catch:" + e.getMessage());
                    UtilMethods.logDebug("app1234_ee1111", String.valueOf(e));
                }
            }


        }
        // Also reached when an exception during creation is caught, so every failure path ends as
        // not writable.
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateEpgInfo(LiveChannel247WithEpgModel epgModel, ChannelViewHolder holder) {
        new BackgroundTask<Void, Void>() {
            EPGModel currentEpg;

            @Override
            public Void doInBackground(Void... voids) {
                if (epgModel.getEpg_list() != null) {
                    for (int i = 0; i < epgModel.getEpg_list().size(); i++) {
                        EPGModel epgModel1 = epgModel.getEpg_list().get(i);
                        // The list is expected in time order; the first entry whose end is after
                        // now is taken as current.
                        if (epgModel1.getEnd_time() > System.currentTimeMillis()) {
                            currentEpg = epgModel1;
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void voids) {
                super.onPostExecute(voids);
                if (currentEpg != null) {
                    holder.getProgrammeText().setText(currentEpg.getProgramme_title());
                    if (getContext() instanceof LiveTVActivity247 && ((LiveTVActivity247) getContext()).currentFragment instanceof LiveFullScreenFragment247) {
                        holder.getProgrammeText().setVisibility(View.VISIBLE);
                    } else {
                        holder.getProgrammeText().setVisibility(View.GONE);
                    }
                    // Progress is shown only in classic mode; otherwise the EPG detail keeps
                    // whatever visibility it already had.
                    if (isClassic) {
                        long start = currentEpg.getStart_time();
                        long end = currentEpg.getEnd_time();
                        long duration = end - start;
                        // Example: a programme from 20:00 to 21:00 viewed at 20:15 gives a max of
                        // 3,600,000 and a progress of 900,000, a quarter of the bar. An upcoming
                        // programme gives a negative value, which ProgressBar clamps to zero.
                        long current = System.currentTimeMillis() - start;

                        // Millisecond values are cast to int, which holds spans up to about 24
                        // days.
                        holder.getEpgProgress().setMax((int) duration);
                        holder.getEpgProgress().setProgress((int) current);

                        holder.getEpgDetail().setVisibility(View.VISIBLE);
                    }
                } else {

                    holder.getEpgDetail().setVisibility(View.GONE);
                    holder.getProgrammeText().setVisibility(View.GONE);

                }
            }
        }.execute();

    }

    /**
     * Opens the settings screen on the plugin request, with the same extras as the recording
     * fallback in startRecording except for the reqfor label.
     */
    public final void openPluginSettings(ConnectionInfoModel connectionInfo) {

        Intent intent = new Intent(context, SettingsFragmentActivity.class);
        intent.putExtra("req_name", AppConstants.REQUEST_NAME);
        intent.putExtra("req_tag", 12);
        intent.putExtra("connectionInfoModel", connectionInfo);
        intent.putExtra("reqfor", "Purple MX Plugin");
        context.startActivity(intent);
    }


    /**
     * Callbacks to the screen that owns the list. Every call from the adapter checks for a null
     * listener first.
     */
    public interface ChannelClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, LiveChannelModel247 data, int position);

        /**
         * fromExternal is true when clickedItem is an external player package name, and false for
         * the built-in player choices.
         */
        void onPopupOptionSelected(RecyclerView.ViewHolder holder, LiveChannelModel247 model, int position, String clickedItem, boolean fromExternal);

        /**
         * Called after a favourite change or a recent-list removal with the affected adapter
         * position.
         */
        void onPositionChanged(int position);
    }

    /**
     * Holds the views of one classic row, looked up once when the holder is created; the adapter
     * reaches them through the getters below.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final TextView channelNumber, channelName, currentProgramme;
        public final ImageView channelLogo, catchUpIcon, favouriteIcon, lockIcon, recordingIcon, archiveIcon;
        public final ProgressBar epgProgress;
        public final RelativeLayout epgDetail;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.text_channel_name);
            currentProgramme = itemView.findViewById(R.id.text_current_epg_programme);
            epgProgress = itemView.findViewById(R.id.progressBar_epg);
            channelNumber = itemView.findViewById(R.id.text_num);
            epgDetail = itemView.findViewById(R.id.relative_epg_detail);
            channelLogo = itemView.findViewById(R.id.channel_logo);
            catchUpIcon = itemView.findViewById(R.id.img_catch_up);
            favouriteIcon = itemView.findViewById(R.id.img_favourite);
            lockIcon = itemView.findViewById(R.id.img_lock);
            recordingIcon = itemView.findViewById(R.id.img_recording);
            archiveIcon = itemView.findViewById(R.id.img_archive);
        }

        public TextView getChannelNumber() {
            return channelNumber;
        }

        public ImageView getChannelLogo() {
            return channelLogo;
        }

        public ImageView getFavouriteIcon() {
            return favouriteIcon;
        }

        public ImageView getLockIcon() {
            return lockIcon;
        }

        public ImageView getCatchUpIcon() {
            return catchUpIcon;
        }

        public TextView getProgrammeText() {
            return currentProgramme;
        }

        public RelativeLayout getEpgDetail() {
            return epgDetail;
        }

        public ProgressBar getEpgProgress() {
            return epgProgress;
        }

        public ImageView getRecordingIcon() {
            return recordingIcon;
        }

        public ImageView getArchiveIcon() {
            return archiveIcon;
        }
    }

}
