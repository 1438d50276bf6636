/*
 * Shows a full-screen dialog where the user picks a channel issue from a popup list, then posts
 * the channel, connection and issue as a form to the remote-config report URL. OK checks that the
 * placeholder text has been replaced before anything is sent. CloudSyncTask runs the request, and
 * its main-thread callbacks show the outcome as a toast.
 */
package io.nn.lpop;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ChannelModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.skull.island.player.R;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** "Report a problem with this channel": the user picks an issue and the report is posted to the channel report URL. */
public class ChannelReportDialog {
    /**
     * Shown first and also the first entry of ISSUES. Picking it from the popup therefore counts
     * as no choice when OK compares against it.
     */
    private static final String SELECT_ISSUE = "-- Select Issue --";
    // The texts ClassicChannelAdapter.showReportPopup writes onto the anchor.
    private static final List<String> ISSUES = Arrays.asList(SELECT_ISSUE, "Channel is buffering and/or freezing",
            "Wrong program is playing", "Channel is not loading", "Audio sync is off",
            "Channel takes a very long time to load", "Channel is skipping");

    /** When true, the recording dialog shows the save path as a fixed label. */
    public static boolean isRecordingAllowed() {
        // Always false here, so the recording dialog never shows the save path as a fixed label.
        return false;
    }

    /** channel is a live or 24/7 channel; conn may be null. */
    public void show(BaseModel channel, ConnectionInfoModel conn, Context context) {
        // Precondition: channel must be a ChannelModel, or this cast throws ClassCastException.
        ChannelModel model = (ChannelModel) channel;
        Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_channel_report);
        TextView issueText = dialog.findViewById(R.id.txt_report_issue);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        issueText.setText(SELECT_ISSUE);
        // The popup writes the chosen text back onto issueText, and that text is what OK later
        // reads and sends.
        issueText.setOnClickListener(v -> ClassicChannelAdapter.showReportPopup(v, ISSUES, context));
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnOk.setOnClickListener(v -> {
            String issue = issueText.getText().toString();
            if (issue.equals(SELECT_ISSUE)) {
                Toast.makeText(context, "Please select an issue", Toast.LENGTH_SHORT).show();
                return;
            }
            send(context, model, conn, issue);
            // Dismissed as soon as the task starts. The toasts use context rather than the dialog,
            // so they can still appear after it closes.
            dialog.dismiss();
        });
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    private void send(Context context, ChannelModel channel, ConnectionInfoModel conn, String issue) {
        // 11111 and the null extra are passed through; CloudSyncTask uses neither.
        new CloudSyncTask(context, 11111, MyApplication.getRemoteConfig().getChannel_report_url(), null, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                Toast.makeText(context, "Thank you, the channel was reported", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error, int code) {
                Toast.makeText(context, R.string.str_error_unknown, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String body) {
            }

            @Override
            public void onStream(InputStream in) {
            }

            @Override
            public ApiRequest buildRequest() {
                // Runs on the worker thread when the task starts. The addParam order is the field
                // order of the body, e.g. channel_name=...&stream_id=...&...&issue=.... A null
                // conn sends empty connection_type and connection_name values.
                return new ApiEndpoints.Builder().setMethod(ApiEndpoints.POST)
                        .addParam("channel_name", channel.getName())
                        .addParam("stream_id", channel.getStream_id())
                        .addParam("connection_type", conn == null ? "" : conn.getType())
                        .addParam("connection_name", conn == null ? "" : conn.getFriendly_name())
                        .addParam("issue", issue)
                        .build();
            }

            @Override
            public HashMap<String, String> getHeaders() {
                // No extra headers, so only the form Content-Type is set on the request.
                return null;
            }
        }).execute();
    }
}
