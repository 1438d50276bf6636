/*
 * Groups the callback interfaces that the CustomDialogs dialogs call back into. Most of their
 * methods receive the Dialog itself, so the handler can dismiss or read it. InstructionListener,
 * StorageListener, ExitMultiscreenListener and FlowSelectListener get no dialog and only signal a
 * choice or a value.
 */
package io.nn.lpop;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The listeners of the CustomDialogs dialogs. */
public class DialogCallbacks {
    public interface YesNoListener {
        void onYes(Dialog dialog);

        void onNo(Dialog dialog);
    }

    public interface EpgUrlListener {
        void onConfirm(Dialog dialog, String url);

        void onCancel(Dialog dialog);
    }

    public interface InstructionListener {
        void onConfirm();
    }

    public interface VersionUpdateListener {
        void onRemindLater(Dialog dialog);

        void onUpdate(Dialog dialog);
    }

    public interface ParentalDialogCallback {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    /**
     * The codes match CastManager.sortType, so a handler can store code there as it is.
     */
    public interface SortByListener {
        /** code: 1 default, 2 latest, 3 A-Z, 4 Z-A. */
        void onSort(Dialog dialog, int code);
    }

    public interface SmartTvCodeListener {
        void onSubmit(Dialog dialog, String code);

        void onClose(Dialog dialog);
    }

    /**
     * Hands over the bar and the percent label, so the caller updates the progress itself while
     * the dialog stays open.
     */
    public interface ProgressListener {
        void onProgressReady(Dialog dialog, ProgressBar progressBar, TextView percentText);

        void onCancel(Dialog dialog);
    }

    public interface UpdateByListener {
        /** method: 1 store, 2 APK. */
        void onSelect(Dialog dialog, int method);

        void onCancel(Dialog dialog);
    }

    /**
     * DateFormats.showDirectoryPicker calls this last. By then it has saved the path as the record
     * path and written it into its label, and it calls this only when a listener was given.
     */
    public interface StorageListener {
        void onStorageSelected(String path);
    }

    public interface DeleteListener {
        void onDelete(Dialog dialog);
    }

    public interface NoInternetListener {
        void onOk(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public interface AskPermissionListener {
        void onAllow(Dialog dialog);

        void onDeny(Dialog dialog);
    }

    public interface ExitMultiscreenListener {
        void onExit();

        void onChangeLayout();
    }

    public interface DeclinePermissionListener {
        void onYes(Dialog dialog);

        void onNo(Dialog dialog);
    }

    public interface AutoBootListener {
        void onSelected(Dialog dialog);
    }

    public interface DeviceTypeListener {
        void onOk(Dialog dialog);
    }

    public interface ConfirmListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public interface FlowSelectListener {
        /** flowType: one of FlowLayout.TYPE_1 .. TYPE_6. */
        void onFlowSelected(int flowType);
    }
}
