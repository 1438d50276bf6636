package io.nn.lpop;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.TextView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.PlayerModel;
import com.ixsalin.iptv.android.models.RecordingScheduleModel;
import com.ixsalin.iptv.android.models.SeriesInfoModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.ixsalin.iptv.android.services.MyIntentService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Date formats, pickers, movie/episode playback and recording schedules. */
public class DateFormats {
    /** Request code of the SD card folder grant (ACTION_OPEN_DOCUMENT_TREE). */
    public static final int REQUEST_SD_PERMISSION = 4010;

    /** The user's time-of-day format (12 or 24 hours); a new instance on each call. */
    public static SimpleDateFormat getTimeFormat(Context context) {
        // "hh:mm a" gives e.g. "09:05 PM", "HH:mm" gives "21:05". A new object on each call, as
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a", Locale.getDefault());
    }

    /** Replaces the characters a file name cannot hold. */
    public static String cleanFileName(String name) {
        // Each of \ / : * ? " < > | becomes "_", then outer spaces are cut, e.g. "News: 9/10 "
        // gives "News_ 9_10".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    /** Picks a date, then a time, and writes "dd-MM-yyyy HH:mm" into target. */
    public static void showTimePicker(Context context, TextView target) {
        Calendar calendar = Calendar.getInstance();
        // Setting the date keeps the current time of day, and the time picker then starts from it.
        new DatePickerDialog(context, (dateView, year, month, day) -> {
            // month is 0-based, as both the picker and Calendar use it.
            calendar.set(year, month, day);
            new TimePickerDialog(context, (timeView, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Locale.US keeps the digits and pattern fixed whatever the device language.
                target.setText(new SimpleDateFormat(CustomDialogs.DATE_FORMAT, Locale.US).format(calendar.getTime()));
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(context)).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Lets the user pick the recording folder, saves it and shows it in pathView. */
    public static void showDirectoryPicker(Context context, TextView pathView, DialogCallbacks.StorageListener extra) {
        CustomDialogs.showStoragePickerDialog(context, "Select Folder", path -> {
            // Saved before pathView and extra are updated.
            MyApplication.getInstance().getPrefManager().setRecordPath(path);
            pathView.setText(path);
            if (extra != null) {
                extra.onStorageSelected(path);
            }
        });
    }

    public static final String SCHEDULED_RECORDING = "scheduled_recording";

    /**
     * Stores the schedule, then arms an alarm at its start time: a broadcast to MyIntentService,
     * request code (int) uid, FLAG_MUTABLE on API 31+. Its own action keeps it apart from a
     * reminder alarm with the same uid; the show name is the notification's text.
     */
    public static void scheduleRecording(Context context, RecordingScheduleModel model, ConnectionInfoModel conn, boolean isOtg) {
        new BackgroundTask<Void, Long>() {
            @Override
            public Long doInBackground(Void... voids) {
                // The new row's id becomes the alarm's request code.
                return AppDatabase.getInstance(context).addRecordingSchedule(model);
            }

            @Override
            public void onPostExecute(Long uid) {
                super.onPostExecute(uid);
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
                // The cast keeps the low 32 bits of the id; ids up to Integer.MAX_VALUE keep their
                // value.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) (long) uid,
                        new Intent(context, MyIntentService.class).setAction(SCHEDULED_RECORDING).putExtra("name", model.getShowName()), flags);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // set() may fire somewhat after the start time on API 19+; RTC_WAKEUP wakes a
                // sleeping device.
                alarmManager.set(AlarmManager.RTC_WAKEUP, model.getStartTime(), pendingIntent);
            }
        }.execute();
    }

    /** Asks for a folder grant on an SD card; the host saves the result as the external URL. */
    public static void requestSdPermission(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_SD_PERMISSION);
    }

    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // True only in television UI mode; desk, car and other modes count as not TV.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isVerticalMode(Context context) {
        // Square or undefined orientation counts as not vertical.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Called from each movie card holder; nothing needs setting up at present. */
    public static void initialize(Context context) {
    }

    /**
     * Plays a movie or an episode (despite the name) and puts it (an episode as its series) in the
     * recent list. A player containing "." is an external package; anything else is a built-in
     * label and opens VideoPlayerActivity.
     */
    public static void startRecording(Context context, ConnectionInfoModel conn, BaseModel item, String player, Object extra, boolean flag) {
        String url = mediaUrl(conn, item);
        boolean movie = item instanceof VodModel;
        // Runs on the calling thread. An episode is stored by its series id, so a series appears
        // once whichever episode was played.
        AppDatabase.getInstance(context).addHistory(conn.getUid(), movie ? "movie" : "series", movie ? ((VodModel) item).getStream_id() : ((SeriesInfoModel.Episodes) item).getSeries_id());
        // A null player goes to the built-in player, with what left null.
        if (player != null && player.contains(".")) {
            RecordingHelper.openInExternalPlayer(context, player, url);
            return;
        }
        PlayerModel playerModel = new PlayerModel();
        playerModel.setMedia_name(mediaName(item));
        playerModel.setMedia_url(url);
        playerModel.setWhat(player);
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        // Passed as an extra, so PlayerModel must stay Serializable or Parcelable.
        intent.putExtra("player_model", playerModel);
        // No FLAG_ACTIVITY_NEW_TASK is added, so context must be an Activity.
        context.startActivity(intent);
    }

    /** Loads a movie or an episode into the connected cast device. */
    public static void castItem(Context context, ConnectionInfoModel conn, BaseModel item) {
        // Does nothing when no device is connected.
        if (CastManager.castSession != null) {
            CastManager.castSession.load(mediaUrl(conn, item), mediaName(item));
        }
    }

    private static String mediaUrl(ConnectionInfoModel conn, BaseModel item) {
        if (item instanceof VodModel) {
            VodModel vod = (VodModel) item;
            return conn.getDomain_url() + "/movie/" + conn.getUsername() + "/" + conn.getPassword() + "/" + vod.getStream_id() + "." + vod.getContainer_extension();
        }
        SeriesInfoModel.Episodes episode = (SeriesInfoModel.Episodes) item;
        // Episodes use their own id under /series/, not the series id.
        return conn.getDomain_url() + "/series/" + conn.getUsername() + "/" + conn.getPassword() + "/" + episode.getId() + "." + episode.getContainer_extension();
    }

    private static String mediaName(BaseModel item) {
        // Anything that is not a VodModel is cast to an episode; any other type throws here.
        return item instanceof VodModel ? ((VodModel) item).getName() : ((SeriesInfoModel.Episodes) item).getTitle();
    }
}
