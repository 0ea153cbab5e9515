/*
 * Posts every dialog to the main looper, so callers on any thread may ask for one. Whether the
 * activity is finishing is checked when the dialog is about to show. popup shows a one-button
 * alert, or a toast when the context isn't an Activity. actionPopup builds a non-cancelable alert
 * of up to three buttons, whose actions are optional. popupAndPop uses it to finish the activity
 * on OK.
 */
package com.belravel.common.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Message and question dialogs. They may be asked for from any thread; they are shown on the UI
 * thread. Without an Activity to show a dialog in, the message is shown as a toast.
 */
public class Popup {

    /**
     * This handler is bound to the main looper when the class loads, so work posted from
     * background threads runs on the UI thread.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void popup(final Context context, final String title, final String message) {
        main.post(new Runnable() {
            public void run() {
                if (context instanceof Activity) {
                    // A finishing activity gets neither a dialog nor a toast, and the message is
                    // dropped.
                    if (!((Activity) context).isFinishing()) {
                        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                } else {
                    // The toast shows only the message; the title is left out.
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** Shows the message; closing it finishes the activity. */
    public static void popupAndPop(final Activity activity, final String title, final String message) {
        actionPopup(activity, title, message, new Runnable() {
            public void run() {
                // The dialog can't be cancelled and has just this button, so closing it always
                // finishes the activity.
                activity.finish();
            }
        }, activity.getString(android.R.string.ok), null, null);
    }

    public static void actionPopup(Activity activity, String title, String message,
                                   Runnable first, String firstLabel, Runnable second, String secondLabel) {
        // With no third label, no neutral button is added.
        actionPopup(activity, title, message, first, firstLabel, second, secondLabel, null, null);
    }

    public static void actionPopup(final Activity activity, final String title, final String message,
                                   final Runnable first, final String firstLabel,
                                   final Runnable second, final String secondLabel,
                                   final Runnable third, final String thirdLabel) {
        main.post(new Runnable() {
            public void run() {
                // This check runs inside the posted runnable, because the activity may start
                // finishing between the call and the post running.
                if (activity.isFinishing()) return;
                // Non-cancelable, so back and outside taps don't dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(firstLabel, (d, w) -> runIfSet(first));
                // A button appears only when its label is set. A button whose Runnable is null
                // just closes the dialog.
                if (secondLabel != null) builder.setNegativeButton(secondLabel, (d, w) -> runIfSet(second));
                if (thirdLabel != null) builder.setNeutralButton(thirdLabel, (d, w) -> runIfSet(third));
                builder.show();
            }
        });
    }

    private static void runIfSet(Runnable r) {
        // Lets any button carry no action.
        if (r != null) r.run();
    }
}
