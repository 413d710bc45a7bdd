/*
 * Keeps at most one tracked alert dialog in a static field: the show path cancels the dialog
 * stored there before creating and storing a new one, and hide cancels it on demand.
 * showFinalMessage builds a fixed closing dialog on top of showAlertDialog.
 */
package com.mivivio.spcfit._library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivivio.spcfit.R;

@SuppressWarnings("deprecation")
public class CustomDialog {
    /**
     * Holds the last dialog created and stays set after that dialog is cancelled.
     */
    private static AlertDialog alertDialog;

    /**
     * Cancels rather than dismisses, so a cancel listener given to showAlertDialog also runs.
     */
    public static void hide() {
        if (alertDialog != null)
            alertDialog.cancel();
    }

    /**
     * Replaces the stored reference without closing the previous dialog, which is why
     * showAlertDialog calls hide first.
     */
    public static void createAndShow(AlertDialog.Builder builder) {
        alertDialog = builder.create();
        alertDialog.show();
    }

    public static void showAlertDialog(Activity activity, View view, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        int width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        showAlertDialog(activity, view, cancelable, onCancelListener, width);
    }

    public static void showAlertDialog(Activity activity, View view, boolean cancelable, DialogInterface.OnCancelListener onCancelListener, int width) {
        // Wrapping the activity applies the Holo light minimum-width dialog theme to the built
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_MinWidth));
        builder.setView(view);
        builder.setCancelable(cancelable);

        if (onCancelListener != null)
            builder.setOnCancelListener(onCancelListener);

        hide();
        createAndShow(builder);
    }

    /**
     * Changes only the ancestors of v: each parent View gets gravity CENTER_HORIZONTAL when its
     * params are frame or window params, then width (int) number, so 320.9 gives 320 pixels. A
     * parent that is not a View makes the cast throw before current is reassigned, so the walk
     * stops and requestLayout goes to the topmost View reached.
     */
    static void forceWrapContent(View v, float number) {
        // Start with the provided view
        View current = v;

        // Travel up the tree until fail, modifying the LayoutParams
        do {
            // Get the parent
            ViewParent parent = current.getParent();

            // Check if the parent exists
            if (parent != null) {
                //assign the view with parent
                try {
                    current = (View) parent;

                    ViewGroup.LayoutParams layoutParams = current.getLayoutParams();

                    // center horizontally within the parent
                    if (layoutParams instanceof android.widget.FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
                    } else if (layoutParams instanceof android.view.WindowManager.LayoutParams) {
                        ((WindowManager.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
                    }
                } catch (ClassCastException exception) {
                    break;
                }

                // Set the width
                current.getLayoutParams().width = (int) number;
            }

        } while (current.getParent() != null);

        current.requestLayout();
    }

    public static void showFinalMessage(Activity activity, View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_final, null);

        TextView smarteeTV = (TextView) view.findViewById(R.id.smarteeTV);
        smarteeTV.setOnClickListener(onClickListener);

        TextView exitTV = (TextView) view.findViewById(R.id.exitTV);
        exitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.hide();
            }
        });

        // Not cancelable, so neither back nor an outside touch closes it; the exit label closes it
        // through hide.
        showAlertDialog(activity, view, false, null);
    }
}
