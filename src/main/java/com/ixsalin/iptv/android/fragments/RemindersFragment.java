/*
 * Loads the reminders of the connection named in the activity's intent and shows them grouped by
 * time in one list. onViewCreated first adds five section rows with view types 99 to 103, then
 * reads the reminders on a background thread. split sorts each reminder into one of five lists by
 * comparing its start and end with the current time and the next two local midnights. The section
 * rows and the five lists go together to RecordingMultiAdapter, with this fragment as its change
 * listener, so each onChanged builds a new adapter from the current lists.
 */
package com.ixsalin.iptv.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseFakeModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.RecordingMultiAdapter;

/** The connection's reminders in five sections: running now, today, tomorrow, future, ended. */
public class RemindersFragment extends Fragment implements RecordingMultiAdapter.OnChangeListener {
    public ConnectionInfoModel connectionInfo;
    public RecyclerView recyclerView;
    /**
     * One marker row per section, added in onViewCreated. The reminders themselves stay in the
     * five lists below.
     */
    public final ArrayList<BaseFakeModel> rows = new ArrayList<>();
    public final List<LiveChannelModelforsc> current = new ArrayList<>();
    public final List<LiveChannelModelforsc> today = new ArrayList<>();
    public final List<LiveChannelModelforsc> tomorrow = new ArrayList<>();
    public final List<LiveChannelModelforsc> future = new ArrayList<>();
    public final List<LiveChannelModelforsc> ended = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view is a bare RecyclerView; no layout is inflated.
        recyclerView = new RecyclerView(requireContext());
        // Full-width sections: the adapter's section views come without layout params.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The connection comes from the hosting activity's intent, not from fragment arguments.
        connectionInfo = requireActivity().getIntent().getParcelableExtra("connectionInfoModel");
        // Types 99 through 103 give five section rows in that order.
        for (int type = 99; type <= 103; type++) rows.add(new BaseFakeModel(type));
        // The background read uses the application context, which stays valid even if the fragment
        // is detached before the read ends.
        Context app = requireContext().getApplicationContext();
        new BackgroundTask<Void, List<LiveChannelModelforsc>>() {
            @Override
            public List<LiveChannelModelforsc> doInBackground(Void... voids) {
                return AppDatabase.getInstance(app).getReminders(connectionInfo.getUid());
            }

            @Override
            public void onPostExecute(List<LiveChannelModelforsc> reminders) {
                split(reminders);
                // split runs either way, but the adapter is only set while attached, because
                // onChanged calls requireActivity, which throws when the fragment is not attached.
                if (isAdded()) onChanged();
            }
        }.execute();
    }

    private void split(List<LiveChannelModelforsc> reminders) {
        // tomorrowStart is the next local midnight and dayAfterStart the one after it. For
        // example, at 15:00 a reminder from 14:00 to 16:00 is current, one starting at 20:00 is
        // today, and one starting at 09:00 the next day is tomorrow.
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Adding one calendar date to today's midnight keeps the boundary on local midnight even
        // on a daylight-saving day, which adding 24 hours of milliseconds would not.
        day.add(Calendar.DATE, 1);
        long tomorrowStart = day.getTimeInMillis();
        day.add(Calendar.DATE, 1);
        long dayAfterStart = day.getTimeInMillis();
        for (LiveChannelModelforsc reminder : reminders) {
            // The order of tests matters. Ended is checked first, so a reminder whose end has
            // passed lands there even if it started today. An end equal to now counts as ended,
            // and a start equal to now counts as current.
            if (reminder.getEnd_time() <= now) ended.add(reminder);
            else if (reminder.getStart_time() <= now) current.add(reminder);
            else if (reminder.getStart_time() < tomorrowStart) today.add(reminder);
            else if (reminder.getStart_time() < dayAfterStart) tomorrow.add(reminder);
            else future.add(reminder);
        }
    }

    /** A new adapter, because the section views (and their counts) are only built when created. */
    @Override
    public void onChanged() {
        // The lists are passed as ended, future, today, tomorrow, current, which is not the order
        // of the sections.
        recyclerView.setAdapter(new RecordingMultiAdapter(connectionInfo, rows, ended, future, today, tomorrow, current, requireActivity(), this));
    }
}
