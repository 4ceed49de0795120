/*
 * Produces a tab label with the number of unread questions in one session. It follows the current
 * event, switches to that event's unread-count stream for this session, and formats each count as
 * text. When the event changes, the old count stream is replaced.
 */
package com.allenex.eventicious.ui.session.question;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.pager.Tab;

import io.reactivex.Observable;

import java.util.Locale;

final class QuestionCountSource implements Tab.TitleSource {
    private final EventServices.EventManager eventSettings;
    private final EventDatabase2.QuestionDao questionDao;
    private final long sessionId;

    QuestionCountSource(
            final EventServices.EventManager eventSettings,
            final EventDatabase2.QuestionDao questionDao,
            final long sessionId) {
        this.eventSettings = eventSettings;
        this.questionDao = questionDao;
        this.sessionId = sessionId;
    }

    @Override
    public Observable<CharSequence> getTitle() {
        return eventSettings.observeEvent()
                .map(EventServices.EventData::getEventId)
                .switchMap(eventId -> questionDao.observeUnreadCount(eventId, sessionId))
                .map(count -> {
                    if (count > 0) {
                        return String.format(Locale.US, "%d", Math.min(count, 99));
                    }

                    return "";
                });
    }
}
