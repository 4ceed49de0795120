package com.allenex.eventicious.dialogs;

import android.content.DialogInterface;

/**
 * Button listeners shared by the app's dialogs.
 */
public final class DialogListeners {

    private DialogListeners() {
    }

    /**
     * Closes the dialog whose button was clicked.
     */
    public static DialogInterface.OnClickListener dismissListener() {
        return (dialog, which) -> dialog.dismiss();
    }

    /** Same as {@link #dismissListener()}. */
    public static DialogInterface.OnClickListener dismiss() {
        return dismissListener();
    }

    /**
     * Cancels the dialog whose button was clicked, so its cancel listener runs.
     */
    public static DialogInterface.OnClickListener cancel() {
        return (dialog, which) -> dialog.cancel();
    }
}
