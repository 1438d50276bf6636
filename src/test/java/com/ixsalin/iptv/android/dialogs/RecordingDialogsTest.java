/*
 * Opens the start-recording dialog for a live channel and for a 24/7 channel and checks three
 * outcomes. Record now hands the file name, stream URL and minutes to an external recording
 * plugin. Scheduling stores a database row and sets an alarm. The folder browser picks where
 * recordings are saved. Both dialog kinds run through the same steps in a loop. The channel name
 * "News: 24/7" holds characters the dialog replaces: it is shown as News_ 24_7 and the file
 * becomes News_24_7.mp4.
 */
package com.ixsalin.iptv.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.Tasks;
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.ixsalin.iptv.android.models.RecordingScheduleModel;
import com.ixsalin.iptv.android.services.MyIntentService;
import com.skull.island.player.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import io.nn.lpop.CastManager;
import io.nn.lpop.CustomDialogs;

public class RecordingDialogsTest extends DialogTest {
    /**
     * Passed to the plugin intent and stored in the schedule row unchanged, as the assertions
     * compare it verbatim.
     */
    private static final String URL = "http://127.0.0.1:8080/live/u/p/7.m3u8";

    /** Opens the live (true) or the 24/7 (false) recording dialog for "News: 24/7". */
    private void open(boolean live) {
        if (live) {
            LiveChannelModel channel = new LiveChannelModel();
            channel.name = "News: 24/7";
            // The connection id ties the schedule rows to conn, which
            // getRecordingSchedules(conn.uid) reads back.
            channel.connection_id = conn.uid;
            CustomDialogs.showStartRecordingDialog(host, channel, channel.name, URL, conn);
        } else {
            LiveChannelModel247 channel = new LiveChannelModel247();
            channel.name = "News: 24/7";
            channel.connection_id = conn.uid;
            CustomDialogs.showStartRecording247Dialog(host, channel, channel.name, URL, conn);
        }
        idle();
    }

    private static String at(Calendar time) {
        // Formats with the dialog's own DATE_FORMAT in Locale.US, so typed times match the format
        // the dialog expects.
        return new SimpleDateFormat(CustomDialogs.DATE_FORMAT, Locale.US).format(time.getTime());
    }

    /** Picks the date, then the time, in the pickers the field opens. */
    private static void pick(int field, Calendar time) {
        click(field);
        // Clicking the field opens a date picker, and confirming it opens a time picker. That is
        // why the latest dialog is fetched again after each step.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void recordNowHandsFileUrlAndMinutesToThePlugin() throws Exception {
        // Without the plugin, its settings page opens.
        open(true);
        type(R.id.et_duration, "30");
        click(R.id.btn_ok);
        // The settings page is told which setting is wanted through the reqfor extra.
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingsFragmentActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("Recording Plugin", settings.getStringExtra("reqfor"));

        // Registers the plugin's RecordActivity as handling ACTION_SEND for any data type. After
        // this, the dialog sends to the plugin instead of opening settings.
        ComponentName plugin = new ComponentName(CastManager.PLUGIN_PACKAGE, CastManager.PLUGIN_PACKAGE + ".RecordActivity");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(plugin);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("*/*");
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(plugin, send);
        for (boolean live : new boolean[]{true, false}) {
            open(live);
            // The colon and slash become underscores in the editable name.
            assertEquals("News_ 24_7", text(R.id.et_name));
            Dialog recording = dialog();
            // OK with no duration is refused with an error on the field, and the dialog stays
            // open.
            click(R.id.btn_ok);
            assertNotNull(((TextView) view(R.id.et_duration)).getError());
            type(R.id.et_duration, "45");
            click(R.id.btn_ok);
            assertFalse(recording.isShowing());
            // The send is wrapped in a chooser, and the inner intent names the plugin component
            // directly.
            Intent chooser = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent toPlugin = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(plugin, toPlugin.getComponent());
            assertEquals(Intent.ACTION_SEND, toPlugin.getAction());
            // The file name also drops the space and gets .mp4: News_ 24_7 becomes News_24_7.mp4.
            assertEquals("News_24_7.mp4", toPlugin.getStringExtra("recoding_file_name"));
            assertEquals(URL, toPlugin.getStringExtra("downloadUrl"));
            assertEquals(45, toPlugin.getIntExtra("minute", 0));
            // The direct-record flag travels as the string "true", not as a boolean extra.
            assertEquals("true", toPlugin.getStringExtra("getdirectrecord"));
        }
    }

