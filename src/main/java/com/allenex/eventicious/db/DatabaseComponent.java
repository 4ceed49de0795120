package com.allenex.eventicious.db;

import java.util.List;

/**
 * Entry point for every data source built over one database. After close() none of them should be
 * used.
 */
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

    io.reactivex.Completable applyBatch(List<io.reactivex.Completable> job);
}
