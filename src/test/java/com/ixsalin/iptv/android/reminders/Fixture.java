/*
 * Builds the reminder screen fixture. It inserts one live channel and five reminders for
 * connection 1, timed against the current clock and the next midnight so that each falls in a
 * different section, plus one reminder under another connection. open() goes through the
 * dashboard's Reminders entry to the recording screen and drains loading. section() and item()
 * then reach cards inside the nested recyclers. arm() schedules an alarm a test can check after a
 * reminder is removed.
 */
package com.ixsalin.iptv.android.reminders;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.Rows;
import com.ixsalin.iptv.android.Tasks;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.RecordingActivity;
import com.ixsalin.iptv.android.fragments.RemindersFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.services.MyIntentService;
import com.skull.island.player.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** A connection with one live channel and one reminder in each of the five sections. */
final class Fixture {
    final Application context = RuntimeEnvironment.getApplication();
    final ConnectionInfoModel conn = new ConnectionInfoModel();
    /**
     * Read once, so every reminder time and later check is relative to the same instant.
     */
    final long now = System.currentTimeMillis();
    /**
     * Row ids of the running and today reminders, as returned by the insert.
     */
    final long current, today;
    RecordingActivity activity;

    Fixture() {
        conn.uid = 1;
        conn.friendly_name = "Home";
        conn.domain_url = "http://127.0.0.1:1";
        conn.username = "user";
        conn.password = "pass";
        Rows.insert("channels", "connection_id", 1, "name", "News One", "stream_id", "11", "kind", "live");
        Calendar midnight = Calendar.getInstance();
        // The lenient Calendar rolls hour 24 over to 00:00 of the next day, so tomorrow is the
        // start of the next day.
        midnight.set(Calendar.HOUR_OF_DAY, 24);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long tomorrow = midnight.getTimeInMillis();
        // Started 10 minutes ago and ends in 50 minutes.
        current = reminder("News One", "11", now - 600_000, now + 3_000_000);
        // Starts halfway between now and midnight and ends 1 ms after midnight. At 22:00, for
        // example, it starts at 23:00.
        today = reminder("Sports", "12", now + (tomorrow - now) / 2, tomorrow + 1);
        // Tomorrow from 12:00 to 13:00.
        reminder("Movies", "13", tomorrow + 43_200_000, tomorrow + 46_800_000);
        // Three days ahead, one hour long.
        reminder("Kids", "14", now + 259_200_000, now + 262_800_000);
        // Ran from two hours ago to one hour ago, so it has ended.
        reminder("Docs", "15", now - 7_200_000, now - 3_600_000);
        // Same stream and times as the running reminder but under connection 2. Only filtering by
        // connection keeps it out of this screen.
        row(2, "Elsewhere", "11", now - 600_000, now + 3_000_000);
    }

    static long reminder(String name, String streamId, long start, long end) {
        return row(1, name, streamId, start, end);
    }

    static long row(long connectionId, String name, String streamId, long start, long end) {
        // Returns the new row's id.
        return Rows.insert("reminders", "connection_id", connectionId, "name", name, "stream_id", streamId,
                "programme_title", name + " show", "start_time", start, "end_time", end);
    }

    /** The dashboard's "Reminders" entry, then the screen it opens, loaded. */
    RecordingActivity open() {
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class,
                new Intent(context, DashBoardActivity.class).putExtra("connectionInfoModel", conn)).setup().get();
        dashboard.findViewById(R.id.btn_reminders).performClick();
        activity = Robolectric.buildActivity(RecordingActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        Tasks.drain();
        return activity;
    }

    /** Section row 0..4 (running now, today, tomorrow, future, ended), scrolled into view. */
    View section(int position) {
        // The fragment keeps its recycler in a field, which is reached directly.
        RecyclerView list = ((RemindersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).recyclerView;
        list.scrollToPosition(position);
        // Running the main looper lets the scroll lay out the row. Without it the holder for an
        // off-screen position would be null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View item(View section, int position) {
        // Reads only laid-out children of the section's inner list.
        return ((RecyclerView) section.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    /** The reminder alarm as RecordingMultiAdapter cancels it. */
    PendingIntent arm(long uid) {
        // The request code is the uid cast to int, and the intent targets MyIntentService. A
        // PendingIntent with an equal intent and request code matches this one, which lets a test
        // see whether the alarm is gone.
        PendingIntent alarm = PendingIntent.getBroadcast(context, (int) uid, new Intent(context, MyIntentService.class), PendingIntent.FLAG_MUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60_000, alarm);
        return alarm;
    }
}
