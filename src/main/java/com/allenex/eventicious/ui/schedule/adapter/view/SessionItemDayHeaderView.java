/*
 * Shows the weekday and date of a day of sessions as a full-width text header. The constructor
 * sets the layout, padding and colours once, and setDay only replaces the text, so the same view
 * can be rebound to another day.
 */
package com.allenex.eventicious.ui.schedule.adapter.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateUtils;
import android.view.ViewGroup;

import com.allenex.openplant1.mercurydevelios.R;

import java.util.Date;

/**
 * The header over the sessions of one day: its weekday and date.
 */
public final class SessionItemDayHeaderView extends AppCompatTextView {

    public SessionItemDayHeaderView(final Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final int padding = getResources().getDimensionPixelSize(R.dimen.space_16);
        // The vertical padding is half of the horizontal padding taken from the space_16
        // dimension.
        setPadding(padding, padding / 2, padding, padding / 2);
        setBackgroundResource(R.color.schedule_day_header_background);
        setTextColor(getResources().getColor(R.color.schedule_day_header_text));
    }

    /**
     * Shows nothing for a null day.
     */
    public void setDay(final Date day) {
        // Unlike the day strip, the weekday is written in full and there is no FORMAT_NO_YEAR
        // flag, so the year is not suppressed.
        setText(day != null ? DateUtils.formatDateTime(getContext(), day.getTime(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE) : null);
    }
}
