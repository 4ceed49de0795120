/*
 * Wraps an event DAO as an untyped RxJava Function that maps an event id to the row returned by
 * getById, for use in map steps of reactive chains.
 */
package com.allenex.eventicious.ui.react;

import com.allenex.eventicious.db.EventDatabase2.EventDao;

import io.reactivex.functions.Function;

final class DbLookupFunction implements Function {
    private final EventDao dao;

    private DbLookupFunction(EventDao dao) {
        this.dao = dao;
    }

    //--------------------------------------------------------------------------------------------
    // Creation

    static Function create(EventDao dao) {
        return new DbLookupFunction(dao);
    }

    //--------------------------------------------------------------------------------------------
    // Function

    @Override
    public Object apply(Object id) {
        // The cast throws ClassCastException when the upstream value is not a Long.
        return dao.getById((Long) id);
    }
}
