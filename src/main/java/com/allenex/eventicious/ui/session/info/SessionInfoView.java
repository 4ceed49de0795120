/*
 * Lists a session's track titles and its speakers in text views inside a scroll view. show
 * collects the track titles and speaker lines, then sets the texts and hides whichever parts are
 * empty; when both are empty, the tracks view shows the empty note instead. show can be called
 * again for another session, because each call sets the text and visibility of all three views.
 */
package com.allenex.eventicious.ui.session.info;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.SessionSpeaker;
import com.allenex.eventicious.db.entities.Track;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a session's tracks and speakers, or a note when it has neither. Scrolls along with the
 * session screen's app bar.
 */
final class SessionInfoView extends NestedScrollView {

    private final TextView tracksView;
    private final TextView speakersTitleView;
    private final TextView speakersView;

    SessionInfoView(final Context context) {
        super(context);

        inflate(context, R.layout.v_session_info, this);

        tracksView = findViewById(R.id.session_info_tracks);
        speakersTitleView = findViewById(R.id.session_info_speakers_title);
        speakersView = findViewById(R.id.session_info_speakers);
    }

    void show(final Session session) {
        final List<String> tracks = new ArrayList<>();
        // A null track or speaker list counts as empty.
        if (session.getTracks() != null) {
            for (final Track track : session.getTracks()) {
                tracks.add(track.getTitle());
            }
        }

        // One speaker a line: the name, then position and company where known.
        final List<String> speakers = new ArrayList<>();
        if (session.getSpeakers() != null) {
            for (final SessionSpeaker speaker : session.getSpeakers()) {
                // Speakers without an attendee are skipped and add no line.
                if (speaker.getAttendee() == null) {
                    continue;
                }

                final String title = ContactFormatter.formatTitle(speaker.getAttendee());
                speakers.add(TextUtils.isEmpty(title)
                        ? ContactFormatter.format(speaker.getAttendee())
                        : ContactFormatter.format(speaker.getAttendee()) + "\n" + title);
            }
        }

        if (tracks.isEmpty() && speakers.isEmpty()) {
            tracksView.setText(R.string.session_info_empty);
        } else {
            tracksView.setText(TextUtils.join(", ", tracks));
        }
        // Visibility follows the text length, so the view stays visible for the empty note but
        // hides when there are speakers and no tracks, because joining no tracks gives empty text.
        tracksView.setVisibility(tracksView.length() > 0 ? VISIBLE : GONE);

        // Speaker entries are separated by a blank line. For example, two speakers give a name, a
        // title, a blank line, then a name.
        speakersView.setText(TextUtils.join("\n\n", speakers));
        // The speakers title and list are hidden together when no speaker line was built.
        speakersTitleView.setVisibility(speakers.isEmpty() ? GONE : VISIBLE);
        speakersView.setVisibility(speakers.isEmpty() ? GONE : VISIBLE);
    }
}
