package com.allenex.eventicious.db;

import java.util.List;

/**
 * Entry point for every data source built over one database. After close() none of them should be
 * used.
 */
public interface DatabaseComponent {
    DataSources.EventQuery eventQuery();

    DataSources.MembershipStore membershipStore();

    DataSources.AttendeeDao2 attendeeDao2();

    DataSources.SessionRows sessionRows();

    DataSources.NoteDao noteDao();

    DataSources.AdvertisementDao advertisementDao();

    DataSources.ScheduleDao scheduleDao();

    DataSources.PlaceDao placeDao();

    DataSources.QuestionDao questionDao();

    DataSources.AttendeeDao attendeeDao();

    DataSources.EventDao eventDao();

    DataSources.FavoriteDao favoriteDao();

    DataSources.ChatDao chatDao();

    DataSources.PhotoRepository photoRepository();

    void close();

    io.reactivex.r scheduler();

    io.reactivex.a_2 runInTransaction(List<io.reactivex.a_2> job);
}
