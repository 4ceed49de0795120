/*
 * Shows one day of a horizontal day strip as a text view. The constructor sets the size, centring,
 * padding, background and text colour once, and setDay only replaces the text, so the view can be
 * rebound to another day. The text colour comes from a colour state list, so it can follow the
 * activated state that the binding code sets.
 */
package com.allenex.eventicious.ui.schedule.adapter.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.schedule.Day;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * A day of the day strip: its weekday and date. The activated state marks the selected day.
 */
public final class DayItemView extends AppCompatTextView {

    public DayItemView(final Context context) {
        super(context);

        // The width wraps the date text and the height fills the strip.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        final int padding = getResources().getDimensionPixelSize(R.dimen.space_16);
        // The padding is horizontal only, so the height stays that of the strip.
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(R.drawable.schedule_day_background);
        setTextColor(getResources().getColorStateList(R.color.schedule_day_text));
    }

    public void setDay(final Day day) {
        // Shows the abbreviated weekday and the date without the year, in the device's locale and
        // time zone.
        setText(DateUtils.formatDateTime(getContext(), day.getDate().getTime(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
    }
}
