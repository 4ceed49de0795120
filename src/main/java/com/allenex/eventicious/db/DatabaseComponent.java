/*
 * Gives access to the app's data access objects, a shared scheduler, a batch runner and a close
 * hook, all backed by one database. The default methods are alias getters, and several of them
 * return the same object. For example, getEventInfoDao and getMembershipStore both return
 * membershipStore(), while getAccountDao, getAuthDao and getSettingsDao all return attendeeDao2().
 */
package com.allenex.eventicious.db;

import java.util.List;

public interface DatabaseComponent {
    EventDatabase2.EventQuery eventQuery();

    EventDatabase2.MembershipStore membershipStore();

    EventDatabase2.AttendeeDao2 attendeeDao2();

    EventDatabase2.SessionRows sessionDao();

    EventDatabase2.TrackDao trackDao();

    EventDatabase2.Advertisements advertisementDao();

    EventDatabase2.SurveyDao getSurveys();

    EventDatabase2.MapDao mapDao();

    EventDatabase2.QuestionDao getQuestions();

    EventDatabase2.AttendeeDao attendeeDao();

    EventDatabase2.EventDao eventDao();

    EventDatabase2.FavoritesRepo favoritesRepo();

    EventDatabase2.ChatDao chatDao();

    EventDatabase2.PhotoRepository photoRepository();

    EventDatabase2.ScheduleDao locationDao();

    EventDatabase2.SpeakerDao speakerDao();

    void close();

    io.reactivex.Scheduler scheduler();

    /**
     * Combines the given completables into one Completable; EventDatabase hands them to
     * DatabaseTransactions.runTransaction together with its store and scheduler.
     */
    io.reactivex.Completable applyBatch(List<io.reactivex.Completable> job);

    /*
     * The data sources above under the names the screens and services call them by.
     */

    default EventDatabase2.AttendeeDao getAttendeeDao() {
        return attendeeDao();
    }

    default EventDatabase2.ChatDao getChatDao() {
        return chatDao();
    }

    default EventDatabase2.EventDao getEventDao() {
        return eventDao();
    }

    default EventDatabase2.MembershipStore getEventInfoDao() {
        return membershipStore();
    }

    default EventDatabase2.MembershipStore getMembershipStore() {
        return membershipStore();
    }

    default EventDatabase2.PhotoRepository getPhotoRepository() {
        return photoRepository();
    }

    default EventDatabase2.QuestionDao getQuestionDao() {
        return getQuestions();
    }

    default EventDatabase2.SurveyDao getSurveyDao() {
        return getSurveys();
    }

    default EventDatabase2.FavoritesRepo getFavoriteDao() {
        return favoritesRepo();
    }

    /**
     * getSessionRows and getSessionDao both return sessionDao(), so either can be used.
     */
    default EventDatabase2.SessionRows getSessionRows() {
        return sessionDao();
    }

    default EventDatabase2.SessionRows getSessionDao() {
        return sessionDao();
    }

    /**
     * The signed-in user's profiles, by which access to an event's features is decided.
     */
    default EventDatabase2.EventDao getAccessDao() {
        return eventDao();
    }

    /**
     * The records of the events the user entered, which the auth flow keeps.
     */
    default EventDatabase2.AttendeeDao2 getAccountDao() {
        return attendeeDao2();
    }

    default EventDatabase2.AttendeeDao2 getAuthDao() {
        return attendeeDao2();
    }

    default EventDatabase2.AttendeeDao2 getSettingsDao() {
        return attendeeDao2();
    }

    default EventDatabase2.ScheduleDao getScheduleDao() {
        return locationDao();
    }

    default io.reactivex.Scheduler getScheduler() {
        return scheduler();
    }
}
