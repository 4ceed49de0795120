/*
 * Shows a list of tracks as a horizontal row of small white-text labels. Each label's background
 * is its track's colour, or a default colour when the track has none.
 */
package com.allenex.eventicious.ui.tracks;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.Track;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.List;

/**
 * A session's tracks as a row of labels, each in its track's colour; gone when there are none.
 */
public final class TracksView extends LinearLayout {

    public TracksView(final Context context) {
        this(context, null);
    }

    public TracksView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds the row from scratch on each call; an empty list hides the view, and a null list
     * fails at isEmpty.
     */
    public void setTracks(final List<Track> tracks) {
        removeAllViews();
        setVisibility(tracks.isEmpty() ? GONE : VISIBLE);

        // The same dimension pads each label's sides and, as an end margin, separates it from the
        // next label.
        final int space = getResources().getDimensionPixelSize(R.dimen.space_4);
        for (final Track track : tracks) {
            final TextView label = new TextView(getContext());
            label.setText(track.getTitle());
            // Sizing in sp keeps the labels scaled with the user's font size setting.
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setTextColor(getResources().getColor(android.R.color.white));
            label.setPadding(space, 0, space, 0);
            label.setBackgroundColor(track.getColor() != null
                    ? track.getColor().getColor()
                    : getResources().getColor(R.color.schedule_track_default));
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(space);
            addView(label, params);
        }
    }
}
