/*
 * Shows the start time of a session as a full-width text header over the rows of its time slot.
 * The constructor sets the layout, padding and colours once, and setSession only rewrites the
 * text.
 */
package com.allenex.eventicious.ui.schedule.adapter.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.view.ViewGroup;

import com.allenex.eventicious.db.entities.Session;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * The header over the sessions of one time slot: their start time.
 */
public final class SessionItemTimeHeaderView extends AppCompatTextView {

    public SessionItemTimeHeaderView(final Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final int padding = getResources().getDimensionPixelSize(R.dimen.space_16);
        // The vertical padding is half of the horizontal padding, the same as in the day header.
        setPadding(padding, padding / 2, padding, padding / 2);
        setBackgroundResource(R.color.schedule_header_background);
        setTextColor(getResources().getColor(R.color.schedule_header_text));
    }

    /**
     * Shows nothing for a session without a date.
     */
    public void setSession(final Session session) {
        // Uses the device's 12- or 24-hour time setting and shows only the time, not the day. The
        // session itself must not be null; only its date may be.
        setText(session.getDate() != null ? DateFormat.getTimeFormat(getContext()).format(session.getDate()) : null);
    }
}
