/*
 * Test helpers that act as a user would. They launch an activity with a connection and an optional
 * media type, lay out RecyclerViews so their rows exist, and read or click entries of a long-press
 * popup by label. After launching or choosing, Tasks.drain runs the background work that was
 * started.
 */
package com.ixsalin.iptv.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.skull.island.player.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starting screens and using their lists and long-press menus, as a user would. */
public final class Screens {
    private Screens() {
    }

    public static <T extends Activity> T open(Class<T> screen, ConnectionInfoModel connection, String mediaType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("connectionInfoModel", connection);
        // The media type extra is added only when one is given.
        if (mediaType != null) intent.putExtra("media_type", mediaType);
        // setup() drives the activity through creation to a resumed, visible state. drain() then
        // lets its loading tasks finish before the caller asserts.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Tasks.drain();
        return activity;
    }

    /** Lays a list out at a screen's size so its rows exist. */
    public static RecyclerView laidOut(RecyclerView list) {
        // Pending main-looper work such as adapter updates runs first. Only a list that still has
        // no children is measured and laid out at an exact 1280 by 2000 pixels.
        shadowOf(Looper.getMainLooper()).idle();
        if (list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1280, 2000);
        }
        return list;
    }

    /** The labels of a long-press menu. */
    public static List<String> labels(PopupWindow popup) {
        // Only laid-out children are read, so menu entries beyond the 2000-pixel height would be
        // missing.
        RecyclerView list = laidOut(popup.getContentView().findViewById(R.id.recycler_popup));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_popup_item)).getText().toString());
        }
        return labels;
    }

    /** Chooses one entry of a long-press menu. */
    public static void choose(PopupWindow popup, String label) {
        // The label index matches the child index because labels are collected in child order.
        int index = labels(popup).indexOf(label);
        if (index < 0) throw new AssertionError(label + " not in " + labels(popup));
        ((RecyclerView) popup.getContentView().findViewById(R.id.recycler_popup)).getChildAt(index).performClick();
        // Lets the work started by the chosen entry finish.
        Tasks.drain();
    }
}
