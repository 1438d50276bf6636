/*
 * Drives each prompt dialog of CustomDialogs from the host activity and checks which callbacks a
 * button press reports, what text and views the dialog shows, and what it writes to preferences or
 * starts. Every test opens a dialog with the shared calls recorder as its listener, clicks a
 * button through press, and compares the callback names that come back. An empty list means the
 * press was refused or the button reports nothing. Dialogs that read remote config get it first as
 * JSON saved through the preference manager.
 */
package com.ixsalin.iptv.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.Tasks;
import com.ixsalin.iptv.android.activities.CategoryListActivity;
import com.ixsalin.iptv.android.activities.SplashActivity;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.skull.island.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import io.nn.lpop.CastManager;
import io.nn.lpop.CustomDialogs;

/**
 * The helpers used below without a receiver (host, click, type, text, view, dialog, prefs) are
 * inherited through DialogTest.
 */
public class PromptDialogsTest extends DialogTest {
    /**
     * One recorder serves as the listener for every dialog. It also holds the progress bar and
     * percentage label that the progress dialog gives it.
     */
    private final Calls calls = new Calls();

    /**
     * Serialises the config with Gson and saves it through the preference manager, so dialogs
     * opened after this call read these values.
     */
    private static void saveConfig(RemoteConfigModel config) {
        MyApplication.getInstance().getPrefManager().saveRemoteConfig(new Gson().toJson(config));
    }

    /** Clicks a button of the dialog on top and returns the callbacks it made. */
    private List<String> press(int id) {
        click(id);
        return calls.take();
    }

    @Test
    public void parentalPinAndSettingsPasscodeRefuseWrongAndAcceptRight() {
        RemoteConfigModel config = new RemoteConfigModel();
        config.app_settings_passcode = "4321";
        saveConfig(config);
        // The settings passcode comes from remote config ("4321"), while the parental dialog
        // accepts "0000" with no setup. Each row names the dialog, one wrong PIN and the right
        // one.
        String[][] cases = {{"parental", "1234", "0000"}, {"passcode", "0000", "4321"}};
        for (String[] pin : cases) {
            // Both dialogs use the et_password field and the same OK and cancel buttons, so one
            // set of steps checks either of them.
            if (pin[0].equals("parental")) CustomDialogs.showParentalControlDialog(host, calls);
            else CustomDialogs.showPasscodeDialog(host, calls);
            Dialog d = dialog();
            // An empty field is refused before any PIN check: there is no callback and the field
            // shows an error.
            assertEquals(List.of(), press(R.id.btn_ok));
            assertNotNull(((TextView) view(R.id.et_password)).getError());
            type(R.id.et_password, pin[1]);
            // A wrong PIN gives no callback and clears the field, and the dialog stays up for
            // another try.
            assertEquals(List.of(), press(R.id.btn_ok));
            assertEquals("", text(R.id.et_password));
            assertTrue(d.isShowing());
            type(R.id.et_password, pin[2]);
            // Only the right PIN reports confirm and closes the dialog.
            assertEquals(List.of("confirm"), press(R.id.btn_ok));
            assertFalse(d.isShowing());
        }
        CustomDialogs.showParentalControlDialog(host, calls);
        // Cancel reports cancel without any PIN typed.
        assertEquals(List.of("cancel"), press(R.id.btn_cancel));
    }

    @Test
    public void deleteAsksByName() {
        CustomDialogs.showDeleteDialog(host, "Match.mp4", calls);
        // The file name passed in is placed inside the question text.
        assertEquals("Are you sure you want to delete Match.mp4?", text(R.id.text_instruction));
        // Cancel on this prompt makes no callback; only OK reports delete.
        assertEquals(List.of(), press(R.id.btn_cancel));
        CustomDialogs.showDeleteDialog(host, "Match.mp4", calls);
        assertEquals(List.of("delete"), press(R.id.btn_ok));
    }

