package com.allenex.eventicious.ui.react;

import com.allenex.eventicious.db.EventDatabase2.EventDao;

import io.reactivex.b.h;

final class DbLookupFunction implements h {
    private final EventDao dao;

    private DbLookupFunction(EventDao dao) {
        this.dao = dao;
    }

    //--------------------------------------------------------------------------------------------
    // Creation

    static h create(EventDao dao) {
        return new DbLookupFunction(dao);
    }

    //--------------------------------------------------------------------------------------------
    // Function

    @Override
    public Object a(Object id) {
        // The id must be a Long, or the cast throws ClassCastException.
        return dao.getById((Long) id);
    }
}
