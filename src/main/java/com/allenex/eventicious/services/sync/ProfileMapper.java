/*
 * Adapts EventDao.saveFetchedProfile to an RxJava Function so ProfileObservable can pass it to
 * flatMapCompletable. apply casts its input to EventEntity and returns whatever the DAO returns,
 * which that caller needs to be a CompletableSource.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity;

import io.reactivex.functions.Function;

final class ProfileMapper implements Function {
    private final EventDatabase2.EventDao profileDao;

    private ProfileMapper(EventDatabase2.EventDao profileDao) {
        this.profileDao = profileDao;
    }

    @Override
    public Object apply(Object e) {
        return profileDao.saveFetchedProfile((EventEntity) e);
    }

    static Function create(EventDatabase2.EventDao profileDao) {
        return new ProfileMapper(profileDao);
    }
}