    @Test
    public void resumeOrStartOverRemembersTheChoiceWhenAsked() {
        CustomDialogs.showResumeDialog(host, "Resume?", "Stopped at 12:40", calls);
        assertEquals("Resume?", text(R.id.header_simple_recording));
        // Without ticking remember, the choice is still reported but nothing is stored under
        // resume_action.
        assertEquals(List.of("no"), press(R.id.btn_startover));
        assertFalse(prefs().contains("resume_action"));
        CustomDialogs.showResumeDialog(host, "Resume?", "Stopped at 12:40", calls);
        // Tapping the remember label selects the sf_linear row, the same state a click on the row
        // itself gives further down.
        click(R.id.txt_remember);
        assertTrue(view(R.id.sf_linear).isSelected());
        assertEquals(List.of("yes"), press(R.id.btn_resume));
        // With remember selected, the dialog stores the flag and the chosen action as the string
        // resume.
        assertTrue(prefs().getBoolean("remember_choice", false));
        assertEquals("resume", prefs().getString("resume_action", null));
        CustomDialogs.showResumeDialog(host, "Resume?", "", calls);
        // Clicking the row directly also turns remember on. Start over is then stored as
        // startover, replacing resume.
        click(R.id.sf_linear);
        press(R.id.btn_startover);
        assertEquals("startover", prefs().getString("resume_action", null));
        CustomDialogs.showResumeDialog(host, "Resume?", "", calls);
        // Back on this dialog finishes the host activity, not only the dialog.
        dialog().onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void epgUrlInstructionAndRewardedVideo() {
        CustomDialogs.showEpgUrlDialog(host, calls);
        // An empty EPG URL is refused with an error on the field.
        assertEquals(List.of(), press(R.id.btn_ok));
        assertNotNull(((TextView) view(R.id.et_epg_url)).getError());
        type(R.id.et_epg_url, "http://127.0.0.1:8080/epg.xml");
        // The typed URL comes back in the callback as the url payload, unchanged.
        assertEquals(List.of("url:http://127.0.0.1:8080/epg.xml"), press(R.id.btn_ok));
        CustomDialogs.showEpgUrlDialog(host, calls);
        assertEquals(List.of("cancel"), press(R.id.btn_cancel));

        CustomDialogs.showInstructionDialog(host, "Pick up to six channels.", calls);
        assertEquals("Pick up to six channels.", text(R.id.text_instruction));
        // Cancel on the instruction dialog gives no callback; only OK reports confirm.
        assertEquals(List.of(), press(R.id.btn_cancel));
        CustomDialogs.showInstructionDialog(host, "Pick up to six channels.", calls);
        assertEquals(List.of("confirm"), press(R.id.btn_ok));

        // With a null listener, the watch button still closes the dialog.
        CustomDialogs.showRewardedVideoDialog(host, "Unlock", "Watch a short video", null);
        Dialog reward = dialog();
        assertEquals("Watch a short video", text(R.id.text_reward));
        click(R.id.btn_watch);
        assertFalse(reward.isShowing());
        // With a null context no new dialog appears, so the latest dialog is still the earlier
        // reward one.
        CustomDialogs.showRewardedVideoDialog(null, "Unlock", "", null);
        assertEquals(reward, ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionUpdateHidesRemindMeWhenForcedAndUpdateByNeedsAChoice() {
        RemoteConfigModel config = new RemoteConfigModel();
        config.version_message = "Version 2 is out";
        saveConfig(config);
        // The message text is taken from the stored version_message.
        CustomDialogs.showVersionUpdateDialog(host, calls);
        assertEquals("Version 2 is out", text(R.id.text_msg));
        assertEquals(View.VISIBLE, view(R.id.btn_remind_me).getVisibility());
        assertEquals(List.of("remind"), press(R.id.btn_remind_me));
        // Forcing the update hides remind me, leaving update as the way out.
        config.version_force_update = true;
        saveConfig(config);
        CustomDialogs.showVersionUpdateDialog(host, calls);
        assertEquals(View.GONE, view(R.id.btn_remind_me).getVisibility());
        assertEquals(List.of("update"), press(R.id.btn_update));

        CustomDialogs.showUpdateByDialog(host, calls);
        assertEquals("Install By", text(R.id.txtupdatetitle));
        // Update pressed before a method is chosen is refused with a toast and no callback.
        assertEquals(List.of(), press(R.id.btn_update));
        assertEquals("Please choose how to install", ShadowToast.getTextOfLatestToast());
        click(R.id.ll_by_apk);
        // The APK row maps to choice 2 and, below, the store row to choice 1. The two update-by
        // dialogs differ in their title.
        assertEquals(List.of("by:2"), press(R.id.btn_update));
        CustomDialogs.showUpdateByDialogAlt(host, calls);
        assertEquals("Update By", text(R.id.txtupdatetitle));
        click(R.id.ll_by_playstore);
        assertEquals(List.of("by:1"), press(R.id.btn_update));
        CustomDialogs.showUpdateByDialogAlt(host, calls);
        assertEquals(List.of("cancel"), press(R.id.btn_cancel));
    }

    @Test
    public void percentageProgressAndSmartTvCode() {
        // The dialog is returned to the caller and reports ready:false as soon as it opens.
        Dialog progress = CustomDialogs.showPercentageProgressDialog(host, calls);
        assertEquals(List.of("ready:false"), calls.take());
        assertTrue(progress.isShowing());
        // Progress is set from outside through the bar and label the recorder holds. The next two
        // checks show these are the dialog's own views.
        calls.bar.setProgress(40);
        calls.percent.setText("40%");
        assertEquals("40%", text(R.id.text_progress_percentage));
        assertEquals(40, calls.bar.getProgress());
        assertEquals(List.of("cancel"), press(R.id.btn_cancel));
        assertFalse(progress.isShowing());

        CustomDialogs.showSmartTvCodeDialog(host, calls);
        // An empty code is refused with an error on the field.
        assertEquals(List.of(), press(R.id.btn_submit));
        assertNotNull(((TextView) view(R.id.et_code)).getError());
        type(R.id.et_code, "ab12cd");
        // The code is upper-cased before it is reported: ab12cd comes back as AB12CD.
        assertEquals(List.of("code:AB12CD"), press(R.id.btn_submit));
        CustomDialogs.showSmartTvCodeDialog(host, calls);
        assertEquals(List.of("close"), press(R.id.btn_close_app));
    }

    @Test
    public void channelTroubleClearsCacheRestartsAndReports() throws Exception {
        // A real file in the cache directory lets the test see that clear cache deletes cached
        // files.
        File cached = new File(host.getCacheDir(), "logo.png");
        assertTrue(cached.createNewFile());
        CustomDialogs.showChannelReportDialog(host, calls);
        // Clear cache makes no callback; it deletes the file and shows a toast.
        click(R.id.btn_clearcache);
        assertFalse(cached.exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        CustomDialogs.showChannelReportDialog(host, calls);
        assertEquals(List.of("yes"), press(R.id.btn_report_channel));
        CustomDialogs.showChannelReportDialog(host, calls);
        assertEquals(List.of("no"), press(R.id.btn_cancel));
        CustomDialogs.showChannelReportDialog(host, calls);
        // Restart makes no callback: it starts the splash screen and finishes the host.
        click(R.id.btn_restart_app);
        assertEquals(SplashActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    @Test
    public void sortPreselectsTheStoredOrderAndReturnsTheNewOne() {
        // A stored VOD order of 3 preselects the A to Z row, and Z to A is reported below as 4.
        MyApplication.getInstance().getPrefManager().setVodSortOrder(3);
        CustomDialogs.showSortByDialog(host, calls, "movie");
        assertTrue(view(R.id.ll_az).isSelected());
        assertFalse(view(R.id.ll_default).isSelected());
        // The latest row is hidden for the movie media type.
        assertEquals(View.GONE, view(R.id.ll_latest).getVisibility());
        // OK with the preselected order unchanged reports nothing; only a changed order is
        // reported.
        assertEquals(List.of(), press(R.id.btn_ok));
        CustomDialogs.showSortByDialog(host, calls, "movie");
        // Selection is single: picking Z to A clears A to Z, and OK then reports sort:4.
        click(R.id.ll_za);
        assertTrue(view(R.id.ll_za).isSelected());
        assertFalse(view(R.id.ll_az).isSelected());
        assertEquals(List.of("sort:4"), press(R.id.btn_ok));
    }

    @Test
    public void sortFromTheCategoryListWithNoMediaTypeStillShows() {
        CategoryListActivity categories = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
        // CastManager.sortType is set to 3 before the dialog opens with no media type, and A to Z
        // is then preselected.
        CastManager.sortType = 3;
        CustomDialogs.showSortByDialog(categories, calls, null);
        assertTrue(dialog().isShowing());
        assertTrue(view(R.id.ll_az).isSelected());
        click(R.id.ll_default);
        // The default row maps to order 1.
        assertEquals(List.of("sort:1"), press(R.id.btn_ok));
    }

    @Test
    public void loadingOnAndOffAndTheNoInternetOverlay() {
        // The loading spinner is a Lottie view, and Tasks.until waits for its progress to move
        // past zero.
        CustomDialogs.showLoadingDialog(host, "Loading channels");
        Dialog loading = dialog();
        assertEquals("Loading channels", text(R.id.txt_loading));
        LottieAnimationView spinner = view(R.id.lav_loading);
        // The JSON animation loads and plays (Robolectric caps its endless repeat).
        Tasks.until(() -> spinner.getProgress() > 0);
        // Dismissing takes no dialog reference, yet it closes the loading dialog shown above.
        CustomDialogs.dismissLoadingDialog();
        assertFalse(loading.isShowing());

        CustomDialogs.showNoInternetRecordingDialog(host, "Recording paused: no internet", calls);
        // The no-internet dialog uses the application overlay window type, so it can show above
        // other apps' windows.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog().getWindow().getAttributes().type);
        assertEquals("Recording paused: no internet", text(R.id.text_instruction));
        assertEquals(List.of("ok"), press(R.id.btn_ok));
        // An empty message is still accepted, and cancel reports cancel.
        CustomDialogs.showNoInternetRecordingDialog(host, "", calls);
        assertEquals(List.of("cancel"), press(R.id.btn_cancel));
    }

    @Test
    public void restartAskAndDeclinePermission() {
        CustomDialogs.showRestartDialog(host, calls);
        // This is the default restart text; the WithText variant puts its own text in the same
        // text_exit view.
        assertEquals("Restart the app now?", text(R.id.text_exit));
        assertEquals(List.of("yes"), press(R.id.btn_yes));
        CustomDialogs.showRestartWithTextDialog(host, calls, "Restart to use the new language?");
        assertEquals("Restart to use the new language?", text(R.id.text_exit));
        assertEquals(List.of("no"), press(R.id.btn_no));

        // Yes and no map to allow and deny here, while the decline dialog reports yes and no.
        CustomDialogs.showAskPermissionDialog(host, calls);
        assertEquals(List.of("allow"), press(R.id.btn_yes));
        CustomDialogs.showAskPermissionDialog(host, calls);
        assertEquals(List.of("deny"), press(R.id.btn_no));
        CustomDialogs.showDeclinePermissionDialog(host, calls);
        assertEquals(List.of("yes"), press(R.id.btn_yes));
        CustomDialogs.showDeclinePermissionDialog(host, calls);
        assertEquals(List.of("no"), press(R.id.btn_no));
    }

    @Test
    public void exitAndChangeProvider() {
        // Without a stored provider, the no button reads No, only closes the dialog and starts
        // nothing.
        CustomDialogs.showExitDialog(host);
        assertEquals("No", text(R.id.btn_no));
        click(R.id.btn_no);
        assertNull(shadowOf(host).getNextStartedActivity());
        // With a provider stored, the same button reads Change Provider. It removes the provider,
        // starts the splash screen and keeps the host running.
        MyApplication.getInstance().getPrefManager().setProvider("xtream");
        CustomDialogs.showExitDialog(host);
        assertEquals("Change Provider", text(R.id.btn_no));
        click(R.id.btn_no);
        assertNull(prefs().getString("provider", null));
        assertEquals(SplashActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(host.isFinishing());
        CustomDialogs.showExitDialog(host);
        // Yes stores exit_confirmed and finishes the host.
        click(R.id.btn_yes);
        assertTrue(prefs().getBoolean("exit_confirmed", false));
        assertTrue(host.isFinishing());
    }

    /**
     * The three confirm dialogs differ in text view and callback names. Exit confirm uses
     * text_exit with confirm or cancel, confirm uses text_instruction with yes or no, and the
     * refresh warning uses text_msg with confirm or cancel.
     */
    @Test
    public void theThreeConfirms() {
        CustomDialogs.showExitConfirmDialog(host, "Leave the settings?", calls);
        assertEquals("Leave the settings?", text(R.id.text_exit));
        assertEquals(List.of("confirm"), press(R.id.btn_yes));
        CustomDialogs.showExitConfirmDialog(host, "", calls);
        assertEquals(List.of("cancel"), press(R.id.btn_no));
        CustomDialogs.showConfirmDialog(host, "Clear the history?", calls);
        assertEquals("Clear the history?", text(R.id.text_instruction));
        assertEquals(List.of("yes"), press(R.id.btn_ok));
        CustomDialogs.showConfirmDialog(host, "", calls);
        assertEquals(List.of("no"), press(R.id.btn_cancel));
        CustomDialogs.showRefreshDataWarningDialog(host, "Reload all channels?", calls);
        assertEquals("Reload all channels?", text(R.id.text_msg));
        assertEquals(List.of("confirm"), press(R.id.btn_yes));
        CustomDialogs.showRefreshDataWarningDialog(host, "", calls);
        assertEquals(List.of("cancel"), press(R.id.btn_no));
    }

    @Test
    public void autoBootAndDeviceTypeAreSaved() {
        // Yes and no both report selected. The answer goes only into the auto_boot preference:
        // true for yes, false for no.
        CustomDialogs.showAutoBootDialog(host, calls);
        assertEquals(List.of("selected"), press(R.id.btn_yes));
        assertTrue(prefs().getBoolean("auto_boot", false));
        CustomDialogs.showAutoBootDialog(host, calls);
        assertEquals(List.of("selected"), press(R.id.btn_no));
        assertFalse(prefs().getBoolean("auto_boot", true));

        CustomDialogs.showDeviceTypeDialog(host, calls);
        // Mobile is preselected, tv_layout is false, and the instruction text describes the mobile
        // layout.
        assertTrue(view(R.id.ll_mobile).isSelected());
        assertTrue(text(R.id.text_ins).contains("Mobile Layout"));
        assertFalse(prefs().getBoolean("tv_layout", true));
        // Choosing TV saves tv_layout at once, before OK is pressed.
        click(R.id.ll_tv);
        assertTrue(view(R.id.ll_tv).isSelected());
        assertTrue(prefs().getBoolean("tv_layout", false));
        assertEquals(List.of("ok"), press(R.id.btn_ok));
    }

    @Test
    public void multiScreenLayoutAndItsExit() {
        CustomDialogs.showXstreamMultiLayoutDialog(host, calls);
        // Each layout button reports its type number, so type_4 gives flow:4.
        assertEquals(List.of("flow:4"), press(R.id.type_4));
        CustomDialogs.showExitMultiscreenDialog(host, calls);
        assertEquals(List.of("layout"), press(R.id.btn_change_layout));
        CustomDialogs.showExitMultiscreenDialog(host, calls);
        assertEquals(List.of("exit"), press(R.id.btn_exit));
        CustomDialogs.showXstreamMultiLayoutDialog(host, calls);
        // Back on the layout picker finishes the host.
        dialog().onBackPressed();
        assertTrue(host.isFinishing());
    }
}
