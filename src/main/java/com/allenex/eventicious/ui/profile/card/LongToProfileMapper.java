/*
 * Maps a profile id to the result of EventDao.findById. The input is cast to long, so it must be a
 * non-null Long. ProfileCardRepository uses this mapper inside flatMapMaybe.
 */
package com.allenex.eventicious.ui.profile.card;

import com.allenex.eventicious.db.EventDatabase2.EventDao;

import io.reactivex.functions.Function;

final class LongToProfileMapper implements Function {
    private final EventDao profileDao;

    private LongToProfileMapper(EventDao profileDao) {
        this.profileDao = profileDao;
    }

    static Function create(EventDao profileDao) {
        return new LongToProfileMapper(profileDao);
    }

    @Override
    public Object apply(Object o) {
        return profileDao.findById((long) o);
    }
}
