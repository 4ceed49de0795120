package com.allenex.eventicious.queries;

import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.db.entities.ContentLocaleRecord;
import com.allenex.eventicious.db.entities.CurrentLocaleEntity;
import com.allenex.eventicious.db.entities.CurrentLocaleRecord;

/**
 * Builds the locale rows the event queries store.
 */
public final class LocaleKeys {

    private LocaleKeys() {
    }

    /**
     * The row that makes locale the current locale of the event.
     */
    public static CurrentLocaleEntity forEvent(final long eventId, final String locale) {
        final CurrentLocaleRecord record = new CurrentLocaleRecord();
        record.setEventId(eventId);
        record.setLocale(locale);
        return record;
    }

    /**
     * The row that records locale as a content locale of the event, for the app language.
     */
    public static ContentLocaleEntity keys(final long eventId, final String locale, final String language) {
        final ContentLocaleRecord record = new ContentLocaleRecord();
        record.setEventId(eventId);
        record.setLocale(locale);
        record.setLanguage(language);
        return record;
    }
}
