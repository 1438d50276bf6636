/*
 * Shows live TV channels as fixed-width cards in a RecyclerView and handles what a user can do
 * with each card. A tap marks the card as selected and passes the channel to the
 * ChannelActionListener. Gaining focus posts a ChannelPlayEvent. A long press reads external
 * players from AppDatabase in the background and then builds a popup menu whose entries lead to
 * the favourite, archive, recording, catch-up, cast, recent and report handlers. Most database
 * work runs in BackgroundTask subclasses whose onPostExecute updates the card views. Favourite and
 * default-play changes can also go to a cloud endpoint through two ApiCallback fields that read
 * the shared currentChannel, isAddRequest and connectionInfo, so those fields must be set before
 * each CloudSyncTask starts.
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
import com.ixsalin.iptv.android.activities.SplashActivity;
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
 * An item is either a LiveChannelWithEpgModel wrapper or a bare LiveChannelModel.
 * LiveTVActivity.isLiveTVModel decides which cast applies, and every method here that reads items,
 * playingChannel or a long-pressed item branches on it before touching the channel.
 */
public class ClassicChannelAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "ClassicChannelAdapter";
    /**
     * The caller's list, used directly. updateItem, updateFavourite and updateArchive write into
     * it by adapter position, so a position captured at bind time must still be in range when
     * their callbacks run.
     */
    public List<BaseModel> items;
    public ChannelActionListener listener;
    public View layoutView;
    /**
     * The channel whose card is drawn as selected. onBindViewHolder compares it to each row by
     * channel number, and a tap replaces it with the tapped item in the same wrapped or bare form.
     */
    public BaseModel playingChannel;
    public Context context;
    public LayoutInflater inflater;
    /**
     * The position of the last card that gained focus. handleFocusChange sets it and
     * getSelectedPosition returns it. A tap does not change it.
     */
    public int selectedPosition;
    /**
     * Holds the constructor's hasDescription flag. When true, showCurrentProgramme also fills the
     * progress bar and shows epgDetail for the current programme.
     */
    public boolean fromClassic;
    public final int viewTypeOne = 1;
    public final int viewTypeTwo = 2;
    /**
     * The itemView of the card now shown as selected. A tap clears this view's selected state
     * before it selects the new one, so only one card shows as selected after a tap.
     */
    public View selectedView;
    /**
     * Static, so every instance of this adapter shares one menu. buildPopupMenu dismisses any open
     * menu before it makes a new one, and dismissPopup lets other code close it.
     */
    public static PopupWindow popupWindow;
    /**
     * A copy of the saved recording names, taken once in the constructor. A card shows its
     * catch-up icon when any of these names contains the channel's name.
     */
    public List<String> recordingNames;
    /**
     * The connection passed to the constructor. The cloud callbacks read its name, URL and
     * credentials, and buildPopupMenu reads its type for the report entry.
     */
    public ConnectionInfoModel connectionInfo;
    /**
     * The channel the cloud callbacks describe. sendFavouriteToServer and sendDefaultPlayToServer
     * set it just before they start a CloudSyncTask, and buildRequest reads it when the request is
     * built.
     */
    public LiveChannelModel currentChannel;
    /**
     * Chooses the reqtype sent by favouriteCallback. sendFavouriteToServer sets it, and both
     * callbacks set it back to false on success or error.
     */
    public boolean isAddRequest = false;
    public final void onHolderReset(){
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Read once, when the adapter is created, and used by the cloud and catch-up code.
     * buildPopupMenu instead calls MyApplication.getRemoteConfig() again each time a menu opens.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();

    // Sends the favourite add/remove state of currentChannel to the cloud server
    public ApiCallback favouriteCallback = new ApiCallback() {
        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            isAddRequest = false;
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public ApiRequest buildRequest() {
            // Builds a POST carrying the connection's name, URL and credentials. The stream id
            // gets the prefix "favorite_", so stream 42 is sent as "favorite_42". reqtype is "add"
            // while isAddRequest is true and "del" otherwise.
            return new ApiEndpoints.Builder().setMethod(ApiEndpoints.POST)
                    .addParam("fbname", remoteConfig.getAbout_name())
                    .addParam("friendlyname", connectionInfo.getFriendly_name())
                    .addParam("url", connectionInfo.getDomain_url())
                    .addParam("user", connectionInfo.getUsername())
                    .addParam("pass", connectionInfo.getPassword())
                    .addParam("type", "favorite").addParam("fav", "true").addParam("history", "false")
                    .addParam("stream_type", currentChannel.getStream_type())
                    .addParam("connectionId", String.valueOf(currentChannel.getConnection_id()))
                    .addParam("stream_id", "favorite_" + currentChannel.getStream_id())
                    .addParam("series_id", "").addParam("operation", "").addParam("id", "")
                    .addParam("reqtype", isAddRequest ? "add" : "del").build();
        }

        @Override
        public void onError(String error, int errorcode) {
            Log.e(TAG, "onError: called");
            isAddRequest = false;
        }

        @Override
        public void onStream(InputStream s) {}

        @Override
        public void onStart() {}

        @Override
        public void onResponse(String s) {}

        @Override
        public HashMap<String, String> getHeaders() {
            // No custom headers are supplied for this request.
            return null;
        }
    };

    // Sends currentChannel as the default channel to the cloud server
    public ApiCallback defaultPlayCallback = new ApiCallback() {
        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            isAddRequest = false;
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public ApiRequest buildRequest() {
            // Same fields as the favourite request, but type is "defaultplay", fav is "false", the
            // stream id gets the prefix "defaultplay_" (stream 42 becomes "defaultplay_42"), and
            // reqtype is always "add".
            return new ApiEndpoints.Builder().setMethod(ApiEndpoints.POST)
                    .addParam("fbname", remoteConfig.getAbout_name())
                    .addParam("friendlyname", connectionInfo.getFriendly_name())
                    .addParam("url", connectionInfo.getDomain_url())
                    .addParam("user", connectionInfo.getUsername())
                    .addParam("pass", connectionInfo.getPassword())
                    .addParam("type", "defaultplay").addParam("fav", "false").addParam("history", "false")
                    .addParam("stream_type", currentChannel.getStream_type())
                    .addParam("connectionId", String.valueOf(currentChannel.getConnection_id()))
                    .addParam("stream_id", "defaultplay_" + currentChannel.getStream_id())
                    .addParam("series_id", "").addParam("operation", "").addParam("id", "")
                    .addParam("reqtype", "add").build();
        }

        @Override
        public void onError(String error, int errorcode) {
            Log.e(TAG, "onError: called");
            isAddRequest = false;
        }

        @Override
        public void onStream(InputStream s) {}

        @Override
        public void onStart() {}

        @Override
        public void onResponse(String s) {}

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }
    };

    /**
     * Leaves items, context and inflater null, so this instance cannot count or bind rows until
     * those fields are assigned.
     */
    public ClassicChannelAdapter3() {
    }

    /**
     * Checks whether the recording plugin package is installed. If it is, the method opens the
     * share chooser aimed at the plugin and then, when a URL is present and storage permission is
     * held, shows the 24/7 recording dialog. If the plugin is missing, it opens the settings
     * screen with req_tag 12 for the plugin. When permission is missing, nothing happens after the
     * chooser.
     */
    public static void startRecording247(LiveChannelModel247 liveChannelModel, String title, String url, ConnectionInfoModel connectionInfoModel, Context mContext) {
        boolean app_installed = RecordingHelper.isPackageInstalled(mContext, CastManager.PLUGIN_PACKAGE);
        if (app_installed)
        {

            // The chooser opens before the URL is checked, so it still opens when url is null and
            // the "Url null" toast follows.
            launchShareChooser(mContext);

            if (url != null)
            {
                if (PermissionHelper.forActivity((Activity) mContext).hasPermission(SplashActivity.STORAGE_PERMISSION))
                {
                    // A record path containing "emulated" is used as is. Any other path is tested
                    // with isExternalStorageWritable; if that test fails, the path is replaced
                    // with the default folder under the external storage root. The dialog is shown
                    // in all three cases.
                    if (MyApplication.getInstance().getPrefManager().getRecordPath().contains("emulated"))
                        CustomDialogs.showStartRecording247Dialog(mContext, liveChannelModel, title, url, connectionInfoModel);
                    else {
                        if (isExternalStorageWritable(mContext))
                            CustomDialogs.showStartRecording247Dialog(mContext, liveChannelModel, title, url, connectionInfoModel);
                        else {
                            // The new path is saved in preferences, so later recordings and
                            // launchShareChooser's "path" extra use it too.
                            MyApplication.getInstance().getPrefManager().setRecordPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getString(R.string.defaultrecordpath));
                            CustomDialogs.showStartRecording247Dialog(mContext, liveChannelModel, title, url, connectionInfoModel);
                        }
                    }
                }
            }
            else
            {
                Toast.makeText(mContext,"Url null",Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Sends the user to the settings screen, with the connection and a "Recording Plugin"
            // tag, so the plugin can be obtained there.
            Intent intent = new Intent(mContext, SettingsFragmentActivity.class);
            intent.putExtra("req_name", AppConstants.REQUEST_NAME);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            mContext.startActivity(intent);
        }
    }

    /**
     * Asks the PackageManager for every activity that accepts ACTION_SEND with any MIME type and
     * keeps those whose package contains the plugin package name. For each match it builds an
     * explicit intent carrying the OTG flag, this app's package name and the saved record path.
     */
    public static void launchShareChooser(Context mContext)
    {
        List<Intent> targetShareIntents = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            Log.e("Package Name", packageName);

            // The test uses contains, not equals, so any package whose name includes the plugin
            // name also matches.
            if (packageName.contains(CastManager.PLUGIN_PACKAGE)){
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.putExtra("ispathotgselected", DashBoardActivity.isOtgPathSelected());
                intent.putExtra("pkgname", mContext.getPackageName());
                intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordPath());
                intent.setPackage(packageName);

                targetShareIntents.add(intent);
            }
        }

        if (targetShareIntents.isEmpty())
        {
            System.out.println("Do not Have Intent");
        }
        else
        {
            // The first match becomes the chooser's main target and the rest are passed as
            // EXTRA_INITIAL_INTENTS. With three matches, one is the primary target and two are
            // extra choices. With no match, only a line is printed and no activity is started.
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[0]));
            mContext.startActivity(chooserIntent);
        }
    }


    /**
     * Same flow as startRecording247 for a regular live channel, except that storage permission is
     * not checked and the live recording dialog is shown.
     */
    public static void startRecording(LiveChannelModel liveChannelModel, String title, String url, ConnectionInfoModel connectionInfoModel, Context mContext) {
        boolean app_installed = RecordingHelper.isPackageInstalled(mContext, CastManager.PLUGIN_PACKAGE);
        if (app_installed)
        {

            launchShareChooser(mContext);

            if (url != null)
            {
                if (MyApplication.getInstance().getPrefManager().getRecordPath().contains("emulated"))
                    CustomDialogs.showStartRecordingDialog(mContext, liveChannelModel, title, url, connectionInfoModel);
                else {
                    if (isExternalStorageWritable(mContext))
                        CustomDialogs.showStartRecordingDialog(mContext, liveChannelModel, title, url, connectionInfoModel);
                    else {
                        MyApplication.getInstance().getPrefManager().setRecordPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getString(R.string.defaultrecordpath));
                        CustomDialogs.showStartRecordingDialog(mContext, liveChannelModel, title, url, connectionInfoModel);
                    }
                }
            }
            else
            {
                Toast.makeText(mContext,"Url null",Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Intent intent = new Intent(mContext, SettingsFragmentActivity.class);
            intent.putExtra("req_name", AppConstants.REQUEST_NAME);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            mContext.startActivity(intent);
        }
    }

    /**
     * layoutView is measured in resizeCard each time a card is created, so it must already be laid
     * out before the list shows. The recording names are read from preferences once, here.
     */
    public ClassicChannelAdapter3(Context mContext, List<BaseModel> mList, BaseModel currentPlayingChannel, boolean hasDescription, ChannelActionListener listener,
                                  ConnectionInfoModel connectionInfoModel, View layoutView) {
        Log.e(TAG, "ClassicChannelAdapter: called:" + mContext.getClass());
        this.context = mContext;
        this.items = mList;
        this.listener = listener;
        this.layoutView = layoutView;
        this.fromClassic = hasDescription;
        this.playingChannel = currentPlayingChannel;
        inflater = LayoutInflater.from(context);
        Set<String> myrecordingnames=MyApplication.getInstance().getPrefManager().getRecordingNames();
        // Copies the set into a list so that onBindViewHolder can walk it by index.
        recordingNames=new ArrayList<>(myrecordingnames);
        UtilMethods.logDebug("currentRecording123_", Arrays.toString(new List[]{recordingNames}));
        this.connectionInfo = connectionInfoModel;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id follows the slot and not the channel.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Returns the position itself as the view type, so each row has its own type and RecyclerView
     * never reuses one position's card for another. onCreateViewHolder ignores the value.
     */
    @Override
    public int getItemViewType(int pos) {
        return pos;
    }


    /**
     * Fills a card from the item at this position. It sets the name and number, loads the logo,
     * and sets the catch-up, favourite, archive and lock icons. It shows the current programme
     * only for EPG-wrapped items, marks the card selected when it matches playingChannel, and
     * wires the tap, long-press and focus listeners.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ChannelViewHolder) {
            ChannelViewHolder holder1 = (ChannelViewHolder) holder;
            final LiveChannelModel liveTVModel;
            final LiveChannelWithEpgModel liveChannelWithEpgModel;
            // A wrapped item is unwrapped so that the code below always reads a LiveChannelModel.
            // The wrapper is kept for the EPG display and for the tap handler.
            if (LiveTVActivity.isLiveTVModel(items.get(position))) {
                liveChannelWithEpgModel = (LiveChannelWithEpgModel) items.get(position);
                liveTVModel = liveChannelWithEpgModel.getLiveTVModel();
            } else {
                liveChannelWithEpgModel = null;
                liveTVModel = (LiveChannelModel) items.get(position);
            }
            holder1.channelName.setText(liveTVModel.getName());
            holder1.numText.setText(String.valueOf(liveTVModel.getNum()));
            // Starts a database lookup whose result, when it arrives, overrides the flag-based
            // favourite icon set further down.
            updateFavouriteVisibility(liveTVModel, holder1);
            UtilMethods.logDebug("stream_icon123", String.valueOf(liveTVModel.getStream_icon()));
            // A logo is loaded only when the icon string contains "http". Otherwise the logo view
            // keeps what the layout gives it. Glide shows the TV drawable while loading and on
            // failure.
            if (liveTVModel.getStream_icon() != null && liveTVModel.getStream_icon().contains("http")) {
                UtilMethods.logDebug("stream_icon123", String.valueOf(liveTVModel.getStream_icon()));
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.ic_smart_tv_svg);
                requestOptions.error(R.drawable.ic_smart_tv_svg);
                Log.e(TAG, "onBindViewHolder: mContext instance:" + context.getClass());
                Glide.with(context)
                        .load(liveTVModel.getStream_icon())
                        .apply(requestOptions)
                        .into(holder1.logo);
            }

           // The catch-up icon is shown when any recording name contains the channel name as a
           // substring. For example, "News HD_rec1.ts" turns it on for a channel named "News HD".
           // The loop stops at the first match.
           holder1.catchUpIcon.setVisibility(View.GONE);
           if(recordingNames.size()>0){
               for (int pos=0;pos<recordingNames.size();pos++){
                   if(recordingNames.get(pos).contains(liveTVModel.getName())) {
                       holder1.catchUpIcon.setVisibility(View.VISIBLE);
                   break;
                   }

               }

           }else{
               holder1.catchUpIcon.setVisibility(View.GONE);
           }

            if (liveTVModel.isFavourite())
                holder1.favouriteIcon.setVisibility(View.VISIBLE);
            else
                holder1.favouriteIcon.setVisibility(View.GONE);
            if (liveTVModel.isChannelarchive())
                holder1.archiveIcon.setVisibility(View.VISIBLE);
            else
                holder1.archiveIcon.setVisibility(View.GONE);
            if (liveTVModel.isParental_control()){
                holder1.lockIcon.setVisibility(View.VISIBLE);
            }
            else
                holder1.lockIcon.setVisibility(View.GONE);
            // Only EPG-wrapped items can show a programme. For bare channels both EPG views are
            // hidden so that the card shows no stale text.
            if (liveChannelWithEpgModel != null) {
                showCurrentProgramme(liveChannelWithEpgModel, holder1);
            } else {
                holder1.epgDetail.setVisibility(View.GONE);
                holder1.currentProgramme.setVisibility(View.GONE);
            }
            // Selection is matched by channel number after unwrapping playingChannel. Two channels
            // with the same number would both show as selected.
            if (playingChannel!=null && (LiveTVActivity.isLiveTVModel(playingChannel)?((LiveChannelWithEpgModel)playingChannel).getLiveTVModel().getNum():((LiveChannelModel)playingChannel).getNum()) == liveTVModel.getNum()) {
                holder1.itemView.setSelected(true);
                selectedView = holder1.itemView;
            } else {
                holder1.itemView.setSelected(false);
            }
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While LiveTVActivity is in full screen, a tap only leaves full screen and
                    // does not change the channel or the selection.
                    if (context instanceof LiveTVActivity && ((LiveTVActivity) context).isFullScreenVisible()) {
                        ((LiveTVActivity) context).exitFullScreen();
                    } else {
                        if (selectedView != null) {
                            selectedView.setSelected(false);
                        }
                        selectedView = holder1.itemView;
                        // Stores the item in the form it has in items, so the wrapped-or-bare
                        // check in later binds casts it correctly.
                        playingChannel = (liveChannelWithEpgModel != null) ? liveChannelWithEpgModel : liveTVModel;
                        selectedView.setSelected(true);
                        if (listener != null)
                            listener.onItemClick(holder, liveTVModel, position);
                    }
                }
            });
            // A long press opens the channel menu; see onLongPress.
            holder1.itemView.setOnLongClickListener(v -> onLongPress(holder1, liveTVModel, position, v));
            // Focus changes, for example from a remote's D-pad, go to handleFocusChange with this
            // row's position and channel.
            holder1.itemView.setOnFocusChangeListener((view, hasFocus) -> handleFocusChange(position, liveTVModel, view, hasFocus));
        }
    }



    /**
     * Acts only when focus is gained. It records the position and posts a ChannelPlayEvent on the
     * default EventBus, so subscribers learn which channel is focused without a click.
     */
    private void handleFocusChange(int position, LiveChannelModel liveTVModel, View v, boolean hasFocus) {
        if (hasFocus) {
            selectedPosition = position;
            EventBus.getDefault().post(new ChannelPlayEvent(selectedPosition, liveTVModel));
        }
    }

    /**
     * Returns true to consume the long click, so the tap listener does not also fire. The raw item
     * is passed on as well, because the archive code needs the wrapped form.
     */
    private boolean onLongPress(final ChannelViewHolder holder, final LiveChannelModel liveTVModel, final int position, View view) {
        loadExternalPlayersAndShowMenu(view, holder, liveTVModel, items.get(position), position);
        return true;
    }

    /**
     * Reads the external player list on a background thread and builds the popup in onPostExecute,
     * where views can be touched. If the query gives null, the menu is built without player
     * entries.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayersAndShowMenu(View view, ChannelViewHolder holder, LiveChannelModel liveTVModel, BaseModel baseModel, int position) {
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public Void doInBackground(Void... params) {
                AppDatabase appDatabase = AppDatabase.getInstance(context);
                externalPlayers = appDatabase.getExternalPlayers();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                buildPopupMenu(view, externalPlayers, holder, baseModel, liveTVModel, position);
            }
        }.execute();
    }

    /**
     * Holds the views of one channel card, looked up once per holder. Because of the per-position
     * view types and setIsRecyclable(false), a holder stays with one position, which the async
     * view updates here depend on.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        public final TextView channelName;
        public final TextView currentProgramme;
        public final ProgressBar epgProgress;
        public final TextView numText;
        public final RelativeLayout epgDetail;
        public final ImageView logo;
        public final ImageView catchUpIcon;
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;
        public final ImageView recordingIcon;
        public final ImageView archiveIcon;

        public ChannelViewHolder(View view) {
            super(view);
            channelName = view.findViewById(R.id.text_channel_name);
            currentProgramme = view.findViewById(R.id.text_current_epg_programme);
            epgProgress = view.findViewById(R.id.progressBar_epg);
            numText = view.findViewById(R.id.text_num);
            epgDetail = view.findViewById(R.id.relative_epg_detail);
            logo = view.findViewById(R.id.channel_logo);
            catchUpIcon = view.findViewById(R.id.img_catch_up);
            favouriteIcon = view.findViewById(R.id.img_favourite);
            lockIcon = view.findViewById(R.id.img_lock);
            recordingIcon = view.findViewById(R.id.img_recording);
            archiveIcon = view.findViewById(R.id.img_archive);
            setIsRecyclable(false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One card layout; without the description flag the card shows no programme progress.
        View v = inflater.inflate(R.layout.cardview_channel_classic18, parent, false);
        // Makes each card one sixth of layoutView's width; see resizeCard.
        resizeCard(v, layoutView);
        return new ChannelViewHolder(v);
    }

    /**
     * If the alternate plugin package is installed, catch-up plays straight on it. Otherwise a
     * warning dialog is shown once: Cancel plays catch-up through playCatchup, and OK opens the
     * plugin settings. Both buttons set the "shown" preference, so later calls skip the dialog and
     * go to playCatchup.
     */
    public final void alertUserToInstallPlugin(final ConnectionInfoModel connectionInfoModel, final BaseModel currentChannel) {
        boolean app_installed = RecordingHelper.isPackageInstalled(context, CastManager.PLUGIN_PACKAGE_ALT);
        if (!app_installed) {
            Log.e(TAG, "AlertUserToInstallMXplugin: if");
            Dialog dialog = new Dialog(context, R.style.ThemeDialog);
            dialog.setContentView(R.layout.dialog_delete_alert);
            TextView title = dialog.findViewById(R.id.text_instruction);
            TextView btn_ok = dialog.findViewById(R.id.btn_ok);
            TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);
            title.setText(context.getResources().getString(R.string.external_plugin_warning));
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().getPrefManager().setExternalPluginWarningShown(true);
                    dialog.dismiss();
                    playCatchup(connectionInfoModel, currentChannel);
                }
            });
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.getInstance().getPrefManager().setExternalPluginWarningShown(true);
                    dialog.dismiss();

                    openPluginSettings(connectionInfoModel);
                }
            });
            // The dialog is built and sized even when the preference means it will not be shown.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!MyApplication.getInstance().getPrefManager().isExternalPluginWarningShown()) {
                dialog.show();
            } else {
                playCatchup(connectionInfoModel, currentChannel);
            }
        } else {
            Log.e(TAG, "AlertUserToInstallMXplugin: else");
            playCatchupOnPlayer(connectionInfoModel, currentChannel, CastManager.PLUGIN_PACKAGE_ALT);

        }
    }
    /**
     * Opens the settings screen for the current connection with req_tag 12 and a plugin request
     * tag.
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
     * On a background thread, saves the archive flag in the database and on the channel model. If
     * finalCurrentChannel, the long-pressed item, is not null, it also builds an EPG-wrapped view
     * of it. onPostExecute then sets the flag on that wrapper, puts finalCurrentChannel back at
     * the position and redraws the row. When finalCurrentChannel is null, only the database and
     * the model change.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateArchive(final String action, final LiveChannelModel liveChannelModel, final ChannelViewHolder holder, final int position, BaseModel finalCurrentChannel) {
        new BackgroundTask<Void, Void>() {
            public LiveChannelWithEpgModel liveChannelWithEpgModel = null;

            @Override
            public Void doInBackground(Void... voids) {
                if (action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "doInBackground: liveChannelModel" + liveChannelModel);
                    AppDatabase.getInstance(context).setChannelArchive(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), true,liveChannelModel.getName());
                    // The model is changed on the background thread. When the list holds this bare
                    // model, the list already sees the new flag before onPostExecute runs.
                    liveChannelModel.setChannelarchive(true);
                }
                else {
                    AppDatabase.getInstance(context).setChannelArchive(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), false,liveChannelModel.getName());
                    liveChannelModel.setChannelarchive(false);
                }
                if (finalCurrentChannel != null) {

                    if (!LiveTVActivity.isLiveTVModel(finalCurrentChannel)) {
                        LiveChannelModel liveTVModel = (LiveChannelModel) finalCurrentChannel;
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        liveChannelWithEpgModel = new LiveChannelWithEpgModel();
                        liveChannelWithEpgModel.setLiveTVModel(liveTVModel);
                        // A bare channel gets a new wrapper filled with its EPG list from the
                        // database. The wrapper is used only to carry the archive flag and is not
                        // stored.
                        liveChannelWithEpgModel.setEpgDes_list(AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id(), -1, -1));
                    } else {
                        liveChannelWithEpgModel = (LiveChannelWithEpgModel) finalCurrentChannel;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (liveChannelWithEpgModel != null) {

                    if (action.equalsIgnoreCase("add")) {
                        holder.archiveIcon.setVisibility(View.VISIBLE);
                        liveChannelWithEpgModel.getLiveTVModel().setChannelarchive(true);
                        // Puts back the original item and not the new wrapper, so a bare row stays
                        // bare. The icon is set directly and then the row is redrawn.
                        items.set(position, finalCurrentChannel);
                        notifyItemChanged(position);
                    } else {
                        liveChannelWithEpgModel.getLiveTVModel().setChannelarchive(false);
                        items.set(position, finalCurrentChannel);
                        holder.archiveIcon.setVisibility(View.GONE);
                        notifyItemChanged(position);
                    }
                }
            }
        }.execute();
    }

    /**
     * A null URL is ignored. Otherwise RecordingHelper opens the URL with the given player
     * package.
     */
    public final void playOnExternalPlayer(String url, String packageName) {
        if (url!=null)
            RecordingHelper.openInExternalPlayer(context,packageName,url);
    }


    /**
     * Used by the "default channel" menu entry. It removes the channel from the recent table in
     * the background and, without waiting for that to finish, sends the channel to the cloud as
     * the default play.
     */
    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(final LiveChannelModel liveChannelModel) {

        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                AppDatabase.getInstance(context).removeFromRecent(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
        sendDefaultPlayToServer(liveChannelModel);
    }

    /**
     * Closes the shared menu if one exists. It is static-backed, so it closes a menu opened by any
     * instance.
     */
    public void dismissPopup(){
        if(popupWindow!=null)
            popupWindow.dismiss();
    }

    /**
     * Deletes the channel's "live" recent entry in the background and then calls onRecentRemoved
     * with the position. The adapter does not change items itself, so the listener must remove or
     * refresh the row.
     */
    @SuppressLint("StaticFieldLeak")
    public final void removeRecentAsync(final LiveChannelModel liveTVModel, final int position) {

        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                AppDatabase.getInstance(context).removeRecent(liveTVModel.getConnection_id(), liveTVModel.getStream_id(), "live");
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (listener != null){
                    Log.e(TAG, "onPostExecute: lis not null " );
                listener.onRecentRemoved(position);}
                else {
                    Log.e(TAG, "onPostExecute: lis  null " );
                }
            }
        }.execute();


    }

    /**
     * Asks the database, by connection id and channel name rather than stream id, whether the
     * channel is a favourite, then shows or hides the star. The result replaces the model-based
     * state set during binding.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateFavouriteVisibility(final LiveChannelModel liveTVModel, final ChannelViewHolder holder) {
        new BackgroundTask<Void, Void>() {
            public boolean isFavourite = false;

            @Override
            public Void doInBackground(Void... voids) {
                isFavourite = AppDatabase.getInstance(context).isFavourite(liveTVModel.getConnection_id(), liveTVModel.getName());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isFavourite)
                    holder.favouriteIcon.setVisibility(View.VISIBLE);
                else
                    holder.favouriteIcon.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Builds the long-press menu from the current state: recording if remote config allows it,
     * archive and favourite toggles for the channel, cloud time shift and catch-up in
     * LiveTVActivity, default channel for layouts L4 to L6, remove-from-recent in universal
     * history, cast when a session exists, external players, reporting, and Close always last.
     * Each entry is handled by its label text.
     */
    public final void buildPopupMenu(View view, final List<ExternalPlayerModel> mExternalList, ChannelViewHolder holder, BaseModel finalCurrentChannel, final LiveChannelModel liveChannelModel, int position) {
        if (popupWindow !=null)
         popupWindow.dismiss();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.layout_popup, null);
        RemoteConfigModel remoteConfigModel=MyApplication.getRemoteConfig();
        RecyclerView recyclerView = popUpView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The width comes from a dimension resource, and the height wraps the list. The final true
        // makes the window focusable, so it takes key and outside-touch events.
        popupWindow = new PopupWindow(popUpView, (int) context.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        List<String> popupItems = new ArrayList<>();

        // Recording appears only when the remote recording value is the string "true", ignoring
        // case.
        if (remoteConfigModel != null && remoteConfigModel.getRecording() != null && remoteConfigModel.getRecording().equalsIgnoreCase("true"))
            popupItems.add(context.getString(R.string.dialog_start_recording));
        // A null channel gets no archive or favourite entries. Each pair shows only the toggle
        // opposite to the channel's current flag.
        if(liveChannelModel!=null) {
            if (!liveChannelModel.isChannelarchive()) {
                popupItems.add(context.getString(R.string.str_addarchive));

            } else {
                popupItems.add(context.getString(R.string.str_removearchive));

            }
            if (liveChannelModel.isFavourite()) {
                popupItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                popupItems.add(context.getString(R.string.str_add_to_favourite));
            }
        }
        // Cloud time shift and cloud catch-up are offered only when hosted by LiveTVActivity,
        // because their handlers call into that activity.
        if (remoteConfigModel != null && remoteConfigModel.isCloudTimeShift() && context instanceof LiveTVActivity)
            popupItems.add(context.getString(R.string.str_cloud_time_shift));

        if (remoteConfigModel != null && remoteConfigModel.isCloudcatchup() && context instanceof LiveTVActivity)
            popupItems.add(context.getString(R.string.str_cloud_catchup));

        // Remote config must enable default play and the theme layout must be exactly "L4", "L5"
        // or "L6".
        if (remoteConfigModel != null && remoteConfigModel.isDefault_play() && (remoteConfigModel.getTheme_default_layout().equals("L4") || remoteConfigModel.getTheme_default_layout().equals("L5") || (remoteConfigModel.getTheme_default_layout().equals("L6")))) {
            popupItems.add(context.getString(R.string.str_default_channel));
        }
        if(context instanceof UniversalSearchHistoryLiveActivity){

            // Remove-from-recent appears only when the search history activity is showing the
            // "universal_history" media type.
            if(((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                popupItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        }

        if (CastManager.castSession != null) {
            popupItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
        }

        // Each external player is listed by its package name. The player saved as the default is
        // skipped so that it is not offered twice. Package names contain dots, which is how the
        // click handler recognises them.
        if (mExternalList != null) {
            String currentPlayer = MyApplication.getInstance().getPrefManager().getDefaultPlayerPackage();
            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel externalPlayerModel = mExternalList.get(i);
                if (!currentPlayer.equals(externalPlayerModel.getPlayer_package_name()))
                    popupItems.add(externalPlayerModel.getPlayer_package_name());
            }
        }
        // Reporting requires the remote flag and a connection whose type is "portal" or
        // "onestream", ignoring case.
        if (UtilMethods.isChannelReportEnabled(remoteConfigModel) && (connectionInfo.getType().equalsIgnoreCase("portal")|| connectionInfo.getType().equalsIgnoreCase("onestream"))){
            popupItems.add(context.getString(R.string.channel_reporting));
        }
        popupItems.add(context.getString(R.string.popup_close));
        recyclerView.setAdapter(new PopupListAdapter(context, popupItems, new PopupListAdapter.OnPopupItemClickListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder popupHolder, int popupPosition) {
                String clickText = popupItems.get(popupPosition);
                String recordingUrl = null;
                ConnectionInfoModel connectionInfoModel = null;
                // The connection is taken from the hosting activity rather than from the adapter's
                // field. In any other host it stays null, and recording and cast do nothing.
                if (context instanceof LiveTVActivity) {
                    connectionInfoModel = ((LiveTVActivity) context).connectionInfo;
                } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                    connectionInfoModel = ((UniversalSearchHistoryLiveActivity) context).connectionInfo;
                }
                // A stream id that contains "http" is already a full URL and is used as is. Any
                // other id is turned into a live m3u8 URL from the connection, and without a
                // connection the URL stays null.
                if (!liveChannelModel.getStream_id().contains("http")) {
                    if (connectionInfoModel != null)
                        recordingUrl = RecordingHelper.buildStreamUrl(context, connectionInfoModel, "live", liveChannelModel.getStream_id(), "m3u8", liveChannelModel.getLinkTS(), liveChannelModel.getLinkM3u8());

                } else {
                    recordingUrl = liveChannelModel.getStream_id();
                }

                // Entries are matched by comparing their text with the localized strings. The
                // "play" entry matches nothing here, so choosing it only closes the menu.
                if (!clickText.equals(context.getString(R.string.longpressed_popup_play))) {
                    if (clickText.equals(context.getString(R.string.dialog_start_recording))) {
                        if (recordingUrl != null && connectionInfoModel != null){
                            startRecording(liveChannelModel, liveChannelModel.getName(), recordingUrl, connectionInfoModel, context);}
                    } else if (clickText.equals(context.getString(R.string.str_remove_from_favourite))) {
                        updateFavourite("remove", liveChannelModel, holder, position);
                    } else if (clickText.equals(context.getString(R.string.str_add_to_favourite))) {
                        updateFavourite("add", liveChannelModel, holder, position);
                    } else if (clickText.equals(AppConstants.PLAYER_DEFAULT) || (clickText.contains(".")) || (clickText.equals(AppConstants.PLAYER_INTERNAL)) || (clickText.equals(AppConstants.PLAYER_ASK))) {
                        Log.e(TAG, "onClick: clickText:" + clickText);

                        if (listener != null) {
                            if (clickText.equals(AppConstants.PLAYER_DEFAULT) || clickText.equals(AppConstants.PLAYER_INTERNAL) || clickText.equals(AppConstants.PLAYER_ASK))
                                listener.onPopupItemClick(holder, liveChannelModel, position, clickText, false);
                            else {
                                listener.onPopupItemClick(holder, liveChannelModel, position, clickText, true);
                            }
                        }
                    } else if (clickText.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                        if (recordingUrl != null && connectionInfoModel != null) {
                            RecordingHelper.castChannel(context, connectionInfoModel,liveChannelModel );
                        }
                    } else if (clickText.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                        removeRecentAsync(liveChannelModel, position);
                    } else if (clickText.equals(context.getString(R.string.str_cloud_time_shift))) {
                        if (context instanceof LiveTVActivity) {
                            alertUserToInstallPlugin(connectionInfoModel, finalCurrentChannel);
                        }
                    } else if (clickText.equals(context.getString(R.string.str_cloud_catchup))) {
                        if (context instanceof LiveTVActivity) {
                            // The static flag is set before opening catch-up mode 1, so the
                            // activity can see that the request came from this menu.
                            LiveTVActivity.catchupRequested =true;
                            ((LiveTVActivity) context).openCatchupMode(1);
                        }
                    } else if (clickText.equals(context.getString(R.string.str_default_channel))) {
                        // "Default channel" removes the channel from recents and syncs it to the
                        // cloud as the default play; see removeFromRecent.
                        removeFromRecent(liveChannelModel);
                    } else if (clickText.equals(context.getString(R.string.str_addarchive))) {
                        updateArchive("add",liveChannelModel,holder,position,finalCurrentChannel);
                    } else if (clickText.equals(context.getString(R.string.str_removearchive))) {
                        updateArchive("remove",liveChannelModel,holder,position,finalCurrentChannel);

                    }
                    else if (clickText.equals(context.getString(R.string.channel_reporting))) {
                        // The menu is closed before the report dialog opens. The report needs a
                        // connection and a host activity that is not destroyed; otherwise a
                        // generic error toast is shown.
                        popupWindow.dismiss();
                        if (connectionInfoModel!=null&&!((Activity) context).isDestroyed()) {
                            ChannelReportDialog reportDialog = new ChannelReportDialog();
                            reportDialog.show(liveChannelModel, connectionInfoModel, context);
                        }
                        else {
                            Toast.makeText(MyApplication.getContext(), ""+MyApplication.getContext().getResources().getString(R.string.str_error_unknown), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Every click closes the menu, including Close and entries that do nothing.
                popupWindow.dismiss();
            }
        }));

        // The menu drops down from the long-pressed card with no offset.
        if (popupWindow != null && view != null) {
            popupWindow.showAsDropDown(view, 0, 0);
        }
    }


    /**
     * Replaces the item at itemPos and redraws only that row. itemPos must be within the list.
     */
    public void updateItem(BaseModel baseModel, int itemPos) {
        items.set(itemPos, baseModel);
        notifyItemChanged(itemPos);
    }

    /**
     * In the background, loads the user's account info by the parent profile id or the
     * connection's own uid, depending on remote config, and builds an EPG-wrapped view of the
     * channel. onPostExecute plays the first programme in list order that has not ended yet. The
     * default player preference chooses between an external app and VideoPlayerActivity.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchup(final ConnectionInfoModel connectionInfoModel, final BaseModel finalCurrentChannel) {
        new BackgroundTask<Void, Void>() {
            public XstreamUserInfoModel xstreamUserInfoModel;
            public LiveChannelWithEpgModel liveChannelWithEpgModel = null;
            public String catchupUrl = null;

            @Override
            public Void doInBackground(Void... voids) {

                if (RecordingHelper.usesParentProfile(remoteConfig)) {
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getParent_profile_id());
                } else {
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getUid());
                }
                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));


                if (finalCurrentChannel != null) {

                    if (!LiveTVActivity.isLiveTVModel(finalCurrentChannel)) {
                        LiveChannelModel liveTVModel = (LiveChannelModel) finalCurrentChannel;
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        liveChannelWithEpgModel = new LiveChannelWithEpgModel();
                        liveChannelWithEpgModel.setLiveTVModel(liveTVModel);
                        liveChannelWithEpgModel.setEpgDes_list(AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id(), -1, -1));
                    } else {
                        liveChannelWithEpgModel = (LiveChannelWithEpgModel) finalCurrentChannel;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (liveChannelWithEpgModel != null && xstreamUserInfoModel != null) {
                    Log.e(TAG, "onPostExecute: playCatchupMedia 1");
                    LiveChannelModel channel = liveChannelWithEpgModel.getLiveTVModel();
                    boolean catchUpFound = false;
                    if (liveChannelWithEpgModel.getEpg_list() != null && liveChannelWithEpgModel.getEpg_list().size() > 0) {
                        Log.e(TAG, "onPostExecute: playCatchupMedia 2");
                        for (int i = 0; i < liveChannelWithEpgModel.getEpg_list().size(); i++) {
                            Log.e(TAG, "onPostExecute: playCatchupMedia 3");
                            EPGModel epgModel = liveChannelWithEpgModel.getEpg_list().get(i);
                            // Programmes that have already ended are skipped. After the first
                            // match, catchUpFound makes every later entry only log, so one
                            // programme is played at most.
                            if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                                Log.e(TAG, "onPostExecute: playCatchupMedia 4");
                                // only the first programme that has not ended yet is played
                                if (!catchUpFound) {
                                    catchUpFound = true;
                                    long startTimeMilli = epgModel.getStart_time();
                                    long endTimeMilli = epgModel.getEnd_time();


                                    // A time of -1 on either end means the programme cannot be
                                    // played, and nothing starts.
                                    if (startTimeMilli != -1 && endTimeMilli != -1) {
                                        long diffMilliSeconds = endTimeMilli - startTimeMilli;
                                        // The duration is whole minutes, rounded down. A 90-minute
                                        // programme gives 5,400,000 ms / 60,000 = 90, and 89.5
                                        // minutes gives 89. The start time is formatted in the
                                        // account's timezone.
                                        long diffMinutes = diffMilliSeconds / (60 * 1000);
                                        String startTime = UtilMethods.formatTime(startTimeMilli, xstreamUserInfoModel.getTimezone());
                                        UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(startTimeMilli));
                                        UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epgModel.getProgramme_title()));
                                        UtilMethods.logDebug("catchplay12_duration", String.valueOf(diffMinutes));
                                        UtilMethods.logDebug("catchplay12_startTime", String.valueOf(startTime));

                                        String defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultPlayer();
                                        if (connectionInfoModel != null) {
                                            Log.e(TAG, "onPostExecute: 123" + defaultPlayer);
                                            // The timeshift URL carries the credentials, the
                                            // stream id, the formatted start and the duration in
                                            // minutes.
                                            catchupUrl = connectionInfoModel.getDomain_url() + "/streaming/timeshift.php?username=" + connectionInfoModel.getUsername() + "&password=" + connectionInfoModel.getPassword() + "&stream=" + channel.getStream_id() + "&start=" + startTime + "&duration=" + diffMinutes;
                                            // Any default player that is not one of the three
                                            // built-in constants is taken to be an external
                                            // package name and gets the URL directly.
                                            if (!defaultPlayer.equals(AppConstants.PLAYER_DEFAULT) && !defaultPlayer.equals(AppConstants.PLAYER_INTERNAL) && !defaultPlayer.equals(AppConstants.PLAYER_ASK)) {
                                                Log.e(TAG, "onPostExecute: playCatchupMedia else 7");
                                                playOnExternalPlayer(catchupUrl, defaultPlayer);
                                            } else {
                                                // The username and password values are masked before
                                                // the URL is logged.
                                                UtilMethods.logDebug("catchplay12_url", String.valueOf(catchupUrl).replaceAll("(username|password)=[^&]*", "$1=****"));
                                                PlayerModel playerModel = new PlayerModel();
                                                playerModel.setMedia_name(channel.getName());
                                                playerModel.setMedia_url(catchupUrl);
                                                playerModel.setWhat(defaultPlayer);
                                                playerModel.setUser_agent(channel.getUser_agent());
                                                Intent intent = new Intent(context, VideoPlayerActivity.class);
                                                intent.putExtra("player_model", playerModel);
                                                intent.putExtra("whatfrom", "catchup");
                                                Bundle args1 = new Bundle();
                                                Gson gson = new Gson();
                                                // The connection is passed as Gson JSON in a bundle,
                                                // next to the PlayerModel and the stream id, with
                                                // "catchup" as the origin.
                                                String connectionJson = gson.toJson(connectionInfoModel);
                                                args1.putString("connectionInfoModel1", connectionJson);
                                                intent.putExtra("bundledata", args1);
                                                intent.putExtra("Stream_ids", channel.getStream_id());
                                                context.startActivity(intent);

                                            }
                                        }else {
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
                }else {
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
     * Stores the channel and the add-or-remove flag in the shared fields that favouriteCallback
     * reads, then starts a CloudSyncTask when a cloud URL and a connection exist. The buildRequest
     * call inside the log builds one extra request just for logging.
     */
    public final void sendFavouriteToServer(boolean isAdding, final LiveChannelModel liveChannelModel) {
        currentChannel = liveChannelModel;
        isAddRequest = isAdding;
        String cloudUrl = remoteConfig.getCloud_recent_fav_url();
        if (cloudUrl != null && !cloudUrl.equals("") && remoteConfig != null && connectionInfo != null) {
            Log.e(TAG, "sendtoserver:auth_url " + cloudUrl);
            Log.e(TAG, "sendtoserver:checkAccountStatus " + favouriteCallback.buildRequest());
            new CloudSyncTask(context, 11111, cloudUrl, null, favouriteCallback).execute();


        }
    }
    /**
     * In the background, saves the favourite flag in the database and on the model. onPostExecute
     * updates the star, tells the listener and posts FavouriteChangedEvent. A cloud sync, when
     * enabled, starts at once and runs alongside the database write.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String action, final LiveChannelModel liveChannelModel, final ChannelViewHolder holder, final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "doInBackground: liveChannelModel" + liveChannelModel);
                    AppDatabase.getInstance(context).setFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), true,liveChannelModel.getName());
                    liveChannelModel.setFavourite(true);
                }
                else {
                    AppDatabase.getInstance(context).setFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), false,liveChannelModel.getName());
                    liveChannelModel.setFavourite(false);
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The channel was changed in place; a row with EPG keeps its wrapper.
                if (!LiveTVActivity.isLiveTVModel(items.get(position))) items.set(position, liveChannelModel);
                if (action.equalsIgnoreCase("add"))
                    holder.favouriteIcon.setVisibility(View.VISIBLE);
                else
                    holder.favouriteIcon.setVisibility(View.GONE);
                // onFavouriteUpdated is called for every change. onFavouriteRemoved is also called
                // for removals, so a favourites-only list can drop the row.
                if (listener != null)
                    listener.onFavouriteUpdated(position);

                if (listener != null && !action.equalsIgnoreCase("add")){
                    Log.e(TAG, "onPostExecute: lis not null " );
                    listener.onFavouriteRemoved(position);}
                else {
                    Log.e(TAG, "onPostExecute: lis  null " );
                }
                // Lets other screens subscribed on EventBus refresh their favourite state.
                EventBus.getDefault().post(new FavouriteChangedEvent());
            }
        }.execute();

        // Syncs only when the remote value is exactly "true"; this compare is case-sensitive,
        // unlike the recording check.
        if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true")) {
            sendFavouriteToServer(action.equalsIgnoreCase("add"), liveChannelModel);
        }

    }

    /**
     * Makes each card one sixth of the reference layout's measured width minus one dp, using
     * integer division. For example, 1201 px measured, with 1 dp equal to 1 px, gives (1201 − 1) /
     * 6 = 200 px. If the layout has not been measured yet, the width is 0 and the cards get zero
     * width.
     */
    public final void resizeCard(final View v, View fl_menulayout) {
        Log.e(TAG, "resizecard: m->" + fl_menulayout.getMeasuredWidth());
        Log.e(TAG, "resizecard: w->" + fl_menulayout.getWidth());

        int width = ((fl_menulayout.getMeasuredWidth() - UtilMethods.dpToPx(1)));

        int noOfItems = 6;
        int itemWidth = width / noOfItems;
        v.getLayoutParams().width = itemWidth;
    }

    /**
     * Works like playCatchup but always opens the URL with the given package. The default player
     * preference is read only for logging.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchupOnPlayer(final ConnectionInfoModel connectionInfoModel, final BaseModel finalCurrentChannel, final String packageName) {
        new BackgroundTask<Void, Void>() {
            public XstreamUserInfoModel xstreamUserInfoModel;
            public LiveChannelWithEpgModel liveChannelWithEpgModel = null;
            public String catchupUrl = null;

            @Override
            public Void doInBackground(Void... voids) {

                if (RecordingHelper.usesParentProfile(remoteConfig)) {
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getParent_profile_id());
                } else {
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getUid());
                }
                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));


                if (finalCurrentChannel != null) {

                    if (!LiveTVActivity.isLiveTVModel(finalCurrentChannel)) {
                        LiveChannelModel liveTVModel = (LiveChannelModel) finalCurrentChannel;
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        liveChannelWithEpgModel = new LiveChannelWithEpgModel();
                        liveChannelWithEpgModel.setLiveTVModel(liveTVModel);
                        liveChannelWithEpgModel.setEpgDes_list(AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id(), -1, -1));
                    } else {
                        liveChannelWithEpgModel = (LiveChannelWithEpgModel) finalCurrentChannel;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (liveChannelWithEpgModel != null && xstreamUserInfoModel != null) {
                    Log.e(TAG, "onPostExecute: playCatchupMedia 1");
                    LiveChannelModel channel = liveChannelWithEpgModel.getLiveTVModel();
                    boolean catchUpFound = false;
                    if (liveChannelWithEpgModel.getEpg_list() != null && liveChannelWithEpgModel.getEpg_list().size() > 0) {
                        Log.e(TAG, "onPostExecute: playCatchupMedia 2");
                        for (int i = 0; i < liveChannelWithEpgModel.getEpg_list().size(); i++) {
                            Log.e(TAG, "onPostExecute: playCatchupMedia 3");
                            EPGModel epgModel = liveChannelWithEpgModel.getEpg_list().get(i);
                            if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                                Log.e(TAG, "onPostExecute: playCatchupMedia 4");
                                // only the first programme that has not ended yet is played
                                if (!catchUpFound) {
                                    catchUpFound = true;
                                    long startTimeMilli = epgModel.getStart_time();
                                    long endTimeMilli = epgModel.getEnd_time();


                                    if (startTimeMilli != -1 && endTimeMilli != -1) {
                                        long diffMilliSeconds = endTimeMilli - startTimeMilli;
                                        long diffMinutes = diffMilliSeconds / (60 * 1000);
                                        String startTime = UtilMethods.formatTime(startTimeMilli, xstreamUserInfoModel.getTimezone());
                                        UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(startTimeMilli));
                                        UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epgModel.getProgramme_title()));
                                        UtilMethods.logDebug("catchplay12_duration", String.valueOf(diffMinutes));
                                        UtilMethods.logDebug("catchplay12_startTime", String.valueOf(startTime));

                                        String defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultPlayer();
                                        if (connectionInfoModel != null) {
                                            Log.e(TAG, "onPostExecute: 123" + defaultPlayer);
                                            catchupUrl = connectionInfoModel.getDomain_url() + "/streaming/timeshift.php?username=" + connectionInfoModel.getUsername() + "&password=" + connectionInfoModel.getPassword() + "&stream=" + channel.getStream_id() + "&start=" + startTime + "&duration=" + diffMinutes;
                                            Log.e(TAG, "onPostExecute: playCatchupMedia else 7");
                                            playOnExternalPlayer(catchupUrl, packageName);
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
                }else {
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
     * In the background, finds the first EPG entry in list order that ends after now. The title is
     * shown only while LiveTVActivity's full-screen fragment is current. In classic mode the
     * progress bar shows elapsed time: start 0, end 3,600,000 and now 900,000 give max 3,600,000
     * and progress 900,000, so 25%.
     */
    @SuppressLint("StaticFieldLeak")
    public final void showCurrentProgramme(final LiveChannelWithEpgModel liveChannelWithEpgModel, final ChannelViewHolder holder) {
        new BackgroundTask<Void, Void>() {
            public EPGModel currentEpg;

            @Override
            public Void doInBackground(Void... voids) {
                if (liveChannelWithEpgModel.getEpg_list() != null) {
                    for (int i = 0; i < liveChannelWithEpgModel.getEpg_list().size(); i++) {
                        EPGModel epgModel = liveChannelWithEpgModel.getEpg_list().get(i);
                        if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                            currentEpg = epgModel;
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (currentEpg != null) {
                    holder.currentProgramme.setText(currentEpg.getProgramme_title());
                    if ((context instanceof LiveTVActivity) && ((LiveTVActivity) context).currentFragment instanceof LiveFullScreenFragment) {
                        holder.currentProgramme.setVisibility(View.VISIBLE);
                    } else {
                        holder.currentProgramme.setVisibility(View.GONE);
                    }

                    // Outside classic mode epgDetail is left as it is here; it is hidden only when
                    // no programme is found.
                    if (fromClassic) {
                        long start = currentEpg.getStart_time();
                        long end = currentEpg.getEnd_time();
                        long total = end - start;
                        long current = System.currentTimeMillis() - start;
                        // Both values are cast to int, so the bar stays in milliseconds.
                        holder.epgProgress.setMax((int) total);
                        holder.epgProgress.setProgress((int) current);
                        holder.epgDetail.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.epgDetail.setVisibility(View.GONE);
                    holder.currentProgramme.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Stores the channel for defaultPlayCallback and starts a CloudSyncTask when a cloud URL and a
     * connection exist. The request built for the log is extra and not sent.
     */
    public final void sendDefaultPlayToServer(LiveChannelModel liveChannelModel) {
        currentChannel = liveChannelModel;
        String cloudUrl = remoteConfig == null ? null : remoteConfig.getCloud_recent_fav_url();
        if (cloudUrl != null && !cloudUrl.equals("") && remoteConfig != null && connectionInfo != null) {
            Log.e(TAG, "sendtoserver:auth_url " + cloudUrl);
            Log.e(TAG, "sendtoserver:setasdefaultsendtoserverasync: " + defaultPlayCallback.buildRequest());
            new CloudSyncTask(context, 11111, cloudUrl, null, defaultPlayCallback).execute();
        }
    }

    /**
     * Tests the saved external folder by creating a "video/MP2T" file named "aaa" in it. It
     * returns true once that file is created, and false for a null saved URL, a null document, a
     * failed create or any exception.
     */
    public static boolean isExternalStorageWritable(Context mContext) {
        String external_url = MyApplication.getInstance().getPrefManager().getExternalUrl();
        Log.e(TAG, "checkExternalStoragewritebleornot: external_url:" + external_url);

        if (external_url != null) {
            Log.e(TAG, "checkExternalStoragewritebleornot: external_url is not null");
            DocumentFile document = DocumentFile.fromTreeUri(mContext, Uri.parse(external_url));
            UtilMethods.logDebug("app1234_document", String.valueOf(document));
            UtilMethods.logDebug("app1234_external_url", external_url);

            try {
                if (document != null) {
                    DocumentFile probeFile = document.createFile("video/MP2T", "aaa");
                    UtilMethods.logDebug("app1234_apkFile", String.valueOf(probeFile));
                    if (probeFile != null) {
                        Log.e(TAG, "onRequestPermissionsResult: file created");
                        try {
                            Log.e(TAG, "delete: 2");
                            DocumentFile foundFile = document.findFile("aaa");
                            Log.e(TAG, "delete: 3");
                            // Cleanup is best effort: the delete result is ignored, and the method
                            // still returns true.
                            if (foundFile != null && foundFile.exists()) foundFile.delete();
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
                }

            } catch (Exception e) {
                Log.e(TAG, "onRequestPermissionsResult: catch:" + e.getMessage());
                UtilMethods.logDebug("app1234_ee1111", String.valueOf(e));
                return false;
            }
        }
        return false;
    }

    /**
     * Callbacks to the screen that owns the list. Each one receives the adapter position at the
     * time of binding.
     */
    public interface ChannelActionListener {
        void onItemClick(RecyclerView.ViewHolder holder, LiveChannelModel liveTVModel, int position);

        /**
         * isPlayerClicked is true when playerName is an external app's package, and false for the
         * three built-in player constants.
         */
        void onPopupItemClick(RecyclerView.ViewHolder holder, LiveChannelModel liveTVModel, int position, String playerName, boolean isPlayerClicked);

        void onFavouriteUpdated(int position);

        void onFavouriteRemoved(int position);

        void onRecentRemoved(int position);

    }

}
