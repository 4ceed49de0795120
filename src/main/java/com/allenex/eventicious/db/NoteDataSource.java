package com.allenex.eventicious.db;

import io.requery.reactivex.ReactiveEntityStore;

/**
 * Notes of an event. No caller reads or writes notes yet, so it holds no queries and keeps none
 * of the arguments EventDatabase passes.
 */
final class NoteDataSource implements EventDatabase2.NoteDao {

    NoteDataSource(
            ReactiveEntityStore<Object> entityStore,
            SchemaVersion schemaVersion,
            EventDatabase2.EventQuery eventDataSource
    ) {
    }
}
