package com.allenex.eventicious.ui.profile.edit;

import com.allenex.eventicious.db.EventDatabase2;

import io.reactivex.b.h;

final class IdToCountryMapper
        implements h {

    private final EventDatabase2.EventDao dao;

    private IdToCountryMapper(EventDatabase2.EventDao dao) {
        this.dao = dao;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    static h create(final EventDatabase2.EventDao dao) {
        return new IdToCountryMapper(dao);
    }

    /**
     * The input must be a Long id; any other type throws ClassCastException at the cast.
     */
    @Override
    public Object a(Object countryId) {
        return dao.findById((Long) countryId);
    }
}
