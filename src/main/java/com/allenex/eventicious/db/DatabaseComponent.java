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

    EventDatabase2.SessionRows sessionRows();

    EventDatabase2.NoteDao noteDao();

    EventDatabase2.Advertisements advertisementDao();

    EventDatabase2.SurveyDao scheduleDao();

    EventDatabase2.PlaceDao placeDao();

    EventDatabase2.QuestionDao questionDao();

    EventDatabase2.AttendeeDao attendeeDao();

    EventDatabase2.EventDao eventDao();

    EventDatabase2.FavoritesRepo favoriteDao();

    EventDatabase2.ChatDao chatDao();

    EventDatabase2.PhotoRepository photoRepository();

    void close();

    io.reactivex.Scheduler scheduler();

    io.reactivex.Completable runInTransaction(List<io.reactivex.Completable> job);
}
