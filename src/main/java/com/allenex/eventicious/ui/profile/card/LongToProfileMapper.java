package com.allenex.eventicious.ui.profile.card;

import com.allenex.eventicious.db.EventDatabase2.EventDao;

import io.reactivex.b.h;

/**
 * Looks up a profile by id in the DAO. The input must be a Long or the cast fails.
 */
final class LongToProfileMapper implements h {
    private final EventDao profileDao;

    private LongToProfileMapper(EventDao profileDao) {
        this.profileDao = profileDao;
    }

    static h create(EventDao profileDao) {
        return new LongToProfileMapper(profileDao);
    }

    @Override
    public Object a(Object o) {
        return profileDao.findById((long) o);
    }
}
