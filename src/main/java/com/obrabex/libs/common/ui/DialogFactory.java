package com.obrabex.libs.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogFactory {

    /**
     * A dialog in the middle of the screen, four fifths of the screen wide, dimming what is behind
     * it by dimAmount. It is returned unshown.
     */
    public static Dialog createCenterDialog(Context context, View view, int style, int height, float dimAmount,
            boolean cancelable) {
        Dialog dialog = new Dialog(context, style);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        params.height = height;
        params.dimAmount = dimAmount;
        window.setAttributes(params);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
