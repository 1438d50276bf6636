/*
 * Abstract Robolectric base for dialog tests. Before each test it starts a DashBoardActivity with
 * a fixed in-memory connection to host the dialogs. Subclasses get helpers that find the topmost
 * showing dialog, read and set its views by id, click and then run the main looper, and reach the
 * app's preferences. Calls implements the DialogCallbacks listeners and records each callback as a
 * string, so a test compares take() with an expected list.
 */
package com.ixsalin.iptv.android.dialogs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.DialogCallbacks;

/** Dialogs are opened from a running DashBoardActivity; the helpers read the dialog on top. */
@RunWith(RobolectricTestRunner.class)
public abstract class DialogTest {
    protected ConnectionInfoModel conn;
    protected DashBoardActivity host;

    @Before
    public void startHost() {
        // The connection is only built in memory with uid 1; no connections row is written.
        conn = new ConnectionInfoModel();
        conn.uid = 1;
        conn.friendly_name = "Home";
        conn.domain_url = "http://127.0.0.1:8080";
        conn.username = "u";
        conn.password = "p";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashBoardActivity.class).putExtra("connectionInfoModel", conn);
        host = Robolectric.buildActivity(DashBoardActivity.class, intent).setup().get();
    }

    /** The last dialog still showing (a closed picker gives way to the dialog under it). */
    protected static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs from newest to oldest, so the most recently shown dialog that is still
        // open wins. If none is showing, the latest dialog is returned so a dismissed one can
        // still be inspected.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong view type fails with ClassCastException where the
        // caller uses it. An id not found gives null.
        return (T) dialog().findViewById(id);
    }

    protected static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sets the whole text in one step instead of sending key events.
     */
    protected static void type(int id, String value) {
        ((TextView) view(id)).setText(value);
    }

    protected static void click(int id) {
        view(id).performClick();
        // Runs the work posted by the click, such as dismissals, before the test asserts.
        idle();
    }

    protected static void idle() {
        // Advances the paused main looper by 100 ms, running tasks due within that time; tasks
        // delayed longer stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static SharedPreferences prefs() {
        return MyApplication.getInstance().getPrefManager().prefs;
    }

    /** Records each callback a dialog makes, as "name" or "name:value". */
    protected static class Calls implements DialogCallbacks.YesNoListener, DialogCallbacks.EpgUrlListener,
            DialogCallbacks.InstructionListener, DialogCallbacks.VersionUpdateListener, DialogCallbacks.ParentalDialogCallback,
            DialogCallbacks.SortByListener, DialogCallbacks.SmartTvCodeListener, DialogCallbacks.ProgressListener,
            DialogCallbacks.UpdateByListener, DialogCallbacks.StorageListener, DialogCallbacks.DeleteListener,
            DialogCallbacks.NoInternetListener, DialogCallbacks.AskPermissionListener, DialogCallbacks.ExitMultiscreenListener,
            DialogCallbacks.DeclinePermissionListener, DialogCallbacks.AutoBootListener, DialogCallbacks.DeviceTypeListener,
            DialogCallbacks.ConfirmListener, DialogCallbacks.FlowSelectListener {
        public final List<String> got = new ArrayList<>();
        public ProgressBar bar;
        public TextView percent;

        /**
         * Returns a copy and clears the record, so each take() gives only the callbacks made since
         * the previous one.
         */
        public List<String> take() {
            List<String> out = new ArrayList<>(got);
            got.clear();
            return out;
        }

        public void onYes(Dialog d) { got.add("yes"); }
        public void onNo(Dialog d) { got.add("no"); }
        public void onConfirm(Dialog d, String url) { got.add("url:" + url); }
        public void onCancel(Dialog d) { got.add("cancel"); }
        /**
         * Both this and onConfirm(Dialog) record "confirm", so a test cannot tell those two
         * callbacks apart. The URL variant records "url:" plus the URL.
         */
        public void onConfirm() { got.add("confirm"); }
        public void onRemindLater(Dialog d) { got.add("remind"); }
        public void onUpdate(Dialog d) { got.add("update"); }
        public void onConfirm(Dialog d) { got.add("confirm"); }
        public void onSort(Dialog d, int code) { got.add("sort:" + code); }
        public void onSubmit(Dialog d, String code) { got.add("code:" + code); }
        public void onClose(Dialog d) { got.add("close"); }
        /**
         * Keeps the bar and percent text so the test can check progress later, and records whether
         * the dialog was already showing when the callback came.
         */
        public void onProgressReady(Dialog d, ProgressBar b, TextView t) { bar = b; percent = t; got.add("ready:" + d.isShowing()); }
        public void onSelect(Dialog d, int method) { got.add("by:" + method); }
        public void onStorageSelected(String path) { got.add("path:" + path); }
        public void onDelete(Dialog d) { got.add("delete"); }
        public void onOk(Dialog d) { got.add("ok"); }
        public void onAllow(Dialog d) { got.add("allow"); }
        public void onDeny(Dialog d) { got.add("deny"); }
        public void onExit() { got.add("exit"); }
        public void onChangeLayout() { got.add("layout"); }
        public void onSelected(Dialog d) { got.add("selected"); }
        public void onFlowSelected(int type) { got.add("flow:" + type); }
    }
}