    @Test
    public void scheduleRefusesBadTimesStoresAGoodOneWithItsAlarmAndDeletesIt() {
        AppDatabase db = AppDatabase.getInstance(host);
        ShadowAlarmManager alarms = shadowOf(host.getSystemService(AlarmManager.class));
        // Start is tomorrow at 10:30, with seconds and milliseconds zeroed so the time picked
        // below equals it exactly. End is one hour later.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 1);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 30);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        // One hour ago, to trip the start-in-the-past check.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -1);
        for (boolean live : new boolean[]{true, false}) {
            open(live);
            Dialog recording = dialog();
            // The schedule header switches the dialog to schedule mode: the time fields show and
            // the duration field hides.
            click(R.id.header_schedule_recording);
            assertEquals(View.VISIBLE, view(R.id.ll_schedule_recording_field).getVisibility());
            assertEquals(View.GONE, view(R.id.et_duration).getVisibility());

            // A past start is refused first, with the error on the start field.
            type(R.id.et_start_time, at(past));
            type(R.id.et_end_time, at(end));
            click(R.id.btn_ok);
            assertEquals("Start time should be grater than current time.", ((TextView) view(R.id.et_start_time)).getError().toString());
            // A start after the end is refused on the end field. Both refusals keep the dialog
            // open and store nothing.
            type(R.id.et_start_time, at(end));
            type(R.id.et_end_time, at(start));
            click(R.id.btn_ok);
            assertEquals("End time should be grater than start time.", ((TextView) view(R.id.et_end_time)).getError().toString());
            assertTrue(recording.isShowing());
            assertTrue(db.getRecordingSchedules(conn.uid).isEmpty());

            // Picking through the dialogs, rather than typing, gives the exact times compared
            // below.
            pick(R.id.et_start_time, start);
            pick(R.id.et_end_time, end);
            assertEquals(at(start), text(R.id.et_start_time));
            click(R.id.btn_ok);
            // The database is read only after Tasks.drain, once the store started by OK has run.
            Tasks.drain();
            assertFalse(recording.isShowing());
            List<RecordingScheduleModel> stored = db.getRecordingSchedules(conn.uid);
            assertEquals(1, stored.size());
            RecordingScheduleModel model = stored.get(0);
            assertEquals("News_24_7.mp4", model.showName);
            assertEquals("News: 24/7", model.channelName);
            assertEquals(URL, model.url);
            assertEquals("Pending", model.status);
            assertEquals(start.getTimeInMillis(), model.startTime);
            // The stored end is one minute (60000 ms) past the picked end, so an 11:30 end is kept
            // as 11:31.
            assertEquals(end.getTimeInMillis() + 60000, model.endTime);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // The alarm fires at the start time and targets MyIntentService through its pending
            // intent.
            assertEquals(start.getTimeInMillis(), alarm.getTriggerAtMs());
            assertEquals(MyIntentService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

            // Deleting by uid needs no dialog. The next loop pass relies on it, since it expects
            // exactly one stored row.
            CustomDialogs.deleteRecordingSchedule(model.uid);
            Tasks.drain();
            assertTrue(db.getRecordingSchedules(conn.uid).isEmpty());
        }
    }

    /**
     * Clicks the laid-out row whose folder name matches. Only rows currently present as children
     * are searched, and a name not found fails the test.
     */
    private static void clickFolder(String name) {
        RecyclerView list = view(R.id.recycler_storage);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_folder_name)).getText().toString().equals(name)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    @Test
    public void changeFolderBrowsesStorageAndOkReturnsThePath() {
        File internal = Environment.getExternalStorageDirectory();
        File movies = new File(internal, "Movies");
        // A Movies folder under external storage gives the browser something to enter. mkdirs
        // returns false if the folder already exists.
        assertTrue(movies.mkdirs());
        open(true);
        Dialog recording = dialog();
        click(R.id.btn_change_directory);
        assertEquals("Select Folder", text(R.id.text_title));
        // Browsing starts at /storage, where OK is hidden.
        assertEquals("/storage", text(R.id.text_current_folder));
        assertEquals(View.GONE, view(R.id.btn_ok).getVisibility());

        // Internal Storage is the row leading to the external storage directory.
        clickFolder("Internal Storage");
        assertEquals(internal.getAbsolutePath(), text(R.id.text_current_folder));
        clickFolder("Movies");
        assertEquals(movies.getAbsolutePath(), text(R.id.text_current_folder));
        // The .. row goes up, and from Movies it lands back on /storage rather than the internal
        // storage folder.
        clickFolder("..");
        assertEquals("/storage", text(R.id.text_current_folder));
        clickFolder("Internal Storage");
        clickFolder("Movies");
        // OK returns to the same recording dialog, shows the chosen path and saves it as
        // record_path.
        click(R.id.btn_ok);
        assertEquals(recording, dialog());
        assertEquals(movies.getAbsolutePath(), text(R.id.text_recording_path));
        assertEquals(movies.getAbsolutePath(), prefs().getString("record_path", null));

        // An SD card folder without a grant: the prompt asks for the folder tree.
        CustomDialogs.showSdPermissionDialog(host, "/storage/1234-ABCD");
        assertTrue(text(R.id.text_instruction).contains("/storage/1234-ABCD"));
        click(R.id.btn_ok);
        // The folder-tree picker is started for a result; before any result comes back,
        // external_url is still unset.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        assertNull(prefs().getString("external_url", null));
    }
}
