package com.allenex.eventicious.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view. A null view, as findFocus() gives when nothing has
 * focus, is ignored.
 */
public final class KeyboardUtils {

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        inputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Same as {@link #showKeyboard(View)}. */
    public static void show(View view) {
        showKeyboard(view);
    }

    /** Same as {@link #hideKeyboard(View)}. */
    public static void hide(View view) {
        hideKeyboard(view);
    }

    /**
     * Gives the view focus and brings up the keyboard for it once the view is laid out, e.g. when
     * its screen has just appeared.
     */
    public static void requestFocus(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        view.post(() -> showKeyboard(view));
    }

    private static InputMethodManager inputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
