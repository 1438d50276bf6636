/*
 * Robolectric tests of the reminders screen and the alarm path behind it. A fresh Fixture per test
 * supplies the context, opens the screen, reads its five sections and arms alarms. The tests drive
 * the screen through clicks, the long-press popup and the confirm dialog. They idle the main
 * looper or call Tasks.drain before each assertion, so queued UI and background work has finished,
 * then check the database, AlarmManager, toasts and notifications.
 */
package com.ixsalin.iptv.android.reminders;

import static com.ixsalin.iptv.android.reminders.Fixture.item;
import static com.ixsalin.iptv.android.reminders.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.Tasks;
import com.ixsalin.iptv.android.activities.RemainderTVActivity;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.ixsalin.iptv.android.models.PlayerModel;
import com.ixsalin.iptv.android.services.MyIntentService;
import com.skull.island.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Rebuilt before every test by setUp, so no screen, alarm or reminder state carries over from
     * another test.
     */
    private Fixture f;
    private Application context;

    @Before
    public void setUp() {
        f = new Fixture();
        context = f.context;
    }

    /**
     * Counts rows returned by getReminders(1). The tests expect 5 untouched (one per section) and
     * 4 after a confirmed delete.
     */
    private int remindersInDatabase() {
        return AppDatabase.getInstance(context).getReminders(1).size();
    }

    /** Long-press the running reminder and pick a popup option (0 Delete, 1 Close). */
    private PopupWindow longPressAndPick(int option) {
        // Item 0 of section 0 is the single "Running Now" reminder. Every caller acts on it.
        item(f.section(0), 0).performLongClick();
        // The popup is only registered once the long-press work on the main looper has run, so it
        // is read after idling.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(context).getLatestPopupWindow();
        ((RecyclerView) popup.getContentView().findViewById(R.id.recycler_popup)).getChildAt(option).performClick();
        // Lets the option's handler run (open the confirm dialog or dismiss the popup) before the
        // caller asserts. The popup is returned so the caller can check isShowing.
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    @Test
    public void theFiveSectionsShowTheirRemindersAndCounts() {
        f.open();
        String[] labels = {"Running Now", "Today", "Tomorrow", "Future", "Reminded and Ended"};
        String[] names = {"News One", "Sports", "Movies", "Kids", "Docs"};
        // Index i pairs each section's label with the channel of its one reminder, in display
        // order from "Running Now" to "Reminded and Ended".
        for (int i = 0; i < 5; i++) {
            View section = f.section(i);
            assertEquals(labels[i], text(section, R.id.txtfreelable));
            assertEquals("1 Reminders", text(section, R.id.txthowmuch));
            assertEquals(names[i], text(item(section, 0), R.id.txt_channel_name));
        }
    }

    @Test
    public void clickingARunningReminderPlaysItsChannel() {
        f.open();
        // A reminder in "Today" is not running yet, so clicking it must start nothing.
        item(f.section(1), 0).performClick();
        assertNull(shadowOf(f.activity).getNextStartedActivity());

        item(f.section(0), 0).performClick();
        Intent watch = shadowOf(f.activity).getNextStartedActivity();
        assertEquals(RemainderTVActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("live_fullscreen", watch.getStringExtra("media_type"));
        assertEquals("News One", ((LiveChannelModelforsc) watch.getParcelableExtra("currentPlayingChannel")).getName());

        // Starting the captured intent for real shows RemainderTVActivity forwarding straight to
        // VideoPlayerActivity with the stream URL, then finishing itself.
        RemainderTVActivity tv = Robolectric.buildActivity(RemainderTVActivity.class, watch).setup().get();
        Intent play = shadowOf(tv).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/live/user/pass/11.m3u8", ((PlayerModel) play.getSerializableExtra("player_model")).getMedia_url());
        assertTrue(tv.isFinishing());

        // the channel has left the playlist since the reminder was set
        AppDatabase.getInstance(context).getWritableDatabase().delete("channels", null, null);
        // The same intent after every row of "channels" is deleted: nothing is started, and a
        // toast explains why.
        tv = Robolectric.buildActivity(RemainderTVActivity.class, watch).setup().get();
        assertNull(shadowOf(tv).getNextStartedActivity());
        assertEquals("This channel is no longer in the playlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithConfirmRemovesTheReminderAndItsAlarm() {
        f.arm(f.current);
        // Two alarms are armed. Only the one for today's reminder is expected to survive the
        // delete.
        PendingIntent other = f.arm(f.today);
        f.open();
        longPressAndPick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Runs the background work queued by the OK click before checking the database and alarms.
        Tasks.drain();

        assertEquals(4, remindersInDatabase());
        List<?> alarms = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // One alarm left, and it is `other`. So deleting cancels only the deleted reminder's
        // alarm.
        assertEquals(1, alarms.size());
        assertEquals(other, shadowOf((AlarmManager) context.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation);
        assertEquals("Reminder Removed Successfully", ShadowToast.getTextOfLatestToast());
        View running = f.section(0);
        // The running section is refreshed in place: its count drops to 0 and its empty-state text
        // appears, while "Today" keeps its 1.
        assertEquals("0 Reminders", text(running, R.id.txthowmuch));
        assertEquals(View.VISIBLE, running.findViewById(R.id.text_no_data).getVisibility());
        assertEquals("1 Reminders", text(f.section(1), R.id.txthowmuch));
    }

    @Test
    public void closeOrCancelLeavesTheReminder() {
        f.open();
        PopupWindow popup = longPressAndPick(1);
        // Option 1 (Close) dismisses the popup without opening a confirm dialog.
        assertFalse(popup.isShowing());
        assertNull(ShadowDialog.getLatestDialog());

        longPressAndPick(0);
        // Delete followed by Cancel must leave the stored reminders and the list unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        Tasks.drain();
        assertEquals(5, remindersInDatabase());
        assertEquals("1 Reminders", text(f.section(0), R.id.txthowmuch));
        assertEquals("News One", text(item(f.section(0), 0), R.id.txt_channel_name));
    }

    @Test
    public void theAlarmBroadcastPostsTheReminderNotification() throws Exception {
        // Sending the armed PendingIntent directly plays the alarm firing; idling lets the
        // receiver post its notification.
        f.arm(f.current).send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Reminder", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("A programme you set a reminder for is starting", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals(MyIntentService.CHANNEL_ID, posted.get(0).getChannelId());

        // An explicit broadcast with a "name" extra. Some posted notification must then carry that
        // name as its text. The total count is not asserted here.
        context.sendBroadcast(new Intent(context, MyIntentService.class).putExtra("name", "News One"));
        shadowOf(Looper.getMainLooper()).idle();
        boolean named = false;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            named |= "News One".equals(shadowOf(n).getContentText().toString());
        }
        assertTrue(named);
    }
}
