/*
 * Keeps at most one loading dialog in a static field; both create overloads go through show, which
 * first calls cancel so an earlier dialog is dismissed before the new one is built and shown.
 */
package com.obrabex.apps.matrix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.matrix.R;

/**
 * The one loading dialog of the app: create shows it (closing any earlier one) and cancel closes it.
 */
public class GmqLoadingDialog {
    /**
     * Stays set until cancel clears it, and keeps the dialog's activity referenced until then.
     */
    private static Dialog dialog;

    public static void create(Activity activity) {
        show(activity, null);
    }

    public static void create(Activity activity, int msgRes) {
        show(activity, activity.getString(msgRes));
    }

    public static void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static void show(Activity activity, String msg) {
        // Without this, the earlier dialog would stay on screen with nothing left to dismiss it.
        cancel();
        View view = activity.getLayoutInflater().inflate(R.layout.common_progress_dialog, null);
        // With no message, the layout's own text stays.
        if (msg != null) {
            ((TextView) view.findViewById(R.id.progress_dialog_content)).setText(msg);
        }
        dialog = new Dialog(activity, R.style.custom_dialog);
        dialog.setContentView(view);
        // The back key cannot close it, so only cancel does.
        dialog.setCancelable(false);
        dialog.show();
    }
}
