/*
 * Shows one live channel full screen. newInstance keeps the list position in the arguments;
 * onViewCreated takes that entry from the host LiveTVActivity's channels, shows its name, asks the
 * activity to play it and sets up a horizontal strip of channel cards. The strip's adapter is
 * created only after the menu container has been measured, then scrolls to and focuses the playing
 * card. onDestroyView dismisses the adapter's popup. The host must be a LiveTVActivity whose
 * channels list holds the position.
 */
package com.ixsalin.iptv.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.skull.island.player.R;

import io.nn.lpop.ClassicChannelAdapter3;

/** Full-screen page of a live channel: plays it, and shows the channel cards in fl_menulayout. */
public class LiveFullScreenFragment extends Fragment {
    /**
     * Null until the posted setup runs, which is why onDestroyView checks it.
     */
    public ClassicChannelAdapter3 stripAdapter;

    public static LiveFullScreenFragment newInstance(int position) {
        LiveFullScreenFragment fragment = new LiveFullScreenFragment();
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
        // The cast fails with any other host activity, and position must be a valid index into its
        // channels list.
        LiveTVActivity activity = (LiveTVActivity) requireActivity();
        int position = requireArguments().getInt("position");
        BaseModel chosen = activity.channels.get(position);
        LiveChannelModel channel = LiveTVActivity.channelOf(chosen);
        ((TextView) view.findViewById(R.id.txt_channel_name)).setText(channel.getName());
        activity.play(channel, null);
        View menuLayout = view.findViewById(R.id.fl_menulayout);
        RecyclerView strip = view.findViewById(R.id.recycler_strip);
        strip.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The cards take their width from the measured container.
        menuLayout.post(() -> {
            stripAdapter = new ClassicChannelAdapter3(activity, activity.channels, chosen, true, activity, activity.connectionInfo, menuLayout);
            strip.setAdapter(stripAdapter);
            // Scrolling first gets the card for position laid out, which focusWhenLaidOut needs in
            // order to find its view.
            strip.scrollToPosition(position);
            focusWhenLaidOut(strip, position);
        });
    }

    /** D-pad focus starts on the playing channel once the list has laid it out (also the 24/7 page's list). */
    public static void focusWhenLaidOut(RecyclerView list, int position) {
        // OneShotPreDrawListener runs the action once before the next draw and then removes
        // itself. If the card is still not laid out by then, findViewByPosition returns null and
        // focus stays where it was.
        OneShotPreDrawListener.add(list, () -> {
            View card = list.getLayoutManager().findViewByPosition(position);
            if (card != null) card.requestFocus();
        });
    }

    @Override
    public void onDestroyView() {
        // Runs before the view goes, so a popup the adapter opened does not outlive it.
        if (stripAdapter != null) stripAdapter.dismissPopup();
        super.onDestroyView();
    }
}
