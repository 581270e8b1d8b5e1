/*
 * Dialog that shows a message in the progress_hud layout; show builds, configures and displays one
 * in a single call.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.taltanix.daijia.consumer.syyouyoukhjclient.R;

/**
 * 加载提示框：转圈加文字
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    /**
     * The window feature must be requested before setContentView, and findViewById finds the
     * message view only after the layout is set; cancelListener fires when a cancelable dialog is
     * dismissed.
     */
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_hud);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
