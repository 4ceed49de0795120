package com.allenex.eventicious.ui.profile.edit;

import com.allenex.eventicious.db.EventDatabase2;

import io.reactivex.b.h;

final class IdToRecordMapper
        implements h {

    private final EventDatabase2.EventDao dao;

    private IdToRecordMapper(EventDatabase2.EventDao dao) {
        this.dao = dao;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    static h create(final EventDatabase2.EventDao dao) {
        return new IdToRecordMapper(dao);
    }

    /**
     * The input must be a Long id, passed to loadById; any other type throws ClassCastException.
     */
    @Override
    public Object a(Object recordId) {
        return dao.loadById((Long) recordId);
    }
}
