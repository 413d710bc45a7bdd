/*
 * Shows a modal spinner dialog styled by R.style.LoadingDialog; the shorter show overloads default
 * to an empty title, not cancelable, and no cancel listener.
 */
package com.mivivio.spcfit.controller.common;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.mivivio.spcfit.R;

public class LoadingDialog extends Dialog {

    public static LoadingDialog show(Context context) {
        return show(context, "");
    }

    public static LoadingDialog show(Context context, CharSequence title) {
        return show(context, title, false, null);
    }

    public static LoadingDialog show(Context context, CharSequence title, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The spinner is added at wrap-content size on top of any content already set.
        dialog.addContentView(new ProgressBar(context), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // Returned already showing, so the caller keeps it to dismiss later.
        return dialog;
    }

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

}
