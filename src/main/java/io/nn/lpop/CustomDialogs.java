/*
 * Builds and shows the app's full-screen modal dialogs. These cover starting and scheduling
 * recordings, passcode and parental checks, sort and install-method choices, storage folder
 * picking, exit, restart and permission prompts, a loading spinner and a multi-screen layout
 * picker. Each show method inflates a layout into a themed Dialog, wires click and focus listeners
 * that pass the user's choice to a DialogCallbacks listener, stretches the window to the parent's
 * size and shows it. Static state links some calls: the recording dialogs store the context that
 * deleteRecordingSchedule later uses, the storage picker keeps its adapter in a static field, the
 * loading dialog is one shared instance, and the sort dialog reads and writes
 * CastManager.sortType. Several methods cast their Context to Activity, so callers must pass an
 * Activity there.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.CategoryListActivity;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.activities.LiveTVActivity247;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity;
import com.ixsalin.iptv.android.activities.SplashActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.DashboardTwelveFragment;
import com.ixsalin.iptv.android.fragments.LiveEPGFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.ixsalin.iptv.android.models.RecordingScheduleModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.receivers.OTGReceiver;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.ixsalin.iptv.android.views.FlowLayout;
import com.skull.island.player.R;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.annotation.Nullable;

public class CustomDialogs {

    /**
     * Log tag used by the Log.e calls in this class.
     */
    public static final String TAG = "CustomDialogs";
    /**
     * Pattern shared by formatDate and isTimeOverlapping. It has minute precision, so seconds and
     * milliseconds are dropped whenever a time passes through it. The field is not final, so
     * changing it changes both methods at once.
     */
    public static String DATE_FORMAT = "dd-MM-yyyy HH:mm";
    /**
     * Built once when the class initialises, by appending a suffix to the package name returned by
     * MyApplication.getContext(). That context must already exist the first time any member of
     * this class is touched.
     */
    public static final String USB_PERMISSION_ACTION = MyApplication.getContext().getPackageName() + ".otgusb.USB_PERMISSION";
    public static UsbManager usbManager;
    public static PendingIntent pendingIntent;
    public static boolean dialogShowing = false;
    public static OTGReceiver otgReceiver;

    /**
     * Last context passed to showStartRecordingDialog or showStartRecording247Dialog. It stays
     * null until one of them has run, and is read back through getContext.
     */
    public static Context context;
    /**
     * Single loading dialog shared by showLoadingDialog and dismissLoadingDialog. Each show call
     * overwrites it.
     */
    public static Dialog loadingDialog;
    /**
     * Adapter of the storage picker that is currently open. It is static so the folder click
     * listener can reach it through getStorageAdapter after the picker method has returned.
     */
    public static StorageFolderAdapter storageAdapter = null;

    public static ArrayList<RecordingScheduleModel> recordingSchedules;

    /**
     * View that most recently gained focus through setupFocusAnimation. It is shared by every view
     * that listener is installed on.
     */
    public static View focusedView;
    /**
     * Scale applied when a view gains focus. A factor of 1.01 turns a 200-pixel-wide tile into one
     * about 202 pixels wide, so the enlargement is slight.
     */
    public static final float FOCUS_SCALE = 1.01f;
    public static final float NORMAL_SCALE = 1.0f;

    /**
     * Deletes one stored recording schedule by id on a BackgroundTask, keeping the database call
     * off the UI thread; nothing is reported back. The database is opened with getContext(), so
     * one of the recording dialogs must have been shown first, or a null context is passed to
     * AppDatabase.getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    public static void deleteRecordingSchedule(final long recordingId) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(CustomDialogs.getContext()).deleteRecordingScheduleById(recordingId);
                return null;
            }
        }.execute();
    }

    /**
     * Asks whether to resume or start over. The context must be an Activity, because backing out
     * of this dialog also finishes that Activity.
     */
    public static void showResumeDialog(final Context context, String header, String ins, final DialogCallbacks.YesNoListener yesNoListener) {
        // Anonymous subclass whose back key first closes the dialog through super and then
        // finishes the host screen as well.
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                ((Activity) context).finish();
            }
        };
        // The layout supplies header, instruction, the two answer buttons and a remember row with
        // its label, all looked up by id below.
        dialog.setContentView(R.layout.dialog_resume_alert);
        TextView txtIns = dialog.findViewById(R.id.text_instruction);
        final TextView textHeader = dialog.findViewById(R.id.header_simple_recording);
        TextView btnOk = dialog.findViewById(R.id.btn_resume);
        TextView btnCancel = dialog.findViewById(R.id.btn_startover);
        LinearLayout sfLinear = dialog.findViewById(R.id.sf_linear);
        TextView dontShowAgain = dialog.findViewById(R.id.txt_remember);

        // Tapping the remember label flips the same selected state as tapping the row, so label
        // and row act as one checkbox whose state both answer buttons read.
        dontShowAgain.setOnClickListener(v -> {
            if (sfLinear.isSelected()) {
                sfLinear.setSelected(false);
            } else {
                sfLinear.setSelected(true);
            }
        });
        // Tapping the row itself goes through toggleSelected, which flips the state in the same
        // way as the label handler above.
        sfLinear.setOnClickListener(v -> toggleSelected(sfLinear, v));

        textHeader.setText(header);
        txtIns.setText(ins);

        // Start over: the listener runs first. Only if the remember row is selected are the
        // remember flag and the "startover" action stored. The dialog closes last.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesNoListener != null) {
                    yesNoListener.onNo(dialog);
                }
                if (sfLinear.isSelected()) {
                    MyApplication.getInstance().getPrefManager().setRememberChoice(true);
                    MyApplication.getInstance().getPrefManager().setResumeAction("startover");
                }

                dialog.dismiss();
            }
        });

        // Resume mirrors start over but stores "resume". An unselected row leaves both preferences
        // as they were.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yesNoListener != null) {
                    yesNoListener.onYes(dialog);
                }
                if (sfLinear.isSelected()) {
                    MyApplication.getInstance().getPrefManager().setRememberChoice(true);
                    MyApplication.getInstance().getPrefManager().setResumeAction("resume");
                }

                dialog.dismiss();
            }
        });

        // MATCH_PARENT on both axes makes the themed dialog cover the whole screen. Every dialog
        // in this class sizes its window this way before calling show.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Opens the recording dialog for a live channel in one of two modes. Immediate mode records
     * for a number of minutes and hands off to sendToRecordingPlugin; scheduled mode records
     * between two picked times and hands off to DateFormats.scheduleRecording. The method also
     * stores context in the static field that getContext returns.
     */
    public static void showStartRecordingDialog(final Context context, final LiveChannelModel channelModel, String name, final String downloadUrl, final ConnectionInfoModel connectionInfoModel) {
        CustomDialogs.context = context;
        // Each call builds a new Dialog; nothing here checks whether a recording dialog is already
        // open.
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_start_recording);
        TextView simpleHeader = dialog.findViewById(R.id.header_simple_recording);
        TextView scheduleHeader = dialog.findViewById(R.id.header_schedule_recording);
        final EditText editText = dialog.findViewById(R.id.et_name);
        final EditText etMinutes = dialog.findViewById(R.id.et_duration);
        TextView recordingSaveLabel = dialog.findViewById(R.id.textRecordingSaveLabel);
        recordingSaveLabel.setVisibility(View.GONE);
        final TextView etStartTime = dialog.findViewById(R.id.et_start_time);
        final TextView etEndTime = dialog.findViewById(R.id.et_end_time);
        LinearLayout startEndTime = dialog.findViewById(R.id.ll_schedule_recording_field);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView changeDir = dialog.findViewById(R.id.btn_change_directory);
        final TextView textDir = dialog.findViewById(R.id.text_recording_path);
        // One-element array so the anonymous listeners can change the mode flag. False means
        // immediate mode and true means scheduled mode.
        final boolean[] is_schedule = {false};
        // The dialog starts in immediate mode: the simple tab has focus and is selected, the
        // start/end row is hidden and the minutes field is shown.
        simpleHeader.requestFocus();
        scheduleHeader.setSelected(false);
        simpleHeader.setSelected(true);
        startEndTime.setVisibility(View.GONE);
        etMinutes.setVisibility(View.VISIBLE);
        // When ChannelReportDialog.isRecordingAllowed() is true, the save label is shown, the path
        // text may wrap to two lines and the change-directory button is hidden, so the path cannot
        // be changed from this dialog.
        if (ChannelReportDialog.isRecordingAllowed()) {
            recordingSaveLabel.setVisibility(View.VISIBLE);
            textDir.setMaxLines(2);
            textDir.setBackground(null);
            changeDir.setVisibility(View.GONE);
        } else {
            recordingSaveLabel.setVisibility(View.GONE);
        }

        // Clicking a tab and focusing it run the same switch, so D-pad focus alone changes the
        // mode without a press. Each switch also rewires the next-focus-down ids so D-pad
        // navigation moves only through fields that are visible.
        simpleHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleHeader.setSelected(false);
                view.setSelected(true);
                startEndTime.setVisibility(View.GONE);
                etMinutes.setVisibility(View.VISIBLE);
                is_schedule[0] = false;
                editText.setNextFocusDownId(R.id.et_duration);
                etMinutes.setNextFocusDownId(R.id.btn_change_directory);
                changeDir.setNextFocusDownId(R.id.btn_ok);
            }
        });
        // Scheduled mode shows the start/end row, hides the minutes field and routes focus from
        // the name field to the start time, then right to the end time.
        scheduleHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleHeader.setSelected(false);
                view.setSelected(true);
                startEndTime.setVisibility(View.VISIBLE);
                etMinutes.setVisibility(View.GONE);
                is_schedule[0] = true;
                editText.setNextFocusDownId(R.id.et_start_time);
                etStartTime.setNextFocusRightId(R.id.et_end_time);
            }
        });
        // Focus version of the simple-tab click handler. Focus loss is ignored, so leaving a tab
        // does not undo its selection.
        simpleHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    scheduleHeader.setSelected(false);
                    view.setSelected(true);
                    startEndTime.setVisibility(View.GONE);
                    etMinutes.setVisibility(View.VISIBLE);
                    is_schedule[0] = false;
                    editText.setNextFocusDownId(R.id.et_duration);
                    etMinutes.setNextFocusDownId(R.id.btn_change_directory);
                    changeDir.setNextFocusDownId(R.id.btn_ok);
                }
            }
        });
        // Focus version of the schedule-tab click handler, with the same effect as a click.
        scheduleHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    simpleHeader.setSelected(false);
                    view.setSelected(true);
                    startEndTime.setVisibility(View.VISIBLE);
                    etMinutes.setVisibility(View.GONE);
                    is_schedule[0] = true;
                    editText.setNextFocusDownId(R.id.et_start_time);
                    etStartTime.setNextFocusRightId(R.id.et_end_time);
                }
            }
        });
        // Runs once while the dialog is built and the flag is still false, so the initial D-pad
        // chain is name, minutes, change directory, OK.
        if (is_schedule[0]) {
            editText.setNextFocusDownId(R.id.et_start_time);
            etStartTime.setNextFocusRightId(R.id.et_end_time);
        } else {
            editText.setNextFocusDownId(R.id.et_duration);
            etMinutes.setNextFocusDownId(R.id.btn_change_directory);
            changeDir.setNextFocusDownId(R.id.btn_ok);
        }

        UtilMethods.logDebug("recording_dialog1212_name", String.valueOf(name));
        // Cleans the channel or programme name for use as a file name, then removes any ".mp4" so
        // the user edits only the base name. The extension is added again when OK is pressed.
        String cleanName = DateFormats.cleanFileName(name);
        UtilMethods.logDebug("recording_dialog1212_name1111", String.valueOf(cleanName));
        editText.setText(cleanName.replace(".mp4", ""));
        // The record path preference is only displayed here. The directory picker and the submit
        // handlers read it again on their own.
        String storage_path = MyApplication.getInstance().getPrefManager().getRecordPath();
        UtilMethods.logDebug("recording_dialog1212_storage_path", String.valueOf(storage_path));

        textDir.setText(storage_path);

        // Both time fields open DateFormats.showTimePicker, which writes the chosen time into the
        // field. The submit handler later parses that text as dd-MM-yyyy HH:mm.
        etStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateFormats.showTimePicker(context, etStartTime);
            }
        });
        etEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateFormats.showTimePicker(context, etEndTime);
            }
        });
        changeDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DateFormats.showDirectoryPicker receives the path TextView so it can update it.
                // The submit handler reads the path from preferences, not from this view.
                DateFormats.showDirectoryPicker(context, textDir, null);

            }
        });
        // Cancel hides the soft keyboard before closing, so it does not stay on screen over the
        // host Activity.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.hideKeyboard(context, btnCancel);
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                // Each run of characters other than letters, digits, '&' and '.' becomes a single
                // underscore, so "News 24: Live" becomes "News_24_Live".
                String fileName = editText.getText().toString().replaceAll("[^a-zA-Z0-9&.]+", "_");

                // Only an empty field gives length 0. A field containing only spaces turns into
                // "_" and passes this check.
                if (fileName.length() == 0) {
                    editText.setError(context.getString(R.string.dialog_enter_name));
                    return;
                }
                // The scheduled checks run in this order and stop at the first failure, leaving
                // the dialog open with an error on that field: start empty, end empty, start
                // already in the past, end before start.
                if (is_schedule[0]) {
                    String startTime = etStartTime.getText().toString();
                    String endTime = etEndTime.getText().toString();
                    if (TextUtils.isEmpty(startTime)) {
                        etStartTime.setError(context.getString(R.string.dialog_enter_start_time));
                        return;
                    }
                    if (TextUtils.isEmpty(endTime)) {
                        etEndTime.setError(context.getString(R.string.dialog_enter_end_time));
                        return;
                    }
                    long startMilli = UtilMethods.parseDateToMillis(etStartTime.getText().toString(), "dd-MM-yyyy HH:mm");
                    // The start time is compared with the moment OK is pressed. A start time
                    // picked for the current minute can already be in the past by then.
                    if (startMilli < System.currentTimeMillis()) {
                        etStartTime.setError("Start time should be grater than current time.");
                        return;
                    }
                    long endMilli = UtilMethods.parseDateToMillis(etEndTime.getText().toString(), "dd-MM-yyyy HH:mm");
                    // The check uses strict less-than, so an end time equal to the start time is
                    // accepted.
                    if (endMilli < startMilli) {
                        etEndTime.setError("End time should be grater than start time.");
                        return;
                    }

                    // The model receives the channel's connection id and name, the file name with
                    // ".mp4", the start time, the end time after LiveEPGFragment.adjustEndTime,
                    // the stream URL, the record path, this app's package name and the pending
                    // status string.
                    RecordingScheduleModel model = new RecordingScheduleModel();
                    Format formatter = DateFormats.getTimeFormat(context);
                    Log.e(TAG, "onPostExecute: before time:" + formatter.format(model.getEndTime()));
                    Log.e(TAG, "onPostExecute: after time:" + formatter.format(LiveEPGFragment.adjustEndTime(model.getEndTime())));
                    model.setConnection_id(channelModel.getConnection_id());
                    model.setShowName(fileName + ".mp4");
                    model.setChannelName(channelModel.getName());
                    model.setStartTime(startMilli);
                    model.setEndTime(LiveEPGFragment.adjustEndTime(endMilli));
                    model.setUrl(downloadUrl);
                    model.setRecordpath(MyApplication.getInstance().getPrefManager().getRecordPath());
                    model.setPkgname(MyApplication.getContext().getPackageName());

                    model.setStatus(context.getString(R.string.recording_panding));
                    // The last argument is true when the record path does not start with "/". For
                    // example, "/storage/emulated/0/Rec" gives false, while a path stored in any
                    // other form gives true.
                    DateFormats.scheduleRecording(context, model, connectionInfoModel, !MyApplication.getInstance().getPrefManager().getRecordPath().startsWith("/"));
                    dialog.dismiss();
                } else {
                    // Immediate mode: an empty field counts as 0, and only exactly 0 is rejected
                    // with the duration error. Text that Integer.parseInt cannot read, such as
                    // "abc" or "99999999999", makes it throw NumberFormatException from this
                    // handler.
                    String min = etMinutes.getText().toString();

                    int duration;
                    if (min.equals("")) {
                        duration = 0;
                    } else {
                        duration = Integer.parseInt(min);
                    }

                    if (duration == 0) {
                        etMinutes.setError(context.getString(R.string.dialog_duration_error));
                        return;
                    }

                    // The same ".mp4" name and the number of minutes go to the recording plugin.
                    // The dialog closes whether or not a plugin activity was found.
                    sendToRecordingPlugin(context, fileName + ".mp4", downloadUrl, duration, connectionInfoModel, !MyApplication.getInstance().getPrefManager().getRecordPath().startsWith("/"));
                    dialog.dismiss();
                }
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Prompts for an EPG URL. Any non-empty text is accepted without a format check and passed to
     * onConfirm unchanged.
     */
    public static void showEpgUrlDialog(final Context context, final DialogCallbacks.EpgUrlListener epgUrlListener) {
        UtilMethods.logDebug("m3uepg123_", "showM3uEpgDialog");
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_epg);
        final EditText et_epg_url = dialog.findViewById(R.id.et_epg_url);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);

        // Asks for the soft keyboard on the URL field before the dialog is shown.
        UtilMethods.showKeyboard(context, et_epg_url);
        UtilMethods.logDebug("m3uepg123_", et_epg_url.getText().toString());
        // Cancel hides the keyboard and dismisses the dialog before telling the listener, so
        // onCancel receives a dialog that is already closed.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.hideKeyboard(context, et_epg_url);
                dialog.dismiss();
                if (epgUrlListener != null) {
                    epgUrlListener.onCancel(dialog);
                }

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String epg_url = et_epg_url.getText().toString();
                // Empty text keeps the dialog open with an error. Otherwise the keyboard is
                // hidden, the listener receives the text, and the dialog closes.
                if (epg_url.length() > 0) {
                    UtilMethods.hideKeyboard(context, et_epg_url);
                    if (epgUrlListener != null) {
                        epgUrlListener.onConfirm(dialog, epg_url);
                    }
                    dialog.dismiss();
                } else {
                    et_epg_url.setError(context.getString(R.string.str_enter_epg_url));
                }
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Shows instruction text with OK and Cancel buttons. Only OK reaches the listener.
     */
    public static void showInstructionDialog(Context context, String text, final DialogCallbacks.InstructionListener instructionListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_xstream_multi);
        // Not cancelable, so back presses and taps outside the dialog do nothing; one of the two
        // buttons must close it.
        dialog.setCancelable(false);
        TextView textView = dialog.findViewById(R.id.text_instruction);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        // OK takes the initial focus, so a D-pad user confirms with one press.
        btnOk.requestFocus();
        textView.setText(text);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (instructionListener != null) {
                    instructionListener.onConfirm();
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Shows a reward header and message with Watch and Cancel buttons. A null context shows
     * nothing.
     */
    public static void showRewardedVideoDialog(Context context, String reward_header, String text, final RewardedAdHelper rewardedVideoAd) {
        if (context != null) {
            final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
            dialog.setContentView(R.layout.dialog_watch_rewarded_video);
            TextView txtReward = dialog.findViewById(R.id.text_reward);
            TextView textHeader = dialog.findViewById(R.id.text_header);
            TextView btnOk = dialog.findViewById(R.id.btn_watch);
            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
            txtReward.setText(text);
            textHeader.setText(reward_header);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The Watch button only closes the dialog, the same as Cancel.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            dialog.show();
        }
    }

    /**
     * Version update prompt that takes its text from the remote config.
     */
    public static void showVersionUpdateDialog(Context context, final DialogCallbacks.VersionUpdateListener versionUpdateListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        // Not cancelable, so only the two buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_version);
        TextView textView = dialog.findViewById(R.id.text_msg);
        TextView btnSkip = dialog.findViewById(R.id.btn_remind_me);
        TextView btnOk = dialog.findViewById(R.id.btn_update);
        RemoteConfigModel remoteConfigModel = MyApplication.getRemoteConfig();
        // When the remote config is missing, the layout's own message stays and the remind-later
        // button stays visible.
        if (remoteConfigModel != null) {
            textView.setText(remoteConfigModel.getVersion_message());
        }
        // A forced update hides the remind-later button, leaving Update as the only way to close
        // the dialog.
        if (remoteConfigModel != null && remoteConfigModel.isVersion_force_update()) {
            btnSkip.setVisibility(View.GONE);
        } else {
            btnSkip.setVisibility(View.VISIBLE);
        }


        // Each button calls the listener before dismissing, so the listener sees the dialog while
        // it is still showing.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (versionUpdateListener != null) {
                    versionUpdateListener.onRemindLater(dialog);
                }
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (versionUpdateListener != null) {
                    versionUpdateListener.onUpdate(dialog);
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Casts context to Activity and shows the dialog only while that Activity is not
        // destroyed; calling show on a destroyed Activity's window throws.
        if (!((Activity) context).isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Settings passcode check against the remote config's app settings passcode. The dialog stays
     * open until the correct code is entered or Cancel is pressed.
     */
    public static void showPasscodeDialog(final Context context, final DialogCallbacks.ParentalDialogCallback parentalDialogCallback) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_setting_passcode);
        final EditText et_password = dialog.findViewById(R.id.et_password);

        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        // Focus starts on the password field, so typing can begin at once.
        et_password.requestFocus();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.hideKeyboard(context, btnCancel);
                if (parentalDialogCallback != null) {
                    parentalDialogCallback.onCancel(dialog);
                }
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passcode = et_password.getText().toString();
                // Empty input shows an error and keeps the dialog open.
                if (!TextUtils.isEmpty(passcode)) {
                    // The comparison is exact and case sensitive. MyApplication.getRemoteConfig()
                    // must be non-null by the time a non-empty code is submitted.
                    if (passcode.equals(MyApplication.getRemoteConfig().getApp_settings_passcode())) {
                        if (parentalDialogCallback != null) {
                            parentalDialogCallback.onConfirm(dialog);
                        }
                        dialog.dismiss();
                    } else {
                        // A wrong code shows an error, clears the field and returns focus to it,
                        // so the next attempt starts from an empty field.
                        et_password.setError(context.getString(R.string.str_error_incorrect_passcode));
                        et_password.setText("");
                        et_password.requestFocus();
                    }
                } else {
                    et_password.setError(context.getString(R.string.str_enter_passcode));

                }
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Same flow as showPasscodeDialog, but checked against the parental password stored in
     * preferences.
     */
    public static void showParentalControlDialog(final Context context, final DialogCallbacks.ParentalDialogCallback parentalDialogCallback) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_parental_control);
        final EditText et_password = dialog.findViewById(R.id.et_password);

        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        et_password.requestFocus();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.hideKeyboard(context, btnCancel);
                if (parentalDialogCallback != null) {
                    parentalDialogCallback.onCancel(dialog);
                }
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = et_password.getText().toString();
                if (!TextUtils.isEmpty(password)) {
                    // Exact, case-sensitive match against the stored parental password. A match
                    // calls onConfirm and then closes the dialog.
                    if (password.equals(MyApplication.getInstance().getPrefManager().getParentalPassword())) {
                        if (parentalDialogCallback != null) {
                            parentalDialogCallback.onConfirm(dialog);
                        }
                        dialog.dismiss();
                    } else {
                        et_password.setError(context.getString(R.string.str_error_incorrect_parental_password));
                        et_password.setText("");
                        et_password.requestFocus();
                    }
                } else {
                    // Unlike the passcode dialog, empty input here also moves focus back to the
                    // field.
                    et_password.setError(context.getString(R.string.str_enter_parental_password));
                    et_password.requestFocus();
                }
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    // True when neither the given start nor the given end falls strictly inside the start..end range
    public static boolean isTimeOverlapping(long timestart, long timeend, long giventimestart, long giventimeend) {
        // All four millisecond values are formatted and reparsed at minute precision in the
        // default time zone, then each is moved one day later. Moving all four by the same day
        // keeps their order, so only the minute truncation affects the result.
        try {

            SimpleDateFormat inputFormat = new SimpleDateFormat(DATE_FORMAT);
            Date endDate = inputFormat.parse(formatDate(timeend));
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDate);
            endCal.add(Calendar.DATE, 1);

            SimpleDateFormat inputFormat1 = new SimpleDateFormat(DATE_FORMAT);
            Date startDate = inputFormat1.parse(formatDate(timestart));
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate);
            startCal.add(Calendar.DATE, 1);


            SimpleDateFormat inputFormat2 = new SimpleDateFormat(DATE_FORMAT);
            Date startDate2 = inputFormat2.parse(formatDate(giventimestart));
            Calendar startCal1 = Calendar.getInstance();
            startCal1.setTime(startDate2);
            startCal1.add(Calendar.DATE, 1);

            SimpleDateFormat inputFormat3 = new SimpleDateFormat(DATE_FORMAT);
            Date endDate2 = inputFormat3.parse(formatDate(giventimeend));
            Calendar endCal1 = Calendar.getInstance();
            endCal1.setTime(endDate2);
            endCal1.add(Calendar.DATE, 1);

            Date start = startCal1.getTime();
            Date end = endCal1.getTime();
            // Both tests are strict, so boundaries do not count. With a range of 10:00 to 11:00, a
            // given period of 10:30 to 11:30 has its start inside the range and returns false. A
            // given period of 11:00 to 12:00 has its start equal to the range end and its end
            // after it, so it returns true.
            boolean isInRange = start.after(startCal.getTime()) && start.before(endCal.getTime());
            boolean isEndInRange = end.after(startCal.getTime()) && end.before(endCal.getTime());
            return !isEndInRange && !isInRange;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Formats epoch milliseconds with DATE_FORMAT in the device's default time zone. In a UTC
     * zone, 0 gives "01-01-1970 00:00".
     */
    public static String formatDate(long date) {
        final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Channel trouble menu with clear cache, restart app, report channel and cancel. Each button
     * delegates to one of the helper methods further down.
     */
    public static void showChannelReportDialog(final Context context, final DialogCallbacks.YesNoListener yesNoListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_channel_report_alert);
        TextView btn_clearcache = dialog.findViewById(R.id.btn_clearcache);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btn_restart_app = dialog.findViewById(R.id.btn_restart_app);
        TextView btn_report_channel = dialog.findViewById(R.id.btn_report_channel);
        btn_clearcache.setOnClickListener(v -> dismissAndClearCache(dialog, context, v));
        btn_restart_app.setOnClickListener(v -> restartApp(dialog, context, v));
        btnCancel.setOnClickListener(v -> handleCancelClick(context, btnCancel, yesNoListener, dialog, v));
        btn_report_channel.setOnClickListener(v -> notifyAndDismiss(yesNoListener, dialog, v));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The dialog is shown only while the host Activity is not destroyed, so context must be an
        // Activity.
        if (!((Activity) context).isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Sort chooser whose current selection and result are held in CastManager.sortType: 1 is
     * default, 2 is latest or recently added, 3 is A to Z, 4 is Z to A. The initial selection is
     * loaded from preferences by media type and by host screen before the rows are marked.
     */
    public static void showSortByDialog(Context context, final DialogCallbacks.SortByListener sortByListener, @Nullable String type) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_sort_by);
        LinearLayout ll_default = dialog.findViewById(R.id.ll_default);
        LinearLayout ll_az = dialog.findViewById(R.id.ll_az);
        LinearLayout ll_za = dialog.findViewById(R.id.ll_za);
        LinearLayout ll_latest = dialog.findViewById(R.id.ll_latest);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView txt_latest_recently_added = dialog.findViewById(R.id.txtlatestrecentlyadded);
        // Only MovieSeriesActivity makes the latest row visible and relabels it as recently added.
        if (context instanceof MovieSeriesActivity) {
            ll_latest.setVisibility(View.VISIBLE);
            txt_latest_recently_added.setText(context.getResources().getString(R.string.str_recently_added));
        }
        // First pass, by type alone: "movie" loads the VOD order and "series" loads the series
        // order. Any other type leaves sortType at whatever value it already held.
        if (type != null && !type.equals("")) {
            if (type.equals("movie")) {
                CastManager.sortType = MyApplication.getInstance().getPrefManager().getVodSortOrder();
            } else if (type.equals("series")) {
                CastManager.sortType = MyApplication.getInstance().getPrefManager().getSeriesSortOrder();
            }
        }
        UtilMethods.logDebug("currently_selecte before", String.valueOf(CastManager.sortType));
        // Second pass, by host screen, which overrides the first. On CategoryListActivity, "movie"
        // ends with the category movie sort even though the VOD order was loaded just before.
        if (context instanceof CategoryListActivity) {
            Log.e(TAG, "showSortingDialog: mContext isn of cat & mediatype = " + type);
            if ("movie".equals(type)) {
                CastManager.sortType = MyApplication.getInstance().getPrefManager().getCategoryMovieSort();
            } else if ("series".equals(type)) {
                CastManager.sortType = MyApplication.getInstance().getPrefManager().getCategorySeriesSort();
            } else if ("live".equals(type) || "epg".equals(type) || "catch_up".equals(type)) {
                CastManager.sortType = MyApplication.getInstance().getPrefManager().getCategoryLiveSort();
            } else if ("24_7".equals(type)) {
                CastManager.sortType = MyApplication.getInstance().getPrefManager().getCategory247Sort();
            }
        } else if (context instanceof LiveTVActivity) {
            Log.e(TAG, "showSortingDialog: mContext not isn of cat");
            if (type != null && (type.equals("live") || type.equals("epg") || type.equals("catch_up"))) {
                CastManager.sortType = MyApplication.getInstance().getPrefManager().getLiveSort();
            }
        } else if (context instanceof LiveTVActivity247) {
            Log.e(TAG, "showSortingDialog: mContext not isn of cat");
            if (type != null && (type.equals("24_7"))) {
                CastManager.sortType = MyApplication.getInstance().getPrefManager().getLive247Sort();
            }
        } else {
            Log.e(TAG, "showSortingDialog: mContext not isn of cat and LiveTVActivity");
        }
        UtilMethods.logDebug("currently_selecte after", String.valueOf(CastManager.sortType));
        // Marks the row that matches the loaded code. A value outside 1 to 4 leaves every row
        // unselected.
        if (CastManager.sortType == 3) {
            ll_az.setSelected(true);
        } else if (CastManager.sortType == 4) {
            ll_za.setSelected(true);
        } else if (CastManager.sortType == 1) {
            ll_default.setSelected(true);
        } else if (CastManager.sortType == 2) {
            ll_latest.setSelected(true);
        }
        // Records whether a row was tapped while this dialog was open; 0 means no tap.
        final int[] selected = {0};
        // Each row tap writes CastManager.sortType immediately, not only on OK. Cancel does not
        // restore the earlier value.
        ll_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_default.setSelected(true);
                ll_az.setSelected(false);
                ll_za.setSelected(false);
                ll_latest.setSelected(false);
                selected[0] = 1;
                CastManager.sortType = 1;
            }
        });
        ll_az.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_default.setSelected(false);
                ll_az.setSelected(true);
                ll_za.setSelected(false);
                ll_latest.setSelected(false);
                selected[0] = 3;
                CastManager.sortType = 3;
            }
        });
        ll_za.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_default.setSelected(false);
                ll_az.setSelected(false);
                ll_za.setSelected(true);
                ll_latest.setSelected(false);
                selected[0] = 4;
                CastManager.sortType = 4;
            }
        });
        ll_latest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_default.setSelected(false);
                ll_az.setSelected(false);
                ll_za.setSelected(false);
                ll_latest.setSelected(true);
                selected[0] = 2;
                CastManager.sortType = 2;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then calls onSort only if a row was tapped. Pressing OK without
                // a tap reports nothing, even though a row is shown as selected.
                dialog.dismiss();
                if (sortByListener != null) {
                    Log.e(TAG, "onClick: onSortData :" + selected[0]);
                    if (selected[0] != 0) {

                        sortByListener.onSort(dialog, selected[0]);
                    }

                }
            }
        });
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Flips the layout's selected state. showResumeDialog uses it as a checkbox.
     */
    public static void toggleSelected(LinearLayout linearLayout, View v) {
        if (linearLayout.isSelected()) {
            linearLayout.setSelected(false);
        } else {
            linearLayout.setSelected(true);
        }
    }

    /**
     * Code entry dialog. It is not cancelable, so only Submit or Close can end it; Close dismisses
     * first and then calls onClose.
     */
    public static void showSmartTvCodeDialog(final Context context, final DialogCallbacks.SmartTvCodeListener smartTvCodeListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_smarttvprocode);
        final EditText et_code = dialog.findViewById(R.id.et_code);
        TextView btnSubmit = dialog.findViewById(R.id.btn_submit);
        TextView btnCloseApp = dialog.findViewById(R.id.btn_close_app);

        btnCloseApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (smartTvCodeListener != null) {
                    smartTvCodeListener.onClose(dialog);
                }

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is uppercased with the default locale before the empty check and before
                // it reaches onSubmit, so "ab12" is submitted as "AB12".
                String code = et_code.getText().toString().toUpperCase();
                // An empty code leaves the dialog open with an error on the field.
                if (code.length() > 0) {

                    if (smartTvCodeListener != null) {
                        smartTvCodeListener.onSubmit(dialog, code);
                    }
                    dialog.dismiss();
                } else {
                    et_code.setError(context.getString(R.string.str_enter_code));
                }
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Non-cancelable progress dialog returned to the caller, who updates it and dismisses it when
     * the work ends.
     */
    public static Dialog showPercentageProgressDialog(Context context, final DialogCallbacks.ProgressListener progressListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_percentage_progress);
        ProgressBar percentage_progressBar = dialog.findViewById(R.id.percentage_progressBar);
        TextView text_progress_percentage = dialog.findViewById(R.id.text_progress_percentage);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        // The listener receives the bar and the percentage label before the dialog is shown, so it
        // can keep references and update them from its own work.
        if (progressListener != null) {
            progressListener.onProgressReady(dialog, percentage_progressBar, text_progress_percentage);
        }

        // Cancel notifies the listener before dismissing, so the listener can stop its work while
        // the dialog is still open.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressListener != null) {
                    progressListener.onCancel(dialog);
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
        return dialog;
    }



    /**
     * Lets the user pick one of two install methods: 1 for the ll_by_playstore row, 2 for the
     * ll_by_apk row. The title and button text are replaced with fixed English strings.
     */
    public static void showUpdateByDialog(final Context context, final DialogCallbacks.UpdateByListener updateByListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);

        dialog.setContentView(R.layout.dialog_update_by);
        final LinearLayout ll_by_playstore = dialog.findViewById(R.id.ll_by_playstore);
        final LinearLayout ll_by_apk = dialog.findViewById(R.id.ll_by_apk);
        TextView btnOk = dialog.findViewById(R.id.btn_update);
        TextView installBy = dialog.findViewById(R.id.txtupdatetitle);

        installBy.setText("Install By");
        btnOk.setText("Install Now");
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        // Stays -1 until a row is tapped. Tapping the other row switches both the highlight and
        // the stored value.
        final int[] selected = {-1};
        ll_by_playstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_by_playstore.setSelected(true);
                ll_by_apk.setSelected(false);
                selected[0] = 1;
            }
        });
        ll_by_apk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_by_playstore.setSelected(false);
                ll_by_apk.setSelected(true);
                selected[0] = 2;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (updateByListener != null) {
                    updateByListener.onCancel(dialog);
                }

            }
        });

        // A valid choice dismisses the dialog, then calls onSelect with 1 or 2. With -1, a toast
        // appears and the dialog stays open.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected[0] != -1) {
                    dialog.dismiss();
                    if (updateByListener != null) {
                        updateByListener.onSelect(dialog, selected[0]);
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.str_select_any_method), Toast.LENGTH_LONG).show();
                }
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Same choice flow as showUpdateByDialog, but the layout keeps its own title and button text.
     */
    public static void showUpdateByDialogAlt(final Context context, final DialogCallbacks.UpdateByListener updateByListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);

        dialog.setContentView(R.layout.dialog_update_by);
        final LinearLayout ll_by_playstore = dialog.findViewById(R.id.ll_by_playstore);
        final LinearLayout ll_by_apk = dialog.findViewById(R.id.ll_by_apk);
        TextView btnOk = dialog.findViewById(R.id.btn_update);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        final int[] selected = {-1};
        ll_by_playstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_by_playstore.setSelected(true);
                ll_by_apk.setSelected(false);
                selected[0] = 1;
            }
        });
        ll_by_apk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_by_playstore.setSelected(false);
                ll_by_apk.setSelected(true);
                selected[0] = 2;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (updateByListener != null) {
                    updateByListener.onCancel(dialog);
                }

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected[0] != -1) {
                    dialog.dismiss();
                    if (updateByListener != null) {
                        updateByListener.onSelect(dialog, selected[0]);
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.str_select_any_method), Toast.LENGTH_LONG).show();
                }
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Folder browser that starts at a "/storage" root list and returns the path shown on the
     * location line through onStorageSelected.
     */
    public static void showStoragePickerDialog(final Context context, String title, final DialogCallbacks.StorageListener storageListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_storage);
        final RecyclerView recycler_storage = dialog.findViewById(R.id.recycler_storage);
        final TextView text_title = dialog.findViewById(R.id.text_title);
        final TextView text_location = dialog.findViewById(R.id.text_current_folder);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        text_title.setText(title);
        text_location.setText("/storage");

        // One loader serves the whole dialog: getRootFolders for the root list and getFolders for
        // the contents of a chosen folder.
        final StorageFolderLoader folderLoader = new StorageFolderLoader(context);


        final ArrayList<StorageFolderLoader.FolderItem> models = folderLoader.getRootFolders();

        // OK starts hidden, so "/storage" itself can never be returned.
        btnOk.setVisibility(View.GONE);
        // Each new picker replaces the static adapter, so getStorageAdapter always returns the
        // most recently built one.
        storageAdapter = new StorageFolderAdapter(context, models, new StorageFolderAdapter.FolderClickListener() {
            @Override
            public void onFolderClick(StorageFolderAdapter.FolderViewHolder holder, final int position) {
                // The tapped item is read before models is cleared; read after the clear,
                // get(position) would throw on the empty list.
                StorageFolderLoader.FolderItem model = models.get(position);

                // Primary external storage: its subfolders are listed and OK becomes available.
                // The list is refilled in place with clear and addAll, and then the adapter is
                // notified.
                if (model.getPath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    Log.e(TAG, "onClick: if");
                    String folderPathwithoutlastbackslash = Environment.getExternalStorageDirectory().getAbsolutePath();
                    text_location.setText(folderPathwithoutlastbackslash);

                    models.clear();
                    ArrayList<StorageFolderLoader.FolderItem> modelList = folderLoader.getFolders(folderPathwithoutlastbackslash, false);
                    models.addAll(modelList);
                    if (getStorageAdapter() != null) {
                        getStorageAdapter().notifyDataSetChanged();
                    }
                    btnOk.setVisibility(View.VISIBLE);
                } else if (model.getPath().equals("root")) {
                    Log.e(TAG, "onClick: else if");
                    btnOk.setVisibility(View.GONE);
                    String path = "/storage";
                    text_location.setText(path);
                    models.clear();
                    ArrayList<StorageFolderLoader.FolderItem> modelList = folderLoader.getRootFolders();
                    models.addAll(modelList);

                    if (getStorageAdapter() != null) {
                        getStorageAdapter().notifyDataSetChanged();
                    }

                } else {
                    // Any other folder outside primary external storage needs a stored tree URI
                    // that DocumentFile.fromTreeUri turns into a non-null file. Without one, the
                    // SD permission dialog opens and the list stays as it was.
                    Log.e(TAG, "onClick: else ");
                    String externalUri = MyApplication.getInstance().getPrefManager().getExternalUrl();
                    UtilMethods.logDebug("per123_external_uri", String.valueOf(externalUri));
                    boolean is_permission_required = true;
                    if (externalUri != null) {
                        DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(externalUri));
                        UtilMethods.logDebug("per123_document", String.valueOf(documentFile));
                        if (documentFile != null) {
                            is_permission_required = false;
                        }
                    }
                    UtilMethods.logDebug("per123_", String.valueOf(is_permission_required));
                    UtilMethods.logDebug("per123_model.getFile_path()", String.valueOf(model.getPath()));
                    // contains is used rather than startsWith, so any path that includes the
                    // primary storage path anywhere in it skips the permission check.
                    if (!model.getPath().contains(Environment.getExternalStorageDirectory().getAbsolutePath()) && is_permission_required) {
                        UtilMethods.logDebug("per123_", "ifff");
                        showSdPermissionDialog(context, model.getPath());
                    } else {
                        // Moving into the folder makes its path the location text that OK will
                        // return.
                        btnOk.setVisibility(View.VISIBLE);
                        String folderPathwithoutlastbackslash = model.getPath();
                        text_location.setText(folderPathwithoutlastbackslash);
                        models.clear();
                        ArrayList<StorageFolderLoader.FolderItem> modelList = folderLoader.getFolders(folderPathwithoutlastbackslash, false);
                        models.addAll(modelList);

                        if (getStorageAdapter() != null) {
                            getStorageAdapter().notifyDataSetChanged();
                        }
                    }
                }

            }
        });
        recycler_storage.setLayoutManager(new LinearLayoutManager(context));
        recycler_storage.setAdapter(storageAdapter);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Returns the location text exactly as shown, as a String rather than a File or URI.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (storageListener != null) {
                    storageListener.onStorageSelected(text_location.getText().toString());
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Explains that writing to file_path needs SD card access. OK dismisses the dialog and calls
     * DateFormats.requestSdPermission, which requires context to be an Activity.
     */
    public static void showSdPermissionDialog(final Context context, String file_path) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_sd_permission);
        final TextView text_instruction = dialog.findViewById(R.id.text_instruction);

        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        // The string resource must contain one format placeholder, which is filled with the folder
        // path.
        text_instruction.setText(String.format(context.getString(R.string.dialog_ins_write_access_required_sd_card), file_path));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DateFormats.requestSdPermission((Activity) context);
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Adapter of the most recently built storage picker, or null if none has been built yet.
     */
    public static StorageFolderAdapter getStorageAdapter() {
        return storageAdapter;
    }

    /**
     * Context stored by the most recent recording dialog; null until one has been shown.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Delete confirmation that names the item. Only OK calls onDelete, and it does so before the
     * dialog closes.
     */
    public static void showDeleteDialog(final Context context, String name, final DialogCallbacks.DeleteListener deleteListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_delete_alert);
        TextView textView = dialog.findViewById(R.id.text_instruction);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        textView.setText(String.format(context.getString(R.string.are_you_sure_want_to_delete_s), name));


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteListener != null) {
                    deleteListener.onDelete(dialog);
                }

                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Shows a non-cancelable spinner with the given text, using the default dialog theme rather
     * than ThemeDialog. A second call replaces the static reference without closing the first
     * dialog, so show and dismiss calls should be paired.
     */
    public static void showLoadingDialog(Context context, String text) {
        loadingDialog = new Dialog(context);
        loadingDialog.setContentView(R.layout.dialog_loading);
        LottieAnimationView lottieAnimationView = loadingDialog.findViewById(R.id.lav_loading);
        // The Lottie animation loops without end and restarts from its first frame each time.
        lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        lottieAnimationView.setRepeatMode(LottieDrawable.RESTART);
        lottieAnimationView.playAnimation();
        TextView txt_load = loadingDialog.findViewById(R.id.txt_loading);
        txt_load.setText(text);
        loadingDialog.setCancelable(false);

        // Show the dialog
        loadingDialog.show();
    }

    /**
     * Closes the latest loading dialog. The reference is not cleared, so a second call calls
     * dismiss on the same dialog again.
     */
    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Recording warning placed in a window type that can appear above other screens. Both buttons
     * dismiss first and then notify the listener.
     */
    public static void showNoInternetRecordingDialog(final Context context, String text, final DialogCallbacks.NoInternetListener noInternetListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_recording_no_internet_);
        TextView textView = dialog.findViewById(R.id.text_instruction);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        textView.setText(text);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (noInternetListener != null) {
                    noInternetListener.onCancel(dialog);
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (noInternetListener != null) {
                    noInternetListener.onOk(dialog);
                }
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The three checks run in order and the last match wins. API 23 to 25 end with TYPE_TOAST;
        // API 26 and later set TYPE_TOAST and then overwrite it with TYPE_APPLICATION_OVERLAY;
        // below 23 the type is TYPE_SYSTEM_ALERT. The overlay and system-alert types require the
        // platform's draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        dialog.show();
    }


    /**
     * Starts an immediate recording in the separate plugin app whose package is
     * CastManager.PLUGIN_PACKAGE. When that package is not installed, SettingsFragmentActivity is
     * opened instead, with the request name, tag 12, the connection model and the label "Recording
     * Plugin" as extras.
     */
    public static void sendToRecordingPlugin(Context context, String fileName, String downloadUrl, int duration, ConnectionInfoModel connectionInfoModel, boolean isOtgSelected) {
        Log.e(TAG, "abc called : sendplugintorecordnow: ");
        if (RecordingHelper.isPackageInstalled(context, CastManager.PLUGIN_PACKAGE)) {
            List<Intent> intentList = new ArrayList<>();

            PackageManager pm = context.getPackageManager();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");


            // Lists every activity that accepts ACTION_SEND for any MIME type, then keeps only
            // those whose package name contains the plugin package string.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(sharingIntent, 0);
            for (int i = 0; i < resInfo.size(); i++) {
                Intent intent = new Intent();
                ResolveInfo info = resInfo.get(i);
                String packageName = info.activityInfo.packageName;
                Log.e("Package Name", packageName);
                if (packageName.contains(CastManager.PLUGIN_PACKAGE)) {
                    // Each kept activity gets an explicit intent carrying the file name, stream
                    // URL, minutes, this app's package, a direct-record flag of "true", the OTG
                    // flag from DashBoardActivity and the record path from preferences.
                    intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    intent.putExtra("recoding_file_name", fileName);
                    intent.putExtra("downloadUrl", downloadUrl);
                    intent.putExtra("minute", duration);
                    intent.putExtra("pkgname", context.getPackageName());
                    intent.putExtra("getdirectrecord", "true");
                    intent.putExtra("ispathotgselected", DashBoardActivity.isOtgPathSelected());
                    intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordPath());
                    intent.setPackage(packageName);

                    intentList.add(intent);
                }
            }
            // With no match, only a console message is printed and nothing starts, although the
            // recording dialog that called this still closes.
            if (intentList.isEmpty()) {
                System.out.println("Do not Have Intent");
            } else {
                // The first intent becomes the chooser target and is removed from the list, so the
                // rest go into EXTRA_INITIAL_INTENTS without repeating it. For example, two
                // matches give a chooser plus an array of one.
                Intent openInChooser = Intent.createChooser(intentList.remove(0), "Choose app to share");
                Parcelable[] parcelables = intentList.toArray(new Parcelable[0]);
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, parcelables);
                context.startActivity(openInChooser);
            }
        } else {
            Intent intent = new Intent(context, SettingsFragmentActivity.class);
            intent.putExtra("req_name", AppConstants.REQUEST_NAME);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            context.startActivity(intent);
        }
    }

    /**
     * Yes/no restart prompt that keeps the layout's own text. Each button calls the listener
     * before dismissing.
     */
    public static void showRestartDialog(final Context context, final DialogCallbacks.YesNoListener yesNoListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_restart);
        TextView text_exit = dialog.findViewById(R.id.text_exit);
        TextView btnOk = dialog.findViewById(R.id.btn_yes);
        TextView btnCancel = dialog.findViewById(R.id.btn_no);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesNoListener != null) {
                    yesNoListener.onNo(dialog);
                }

                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (yesNoListener != null) {
                    yesNoListener.onYes(dialog);
                }

                dialog.dismiss();

            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Same as showRestartDialog, with the message replaced by text.
     */
    public static void showRestartWithTextDialog(final Context context, final DialogCallbacks.YesNoListener yesNoListener, String text) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_restart);
        TextView text_exit = dialog.findViewById(R.id.text_exit);
        TextView btnOk = dialog.findViewById(R.id.btn_yes);
        TextView btnCancel = dialog.findViewById(R.id.btn_no);
        text_exit.setText(text);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesNoListener != null) {
                    yesNoListener.onNo(dialog);
                }

                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (yesNoListener != null) {
                    yesNoListener.onYes(dialog);
                }

                dialog.dismiss();

            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Permission prompt. Unlike the restart dialogs, it dismisses before calling onAllow or
     * onDeny.
     */
    public static void showAskPermissionDialog(final Context context, final DialogCallbacks.AskPermissionListener askPermissionListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_askpermission);
        TextView text_exit = dialog.findViewById(R.id.text_exit);
        TextView btnOk = dialog.findViewById(R.id.btn_yes);
        TextView btnCancel = dialog.findViewById(R.id.btn_no);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (askPermissionListener != null) {
                    askPermissionListener.onDeny(dialog);
                }

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (askPermissionListener != null) {
                    askPermissionListener.onAllow(dialog);
                }

            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Not cancelable: the user must choose Exit or Change layout. The choice is reported before
     * the dialog closes.
     */
    public static void showExitMultiscreenDialog(Context context, final DialogCallbacks.ExitMultiscreenListener exitMultiscreenListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit_multiscreen);
        TextView btnExit = dialog.findViewById(R.id.btn_exit);
        TextView btnChangeLayout = dialog.findViewById(R.id.btn_change_layout);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitMultiscreenListener != null) {
                    exitMultiscreenListener.onExit();
                }
                dialog.dismiss();
            }
        });

        btnChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitMultiscreenListener != null) {
                    exitMultiscreenListener.onChangeLayout();
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Non-cancelable follow-up after a declined permission. Both answers go to the listener before
     * the dialog is dismissed.
     */
    public static void showDeclinePermissionDialog(Context context, final DialogCallbacks.DeclinePermissionListener declinePermissionListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_decline_permission);
        TextView text_msg = dialog.findViewById(R.id.text_msg);
        TextView btnNo = dialog.findViewById(R.id.btn_no);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (declinePermissionListener != null) {
                    declinePermissionListener.onNo(dialog);
                }

                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (declinePermissionListener != null) {
                    declinePermissionListener.onYes(dialog);
                }

                dialog.dismiss();

            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Exit prompt whose No button becomes Change provider when a provider is stored. The provider
     * is read once here, so the button's meaning stays fixed while this dialog is open.
     */
    public static void showExitDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_exit);
        TextView text_exit = dialog.findViewById(R.id.text_exit);
        TextView btnOk = dialog.findViewById(R.id.btn_yes);
        TextView btnCancel = dialog.findViewById(R.id.btn_no);
        final String provider = MyApplication.getInstance().getPrefManager().getProvider();
        if (provider != null) {
            btnCancel.setText(context.getString(R.string.str_change_provider));
        }
        // Change provider clears the stored provider and starts SplashActivity. When no provider
        // is stored, the button only closes the dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (provider != null) {
                    MyApplication.getInstance().getPrefManager().setProvider(null);
                    Intent intent = new Intent(context, SplashActivity.class);

                    context.startActivity(intent);
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit-confirmed flag is written before finishAffinity, which finishes this
                // Activity and those below it in the same task.
                MyApplication.getInstance().getPrefManager().setExitConfirmed(true);
                dialog.dismiss();
                // Now exit the app
                ((Activity) context).finishAffinity();

            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Both buttons store the auto-boot choice, dismiss, and call the same onSelected, so the
     * listener must read the preference to learn which option was picked.
     */
    public static void showAutoBootDialog(final Context context, final DialogCallbacks.AutoBootListener autoBootListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_auto_boot);
        TextView text_exit = dialog.findViewById(R.id.text_exit);
        TextView btnOk = dialog.findViewById(R.id.btn_yes);
        TextView btnCancel = dialog.findViewById(R.id.btn_no);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApplication.getInstance().getPrefManager().setAutoBoot(false);
                dialog.dismiss();
                if (autoBootListener != null) {
                    autoBootListener.onSelected(dialog);
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().getPrefManager().setAutoBoot(true);
                dialog.dismiss();
                if (autoBootListener != null) {
                    autoBootListener.onSelected(dialog);
                }

            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Device layout choice that writes the TV-layout preference as soon as it opens, based on
     * DateFormats.isTvDevice, and again on each row tap. Cancel does not undo those writes, and OK
     * only notifies the listener.
     */
    public static void showDeviceTypeDialog(Context context, final DialogCallbacks.DeviceTypeListener deviceTypeListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);

        dialog.setContentView(R.layout.dialog_device_type);
        LinearLayout ll_mobile = dialog.findViewById(R.id.ll_mobile);
        final LinearLayout ll_tv = dialog.findViewById(R.id.ll_tv);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView text_ins = dialog.findViewById(R.id.text_ins);

        String selected_device;
        if (DateFormats.isTvDevice(context)) {
            MyApplication.getInstance().getPrefManager().setTvLayout(true);
            ll_mobile.setSelected(false);
            ll_tv.setSelected(true);

            selected_device = context.getString(R.string.setting_tv_layout);
        } else {
            // Only the non-TV path and the mobile row record a device-type source string; the TV
            // path and the TV row do not write one.
            MyApplication.getInstance().getPrefManager().setTvLayout(false);

            MyApplication.getInstance().getPrefManager().setDeviceTypeSource("showDeviceTypeDialog");

            ll_mobile.setSelected(true);
            ll_tv.setSelected(false);
            selected_device = context.getString(R.string.setting_mobile_layout);
        }
        // Formatted with Locale.US rather than the device locale; the chosen layout's name fills
        // the template.
        String ins = String.format(Locale.US, context.getString(R.string.str_device_type_dialog), selected_device);
        text_ins.setText(ins);

        ll_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().getPrefManager().setTvLayout(false);
                MyApplication.getInstance().getPrefManager().setDeviceTypeSource("showDeviceTypeDialog ll mob");

                ll_mobile.setSelected(true);
                ll_tv.setSelected(false);
            }
        });
        ll_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().getPrefManager().setTvLayout(true);

                ll_mobile.setSelected(false);
                ll_tv.setSelected(true);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceTypeListener != null) {
                    deviceTypeListener.onOk(dialog);
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Generic yes/no prompt that reuses the delete layout with custom text. Both answers call the
     * listener before the dialog closes.
     */
    public static void showConfirmDialog(final Context context, String ins, final DialogCallbacks.YesNoListener yesNoListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_delete_alert);
        TextView textView = dialog.findViewById(R.id.text_instruction);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        textView.setText(ins);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesNoListener != null) {
                    yesNoListener.onNo(dialog);
                }
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yesNoListener != null) {
                    yesNoListener.onYes(dialog);
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Shown only while the host Activity is not finishing, so context must be an Activity.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Clear-cache button of the channel report dialog: the dialog closes first, then
     * DashboardTwelveFragment.clearCache does the work.
     */
    public static void dismissAndClearCache(Dialog dialog, Context context, View v) {
        dialog.dismiss();
        DashboardTwelveFragment.clearCache(context);
    }

    /**
     * Restart button: SplashActivity is started first, then finishAffinity closes the current
     * Activity and those below it in its task.
     */
    public static void restartApp(Dialog dialog, Context context, View v) {
        dialog.dismiss();
        context.startActivity(new Intent(context, SplashActivity.class));
        ((Activity) context).finishAffinity();
    }

    /**
     * Cancel button of the channel report dialog: hides the keyboard, calls onNo, then closes.
     */
    public static void handleCancelClick(Context context, TextView btnCancel, DialogCallbacks.YesNoListener yesNoListener, Dialog dialog, View v) {
        UtilMethods.hideKeyboard(context, btnCancel);
        if (yesNoListener != null) {
            yesNoListener.onNo(dialog);
        }
        dialog.dismiss();
    }

    /**
     * Report button of the channel report dialog: calls onYes, then closes.
     */
    public static void notifyAndDismiss(final DialogCallbacks.YesNoListener yesNoListener, Dialog dialog, View v) {
        if (yesNoListener != null) {
            yesNoListener.onYes(dialog);
        }
        dialog.dismiss();
    }

    /**
     * Data refresh warning. confirmListener must not be null, because both buttons call it without
     * a check after dismissing.
     */
    public static void showRefreshDataWarningDialog(final Context context, String ins, final DialogCallbacks.ConfirmListener confirmListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_refreshdatawarning);
        TextView textView = dialog.findViewById(R.id.text_msg);
        TextView btnNo = dialog.findViewById(R.id.btn_no);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);
        textView.setText(ins);


        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmListener.onCancel(dialog);
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                confirmListener.onConfirm(dialog);
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Reuses the exit layout with a custom message. Both buttons dismiss before a null-checked
     * listener call.
     */
    public static void showExitConfirmDialog(final Context context, String message, final DialogCallbacks.ConfirmListener confirmListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_exit);
        TextView text_exit = dialog.findViewById(R.id.text_exit);
        TextView btnOk = dialog.findViewById(R.id.btn_yes);
        TextView btnCancel = dialog.findViewById(R.id.btn_no);
        text_exit.setText(message);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onCancel(dialog);
                }

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm(dialog);
                }

            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Twin of showStartRecordingDialog for a 24/7 channel, with the same modes, checks and
     * hand-off; the connection id and name come from the 24/7 model. It has no save-label or
     * recording-allowed check, so the change-directory button always stays available.
     */
    public static void showStartRecording247Dialog(final Context context, final LiveChannelModel247 channelModel247, String name, final String downloadurl, final ConnectionInfoModel connectionInfoModel) {
        // Sets the same static context as the live recording dialog, so getContext and
        // deleteRecordingSchedule work after this dialog too.
        CustomDialogs.context = context;
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_start_recording);
        TextView simpleHeader = dialog.findViewById(R.id.header_simple_recording);
        TextView scheduleHeader = dialog.findViewById(R.id.header_schedule_recording);
        final EditText editText = dialog.findViewById(R.id.et_name);
        final EditText etMinutes = dialog.findViewById(R.id.et_duration);
        final TextView etStartTime = dialog.findViewById(R.id.et_start_time);
        final TextView etEndTime = dialog.findViewById(R.id.et_end_time);
        LinearLayout startEndTime = dialog.findViewById(R.id.ll_schedule_recording_field);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView changeDir = dialog.findViewById(R.id.btn_change_directory);
        final TextView textDir = dialog.findViewById(R.id.text_recording_path);
        // Same mode flag as the live dialog: false for an immediate recording, true for a
        // scheduled one.
        final boolean[] is_schedule = {false};
        simpleHeader.requestFocus();
        scheduleHeader.setSelected(false);
        simpleHeader.setSelected(true);
        startEndTime.setVisibility(View.GONE);
        etMinutes.setVisibility(View.VISIBLE);
        simpleHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleHeader.setSelected(false);
                view.setSelected(true);
                startEndTime.setVisibility(View.GONE);
                etMinutes.setVisibility(View.VISIBLE);
                is_schedule[0] = false;
                editText.setNextFocusDownId(R.id.et_duration);
                etMinutes.setNextFocusDownId(R.id.btn_change_directory);
                changeDir.setNextFocusDownId(R.id.btn_ok);
            }
        });
        scheduleHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleHeader.setSelected(false);
                view.setSelected(true);
                startEndTime.setVisibility(View.VISIBLE);
                etMinutes.setVisibility(View.GONE);
                is_schedule[0] = true;
                editText.setNextFocusDownId(R.id.et_start_time);
                etStartTime.setNextFocusRightId(R.id.et_end_time);
            }
        });
        simpleHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    scheduleHeader.setSelected(false);
                    view.setSelected(true);
                    startEndTime.setVisibility(View.GONE);
                    etMinutes.setVisibility(View.VISIBLE);
                    is_schedule[0] = false;
                    editText.setNextFocusDownId(R.id.et_duration);
                    etMinutes.setNextFocusDownId(R.id.btn_change_directory);
                    changeDir.setNextFocusDownId(R.id.btn_ok);
                }
            }
        });
        scheduleHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    simpleHeader.setSelected(false);
                    view.setSelected(true);
                    startEndTime.setVisibility(View.VISIBLE);
                    etMinutes.setVisibility(View.GONE);
                    is_schedule[0] = true;
                    editText.setNextFocusDownId(R.id.et_start_time);
                    etStartTime.setNextFocusRightId(R.id.et_end_time);
                }
            }
        });
        // As in the live dialog, the flag is still false here, so the initial D-pad chain is name,
        // minutes, change directory, OK.
        if (is_schedule[0]) {
            editText.setNextFocusDownId(R.id.et_start_time);
            etStartTime.setNextFocusRightId(R.id.et_end_time);
        } else {
            editText.setNextFocusDownId(R.id.et_duration);
            etMinutes.setNextFocusDownId(R.id.btn_change_directory);
            changeDir.setNextFocusDownId(R.id.btn_ok);
        }

        UtilMethods.logDebug("recording_dialog1212_name", String.valueOf(name));
        String cleanName = DateFormats.cleanFileName(name);
        UtilMethods.logDebug("recording_dialog1212_name1111", String.valueOf(cleanName));
        editText.setText(cleanName.replace(".mp4", ""));
        String storage_path = MyApplication.getInstance().getPrefManager().getRecordPath();
        UtilMethods.logDebug("recording_dialog1212_storage_path", String.valueOf(storage_path));

        textDir.setText(storage_path);

        etStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateFormats.showTimePicker(context, etStartTime);
            }
        });
        etEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateFormats.showTimePicker(context, etEndTime);
            }
        });
        changeDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateFormats.showDirectoryPicker(context, textDir, null);

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.hideKeyboard(context, btnCancel);
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                // Same name cleanup as the live dialog: "Movie Night!" becomes "Movie_Night_".
                String fileName = editText.getText().toString().replaceAll("[^a-zA-Z0-9&.]+", "_");

                if (fileName.length() == 0) {
                    editText.setError(context.getString(R.string.dialog_enter_name));
                    return;
                }
                // The scheduled checks run in the same order as the live dialog and stop at the
                // first failure; an end time equal to the start time is accepted.
                if (is_schedule[0]) {
                    String startTime = etStartTime.getText().toString();
                    String endTime = etEndTime.getText().toString();
                    if (TextUtils.isEmpty(startTime)) {
                        etStartTime.setError(context.getString(R.string.dialog_enter_start_time));
                        return;
                    }
                    if (TextUtils.isEmpty(endTime)) {
                        etEndTime.setError(context.getString(R.string.dialog_enter_end_time));
                        return;
                    }
                    long startMilli = UtilMethods.parseDateToMillis(etStartTime.getText().toString(), "dd-MM-yyyy HH:mm");
                    if (startMilli < System.currentTimeMillis()) {
                        etStartTime.setError("Start time should be grater than current time.");
                        return;
                    }
                    long endMilli = UtilMethods.parseDateToMillis(etEndTime.getText().toString(), "dd-MM-yyyy HH:mm");
                    if (endMilli < startMilli) {
                        etEndTime.setError("End time should be grater than start time.");
                        return;
                    }

                    RecordingScheduleModel model = new RecordingScheduleModel();
                    Format formatter = DateFormats.getTimeFormat(context);
                    Log.e(TAG, "onPostExecute: before time:" + formatter.format(model.getEndTime()));
                    Log.e(TAG, "onPostExecute: after time:" + formatter.format(LiveEPGFragment.adjustEndTime(model.getEndTime())));
                    model.setConnection_id(channelModel247.getConnection_id());
                    model.setShowName(fileName + ".mp4");
                    model.setChannelName(channelModel247.getName());
                    model.setStartTime(startMilli);
                    model.setEndTime(LiveEPGFragment.adjustEndTime(endMilli));
                    model.setUrl(downloadurl);
                    model.setRecordpath(MyApplication.getInstance().getPrefManager().getRecordPath());
                    model.setPkgname(MyApplication.getContext().getPackageName());
                    model.setStatus(context.getString(R.string.recording_panding));

                    // Same scheduling hand-off as the live dialog; the flag is true when the
                    // record path does not start with "/".
                    DateFormats.scheduleRecording(context, model, connectionInfoModel, !MyApplication.getInstance().getPrefManager().getRecordPath().startsWith("/"));
                    dialog.dismiss();
                } else {
                    // An empty field counts as 0 and is rejected, while non-numeric text makes
                    // Integer.parseInt throw, as in the live dialog.
                    String min = etMinutes.getText().toString();

                    int duration;
                    if (min.equals("")) {
                        duration = 0;
                    } else {
                        duration = Integer.parseInt(min);
                    }

                    if (duration == 0) {
                        etMinutes.setError(context.getString(R.string.dialog_duration_error));
                        return;
                    }
                    sendToRecordingPlugin(context, fileName + ".mp4", downloadurl, duration, connectionInfoModel, !MyApplication.getInstance().getPrefManager().getRecordPath().startsWith("/"));
                    dialog.dismiss();
                }
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Installs a focus listener that scales a view to FOCUS_SCALE when it gains focus and back to
     * NORMAL_SCALE when it loses focus.
     */
    public static void setupFocusAnimation(View view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.clearAnimation();
                    // The gaining view is stored in the shared focusedView before scaling, and the
                    // Y scale is applied through that field.
                    focusedView = v;
                    ViewScaleAnimator.setScaleX(v, FOCUS_SCALE);
                    ViewScaleAnimator.setScaleY(focusedView, FOCUS_SCALE);
                } else {
                    v.clearAnimation();
                    // The loss branch resets and deselects whatever focusedView holds at that
                    // moment, rather than the view v that reported the loss.
                    if (focusedView != null) {
                        ViewScaleAnimator.setScaleX(focusedView, NORMAL_SCALE);
                        ViewScaleAnimator.setScaleY(focusedView, NORMAL_SCALE);
                        focusedView.setSelected(false);
                    }

                }
            }
        });
    }

    /**
     * Multi-screen layout picker with six choices, FlowLayout.TYPE_1 to TYPE_6; picking one
     * reports it and closes the dialog. Back and the header back icon finish the host Activity
     * instead of returning a choice, so context must be an Activity.
     */
    public static void showXstreamMultiLayoutDialog(Context context, final DialogCallbacks.FlowSelectListener flowSelectListener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog) {
            // Overrides back without calling super, so back finishes the Activity but does not
            // itself dismiss the dialog.
            @Override
            public void onBackPressed() {
                ((Activity) context).finish();

            }
        };
        dialog.setContentView(R.layout.dialog_xstream_multi_layout);
        // Not cancelable, so taps outside the dialog do nothing; the tiles, the back icon and the
        // back key are the only ways to leave.
        dialog.setCancelable(false);
        ImageView type_1 = dialog.findViewById(R.id.type_1);
        ImageView type_2 = dialog.findViewById(R.id.type_2);
        ImageView type_3 = dialog.findViewById(R.id.type_3);
        ImageView type_4 = dialog.findViewById(R.id.type_4);
        ImageView type_5 = dialog.findViewById(R.id.type_5);
        ImageView type_6 = dialog.findViewById(R.id.type_6);
        ImageView header_back_icon = dialog.findViewById(R.id.header_back_icon);
        // Each tile gets the shared focus scaling. Only the most recently focused tile is tracked,
        // through focusedView.
        setupFocusAnimation(type_1);
        setupFocusAnimation(type_2);
        setupFocusAnimation(type_3);
        setupFocusAnimation(type_4);
        setupFocusAnimation(type_5);
        setupFocusAnimation(type_6);
        // The back icon finishes the Activity first and then dismisses the dialog.
        header_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
                dialog.dismiss();
            }
        });
        // type_1 takes initial focus, so a D-pad user starts on the first layout.
        type_1.requestFocus();
        type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowSelectListener != null) {
                    flowSelectListener.onFlowSelected(FlowLayout.TYPE_1);
                }
                dialog.dismiss();
            }
        });
        type_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowSelectListener != null) {
                    flowSelectListener.onFlowSelected(FlowLayout.TYPE_2);
                }
                dialog.dismiss();
            }
        });
        type_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowSelectListener != null) {
                    flowSelectListener.onFlowSelected(FlowLayout.TYPE_3);
                }
                dialog.dismiss();
            }
        });
        type_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowSelectListener != null) {
                    flowSelectListener.onFlowSelected(FlowLayout.TYPE_4);
                }
                dialog.dismiss();
            }
        });
        type_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowSelectListener != null) {
                    flowSelectListener.onFlowSelected(FlowLayout.TYPE_5);
                }
                dialog.dismiss();
            }
        });
        type_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowSelectListener != null) {
                    flowSelectListener.onFlowSelected(FlowLayout.TYPE_6);
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }
}
