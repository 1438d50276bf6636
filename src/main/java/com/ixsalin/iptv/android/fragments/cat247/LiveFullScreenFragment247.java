/*
 * Shows one 24/7 channel full screen. The position argument picks the channel from the hosting
 * LiveTVActivity247's list, its name is shown, and the activity is asked to play it. Below that, a
 * list of all channels is built with the activity as its listener and the chosen row passed in.
 * The list is scrolled to that row and focused once laid out, and the adapter's popup is dismissed
 * when the view is destroyed.
 */
package com.ixsalin.iptv.android.fragments.cat247;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.activities.LiveTVActivity247;
import com.ixsalin.iptv.android.fragments.LiveFullScreenFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.skull.island.player.R;

import io.nn.lpop.ClassicChannelAdapter;

/** Full-screen page of a 24/7 channel: plays it, and lists the channels with their programme titles. */
public class LiveFullScreenFragment247 extends Fragment {
    public ClassicChannelAdapter listAdapter;

    /**
     * position indexes activity.channels and must be valid when the view is created, or get
     * throws.
     */
    public static LiveFullScreenFragment247 newInstance(int position) {
        LiveFullScreenFragment247 fragment = new LiveFullScreenFragment247();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_fullscreen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        LiveTVActivity247 activity = (LiveTVActivity247) requireActivity();
        int position = requireArguments().getInt("position");
        BaseModel chosen = activity.channels.get(position);
        // channelOf maps the list row to its channel model; the row itself is kept as chosen for
        // the adapter.
        LiveChannelModel247 channel = LiveTVActivity247.channelOf(chosen);
        ((TextView) view.findViewById(R.id.txt_channel_name)).setText(channel.getName());
        // A null second argument is passed for the player.
        activity.play(channel, null);
        RecyclerView list = view.findViewById(R.id.recycler_strip);
        list.setLayoutManager(new LinearLayoutManager(activity));
        listAdapter = new ClassicChannelAdapter(activity, activity.channels, chosen, true, activity, activity.connectionInfo);
        list.setAdapter(listAdapter);
        // Scrolling first brings the row into view, so it exists to be focused once layout
        // completes.
        list.scrollToPosition(position);
        LiveFullScreenFragment.focusWhenLaidOut(list, position);
    }

    @Override
    public void onDestroyView() {
        // listAdapter is null only if onViewCreated never reached the point of creating it.
        if (listAdapter != null) listAdapter.dismissPopup();
        super.onDestroyView();
    }
}
