package com.allenex.eventicious.utils;

import android.content.DialogInterface;

/**
 * Click listeners shared by the app's dialogs.
 */
public final class DialogListeners {

    /**
     * Closes the dialog whose button was clicked.
     */
    public static DialogInterface.OnClickListener dismissListener() {
        return (dialog, which) -> dialog.dismiss();
    }
}
