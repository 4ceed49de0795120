/*
 * An RxJava Function that looks up a DAO record by findById; the untyped input must be a Long, or
 * the cast throws ClassCastException.
 */
package com.allenex.eventicious.ui.profile.edit;

import com.allenex.eventicious.db.EventDatabase2;

import io.reactivex.functions.Function;

final class IdToCountryMapper
        implements Function {

    private final EventDatabase2.EventDao dao;

    private IdToCountryMapper(EventDatabase2.EventDao dao) {
        this.dao = dao;
    }

    static Function create(final EventDatabase2.EventDao dao) {
        return new IdToCountryMapper(dao);
    }

    @Override
    public Object apply(Object countryId) {
        return dao.findById((Long) countryId);
    }
}
