/*
 * Builds a bottom-sheet dialog from a list of entries, each with a text, an icon and an action.
 * Builder collects the entries and an optional dismiss listener. show(Context) builds the dialog
 * from them, attaches the listener and shows it. When the dialog is created, onCreate inflates one
 * tinted row per entry, in the order the entries were added. Each row runs its action and then
 * dismisses the dialog.
 */
package com.allenex.eventicious.ui.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.TextViewCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.utils.TextViewTints;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends BottomSheetDialog {
    /**
     * The constructor fills this list once, with addAll copying the references, so entries added
     * to the Builder after show() do not reach a dialog that already exists.
     */
    private final List<Builder.Entry> entries = new ArrayList<>();

    private BottomSheet(Context context, List<Builder.Entry> entries) {
        super(context);

        this.entries.addAll(entries);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v_bottom_sheet);

        ViewGroup content = (ViewGroup) findViewById(R.id.bottom_sheet_content);

        for (Builder.Entry entry : entries) {
            TextView view = (TextView) getLayoutInflater().inflate(R.layout.i_bottom_sheet, content, false);

            view.setText(entry.textResId);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(view, entry.iconResId, 0, 0, 0);

            // Tints the start icon with the row's text color state list, so the icon follows the
            // same states as the label.
            TextViewTints.setCompoundDrawableTint(view, view.getTextColors());

            // The action runs before dismiss(), so the dismiss listener set through the Builder is
            // reached only after the entry's action returns.
            view.setOnClickListener(dialogView -> {
                entry.action.run();
                dismiss();
            });

            // Each row is inflated against content to get its layout params, but it is attached
            // only when the container was found.
            if (content != null) {
                content.addView(view);
            }
        }
    }

    public static class Builder {
        private final List<Entry> items = new ArrayList<>();

        private DialogInterface.OnDismissListener dismissListener;

        public Builder addEntry(int textResId, int iconResId, Runnable action) {
            items.add(new Entry(textResId, iconResId, action));

            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;

            return this;
        }

        /**
         * Each call creates and shows a new dialog from the current entries, so the same Builder
         * can show several dialogs.
         */
        public Dialog show(Context context) {
            Dialog dialog = new BottomSheet(context, items);

            dialog.setOnDismissListener(dismissListener);

            dialog.show();

            return dialog;
        }

        private static class Entry {
            private final int textResId;

            private final int iconResId;

            private final Runnable action;

            private Entry(int textResId, int iconResId, Runnable action) {
                this.textResId = textResId;
                this.iconResId = iconResId;

                this.action = action;
            }
        }
    }
}
