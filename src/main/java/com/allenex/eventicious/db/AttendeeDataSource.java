/*
 * Reads and writes attendee rows through a reactive requery store. Most reads first ask the event
 * query for the event's current locale and then scope the attendee query to that locale. The list
 * streams rerun when EntityChangeTracker reports changed entity types, and switchMap moves them to
 * the newest query. Each selected Tuple becomes an AttendeeRecord through one shared mapper.
 * Searches add a LIKE filter built from the search terms, and favorite state comes from a join on
 * favorite rows whose DEVICE_ID equals a passed string.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;
import com.allenex.eventicious.db.entities.CurrentLocaleEntity;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.FavoriteEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.internal.functions.Functions;
import io.reactivex.Single;
import io.requery.meta.StringAttribute;
import io.requery.query.function.Substr;
import io.requery.query.Result;
import io.requery.query.Limit;
import io.requery.query.Selection;
import io.requery.query.Tuple;
import io.requery.query.WhereAndOr;
import io.requery.query.LogicalCondition;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

final class AttendeeDataSource implements EventDatabase2.AttendeeDao {
    /**
     * Sort order for attendee lists: the upper-cased first name, then the upper-cased email, so
     * letter case doesn't affect the order; "anna" sorts before "Bob".
     */
    private static final io.requery.query.Expression<?>[] ATTENDEE_FILTER_KEYS = {
            AttendeeEntity.FIRST_NAME.upper(),
            AttendeeEntity.EMAIL.upper()
    };

    /**
     * The text columns that each search term is matched against in buildNameFilter; adding a
     * column here widens every search.
     */
    private static final List<StringAttribute<?, ?>> ATTENDEE_ENTITIES = Arrays.asList(
            AttendeeEntity.EMAIL,
            AttendeeEntity.FIRST_NAME,
            AttendeeEntity.DETAILS,
            AttendeeEntity.COMPANY,
            AttendeeEntity.LAST_NAME,
            AttendeeEntity.TAGS,
            AttendeeEntity.KEYWORDS
    );

    /**
     * Turns each selected Tuple into an AttendeeRecord; one shared instance is enough because the
     * mapper keeps no state.
     */
    private static final RowMapper<Tuple, EventDatabase2.AttendeeDao.AttendeeRecordView>
            ATTENDEE_MAPPER = new AttendeeRecordMapper();

    private final io.requery.reactivex.ReactiveEntityStore<Object> entityStore;
    private final SchemaVersion schemaVersion;
    /**
     * Supplies the event's current locale, which the attendee reads below use to scope their
     * queries.
     */
    private final EventDatabase2.EventQuery eventDataSource;
    /**
     * Source of the change notifications that rerun the list streams.
     */
    private final EntityChangeTracker changeTracker;

    AttendeeDataSource(
            io.requery.reactivex.ReactiveEntityStore<Object> entityStore,
            SchemaVersion schemaVersion,
            EventDatabase2.EventQuery eventDataSource,
            EntityChangeTracker changeTracker
    ) {
        this.entityStore = entityStore;
        this.schemaVersion = schemaVersion;
        this.eventDataSource = eventDataSource;
        this.changeTracker = changeTracker;
    }

    @Override
    public Single<Long> getLatestUpdate(long eventId, String code) {
        // The query runs when the Single is subscribed, not when this method is called, and it
        // keeps only the row with the newest UPDATED_AT for the event and locale.
        return Single
                .fromCallable(() -> entityStore.select(AttendeeEntity.class)
                        .where(AttendeeEntity.EVENT_ID.eq(eventId).and(AttendeeEntity.LOCALE.eq(code)))
                        .orderBy(AttendeeEntity.UPDATED_AT.desc())
                        .limit(1)
                        .get()
                        .toList())
                .map(d -> {
                    // With no attendee rows for that event and locale the result is 0; otherwise
                    // it is the newest row's value, e.g. 1500 when the rows carry 1200 and 1500.
                    if (d == null || d.isEmpty()) {
                        return 0L;
                    } else {
                        return d.get(0).getUpdatedAt();
                    }
                });
    }

    @Override
    public io.reactivex.Observable<Attendee> observeAttendee(long eventId, long attendeeId) {
        // Each current locale emitted for the event runs a new lookup of the attendee with that ID
        // in that locale; if the event has no stored locale, nothing is emitted.
        return eventDataSource.getCurrentLocale(eventId)
                .flatMap(le -> eventAttendeeQuery(le.getLocale(), attendeeId)
                        .get()
                        .observableResult()
                        .flatMap(io.requery.reactivex.ReactiveResult::observable));
    }

    @Override
    public io.reactivex.Maybe<Attendee> findAttendee(long eventId, long id) {
        // Completes empty when the event has no stored current locale or when no attendee with
        // that ID exists in that locale; the identity map only retypes AttendeeEntity as Attendee.
        return eventDataSource.findCurrentLocale(eventId)
                .flatMap(le -> eventAttendeeQuery(le.getLocale(), id)
                        .get()
                        .maybe()
                        .map(Functions.identity()));
    }

    @Override
    public io.reactivex.Maybe<Attendee> findById(long eventId) {
        // Compares the given value with the attendee ID column and applies no locale filter.
        return eventQuery(eventId)
                .get()
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public io.reactivex.Maybe<Attendee> findAttendeeByLocale(long eventId, String query) {
        // The first argument is used as the locale and the second as the attendee ID.
        return eventAttendeeQuery(query, eventId)
                .get()
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public io.reactivex.Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> observeAttendees(long eventId, String term) {
        // All roles are requested, so ATTENDEE is among them and the hidden-row condition in
        // buildAttendeeQuery keeps hidden attendees out.
        return attendeesWithRoles(eventId, EnumSet.allOf(Attendee.Role.class), term);
    }

    @Override
    public io.reactivex.Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> observeSpeakers(long eventId, String term) {
        // Speakers only; because ATTENDEE is absent from the roles, the hidden-row condition also
        // lets hidden speakers through.
        return attendeesWithRoles(eventId, EnumSet.of(Attendee.Role.SPEAKER), term);
    }

    private io.reactivex.Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> attendeesWithRoles(
            long eventId,
            Set<Attendee.Role> roles,
            String term
    ) {
        // The leading just(0) runs the query once straight away. After that, only change sets that
        // contain Favorite trigger a rerun, because favorite state is part of each row. switchMap
        // drops the previous locale lookup and query when a new trigger arrives. Passing -1 as the
        // excluded ID and no filter terms returns the whole list, and term is compared with the
        // favorite DEVICE_ID.
        return io.reactivex.Observable
                .merge(io.reactivex.Observable.just(0),
                        changeTracker.observeChangedTypes().filter(s -> s.contains(Favorite.class)))
                .switchMap(v -> eventDataSource.getCurrentLocale(eventId))
                .switchMap(le -> buildAttendeeQuery(le.getLocale(), eventId, -1L,
                        roles,
                        Collections.emptyList(), term)
                        .get()
                        .observableResult()
                        .map(Result::iterator)
                        .map(result -> new LazyIterator<>(result, ATTENDEE_MAPPER)));
    }

    @Override
    public io.reactivex.Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> observeFavoriteAttendees(long eventId, String query) {
        // Favorites of every role, limited by the same hidden-row rule as the full list.
        return attendeesByRole(eventId, EnumSet.allOf(Attendee.Role.class), query);
    }

    @Override
    public io.reactivex.Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> observeFavoriteSpeakers(long eventId, String query) {
        return attendeesByRole(eventId, EnumSet.of(Attendee.Role.SPEAKER), query);
    }

    private io.reactivex.Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> attendeesByRole(
            long eventId,
            Set<Attendee.Role> roles,
            String query
    ) {
        // Unlike attendeesWithRoles, this stream reruns on change sets containing Attendee rather
        // than Favorite, and its query inner-joins favorites so only favorited rows appear.
        return io.reactivex.Observable
                .merge(io.reactivex.Observable.just(0),
                        changeTracker.observeChangedTypes().filter(s -> s.contains(Attendee.class)))
                .switchMap(v -> eventDataSource.getCurrentLocale(eventId))
                .switchMap(le -> buildRoleAttendeeQuery(le.getLocale(), eventId, roles, query)
                        .get()
                        .observableResult()
                        .map(Result::iterator)
                        .map(result -> new LazyIterator<>(result, ATTENDEE_MAPPER)));
    }

    @Override
    public io.reactivex.Completable deleteAll(List<String> ids) {
        // An empty list completes at once without issuing any delete.
        if (ids.isEmpty()) {
            return io.reactivex.Completable.complete();
        }

        // processInBatches receives the IDs, 1 and the schema version; for each group of records
        // it is handed, the function deletes the attendees whose EXTERNAL_ID is in that group, and
        // the delete counts are dropped.
        return DatabaseTransactions.processInBatches(ids, 1, schemaVersion, records -> entityStore
                .delete(AttendeeEntity.class)
                .where(AttendeeEntity.EXTERNAL_ID.in(records))
                .get()
                .single())
                .ignoreElement();
    }

    @Override
    public io.reactivex.Completable insertAll(List<Attendee> attendees) {
        // Maps the domain objects to entities and then upserts them, so rows whose key already
        // exists are updated rather than inserted a second time.
        return Single.just(EntityMapper.toEntities(attendees))
                .flatMap(EntityInsertMapper.create(entityStore))
                .ignoreElement();
    }

    @Override
    public io.reactivex.Observable<String> observeAttendeeIndex(long eventId) {
        return eventDataSource.getCurrentLocale(eventId)
                .flatMap(le -> {
                    // A one-row FIRST_NAME probe over the whole attendee table; its values are
                    // never read, and each emission of its observable result only starts a new
                    // index stream.
                    final io.requery.reactivex.ReactiveResult<Tuple> query = entityStore
                            .select(new io.requery.query.Expression[]{AttendeeEntity.FIRST_NAME})
                            .from(AttendeeEntity.class)
                            .limit(1)
                            .get();

                    // NameConcatObservable is given the distinct upper-case first letters that
                    // speakerQuery finds for this event and locale.
                    return query.observableResult()
                            .flatMap(d -> new NameConcatObservable(
                                    speakerQuery(eventId, le).get().observable()
                            ));
                });
    }

    @Override
    public io.reactivex.Observable<String> observeSpeakerIndex(long eventId) {
        // Follows the same probe-then-index steps as observeAttendeeIndex, but the letters come
        // only from rows with the SPEAKER role.
        return eventDataSource.getCurrentLocale(eventId).flatMap(le -> entityStore
                .select(new io.requery.query.Expression[]{AttendeeEntity.FIRST_NAME})
                .from(AttendeeEntity.class)
                .limit(1)
                .get()
                .observableResult()
                .flatMap(d -> new NameConcatObservable(
                        speakerQuery(eventId, le)
                                .and(AttendeeEntity.ROLE.eq(Attendee.Role.SPEAKER))
                                .get()
                                .observable()
                )));
    }

    @Override
    public io.reactivex.Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> searchAttendees(
            long eventId,
            Collection<String> searchTerms,
            String query
    ) {
        // All roles, with -1 passed as the ID to exclude.
        return queryAttendeesInCollection(
                eventId,
                -1L,
                EnumSet.allOf(Attendee.Role.class),
                searchTerms,
                query
        );
    }

    @Override
    public io.reactivex.Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> searchAttendeesExcept(
            long eventId,
            Collection<String> searchTerms,
            String term,
            long attendeeId
    ) {
        // The same search, except that ID.ne leaves out the attendee with attendeeId.
        return queryAttendeesInCollection(
                eventId,
                attendeeId,
                EnumSet.allOf(Attendee.Role.class),
                searchTerms,
                term
        );
    }

    @Override
    public io.reactivex.Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> searchSpeakers(
            long eventId,
            Collection<String> searchTerms,
            String query
    ) {
        // Speakers only, so hidden speakers can appear here, as they do in observeSpeakers.
        return queryAttendeesInCollection(
                eventId,
                -1L,
                EnumSet.of(Attendee.Role.SPEAKER),
                searchTerms,
                query
        );
    }

    private io.reactivex.Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> queryAttendeesInCollection(
            long eventId,
            long attendeeId,
            Set<Attendee.Role> speakers,
            Collection<String> searchTerms,
            String term
    ) {
        // Reruns on Favorite changes, in the same way as attendeesWithRoles.
        return io.reactivex.Observable
                .merge(io.reactivex.Observable.just(0),
                        changeTracker.observeChangedTypes().filter(s -> s.contains(Favorite.class)))
                .switchMap(v -> eventDataSource.getCurrentLocale(eventId))
                .switchMap(le -> {
                    // With no search terms, the query asks for EXTERNAL_ID to be both null and not
                    // null, which no row satisfies. The stream therefore emits an empty iterator
                    // instead of the full list, but still reruns on triggers. It selects only ID,
                    // which fits ATTENDEE_MAPPER only because no row ever reaches the mapper.
                    if (searchTerms.isEmpty()) {
                        return entityStore.select(new io.requery.query.Expression[]{AttendeeEntity.ID})
                                .where(AttendeeEntity.EXTERNAL_ID.isNull())
                                .and(AttendeeEntity.EXTERNAL_ID.notNull())
                                .get()
                                .observableResult();
                    } else {
                        return buildAttendeeQuery(
                                le.getLocale(), eventId, attendeeId, speakers, searchTerms, term
                        )
                                .get()
                                .observableResult();
                    }
                })
                .map(Result::iterator)
                .map(result -> new LazyIterator<>(result, ATTENDEE_MAPPER));
    }

    @Override
    public Single<Boolean> isFavorite(Attendee attendee, String term) {
        // True when a non-deleted ATTENDEE favorite exists for the attendee's event and ID with a
        // DEVICE_ID equal to term; toSingle turns an empty result into false.
        return entityStore.select(FavoriteEntity.class)
                .where(FavoriteEntity.EVENT_ID.eq(attendee.getEventId()))
                .and(FavoriteEntity.DELETED.eq(false))
                .and(FavoriteEntity.DEVICE_ID.eq(term))
                .and(FavoriteEntity.ENTITY_ID.eq(attendee.getId()))
                .and(FavoriteEntity.ENTITY_TYPE.eq(Favorite.EntityType.ATTENDEE))
                .get()
                .maybe()
                .map(f -> true)
                .toSingle(false);
    }

    /**
     * Left-joins the favorite rows for this event and DEVICE_ID, so every attendee appears even
     * when not favorited, with a null favorite ENTITY_ID in that case. The hidden condition reads
     * HIDDEN = false OR HIDDEN <> containsAttendee. When ATTENDEE is among the roles this becomes
     * false OR <> true, so only unhidden rows pass. Without ATTENDEE it becomes false OR <> false,
     * so hidden rows pass too.
     */
    private Limit<io.requery.reactivex.ReactiveResult<Tuple>> buildAttendeeQuery(
            String locale,
            long eventId,
            long attendeeId,
            Set<Attendee.Role> speakers,
            Collection<String> filterNames,
            String searchTerm
    ) {
        //@formatter:off

        // hidden rows are left out whenever plain attendees are requested
        final WhereAndOr<io.requery.reactivex.ReactiveResult<Tuple>> query =
                selectAttendees(entityStore)
                        .from(AttendeeEntity.class)
                        .leftJoin(FavoriteEntity.class)
                        .on(AttendeeEntity.ID.eq(FavoriteEntity.ENTITY_ID))
                        .and(FavoriteEntity.EVENT_ID.eq(eventId))
                        .and(FavoriteEntity.DEVICE_ID.eq(searchTerm))
                        .and(FavoriteEntity.DELETED.eq(false))
                        .and(FavoriteEntity.ENTITY_TYPE.eq(Favorite.EntityType.ATTENDEE))
                        .where(AttendeeEntity.EVENT_ID.eq(eventId))
                        .and(AttendeeEntity.LOCALE.eq(locale))
                        .and(AttendeeEntity.ROLE.in(speakers))
                        .and(AttendeeEntity.HIDDEN_FROM_ATTENDEES.eq(false)
                                .or(AttendeeEntity.HIDDEN_FROM_ATTENDEES.ne(speakers.contains(Attendee.Role.ATTENDEE))))
                        .and(AttendeeEntity.ID.ne(attendeeId));

        // Null when filterNames is empty, and then no text filter is added.
        final LogicalCondition<?, ?> nameFilter = buildNameFilter(filterNames);

        final WhereAndOr<io.requery.reactivex.ReactiveResult<Tuple>> filterQuery;
        if (nameFilter != null) {
            filterQuery = query.and(nameFilter);
        } else {
            filterQuery = query;
        }

        // Ordering is added last, after the optional filter, so it applies in both branches.
        return filterQuery.orderBy(ATTENDEE_FILTER_KEYS);

        //@formatter:on
    }

    /**
     * Starts from favorite rows and inner-joins attendees, so only attendees favorited for this
     * event and for DEVICE_ID equal to searchTerm appear. The event filter sits on the favorite
     * row, and the role and hidden rules are the same as in buildAttendeeQuery.
     */
    private Limit<io.requery.reactivex.ReactiveResult<Tuple>> buildRoleAttendeeQuery(
            String locale,
            long eventId,
            Set<Attendee.Role> speakers,
            String searchTerm
    ) {
        //@formatter:off
        return selectAttendees(entityStore)
                .from(FavoriteEntity.class)
                .join(AttendeeEntity.class)
                .on(AttendeeEntity.ID.eq(FavoriteEntity.ENTITY_ID))
                .where(FavoriteEntity.EVENT_ID.eq(eventId))
                .and(FavoriteEntity.DEVICE_ID.eq(searchTerm))
                .and(FavoriteEntity.DELETED.eq(false))
                .and(FavoriteEntity.ENTITY_TYPE.eq(Favorite.EntityType.ATTENDEE))
                .and(AttendeeEntity.LOCALE.eq(locale))
                .and(AttendeeEntity.ROLE.in(speakers))
                .and(AttendeeEntity.HIDDEN_FROM_ATTENDEES.eq(false)
                        .or(AttendeeEntity.HIDDEN_FROM_ATTENDEES.ne(speakers.contains(Attendee.Role.ATTENDEE))))
                .orderBy(ATTENDEE_FILTER_KEYS);
        //@formatter:on
    }

    /**
     * Every term has to match at least one of the searchable columns.
     */
    private LogicalCondition<?, ?> buildNameFilter(Collection<String> filterNames) {
        // Stays null when there are no terms, which buildAttendeeQuery checks for.
        LogicalCondition<?, ?> result = null;

        for (String n : filterNames) {
            // Wraps the upper-cased term in % wildcards for a contains match: "ann" becomes
            // "%ANN%", which matches "Joanna" because the column is upper-cased as well.
            final String template = String.format("%%%s%%", n.toUpperCase());

            LogicalCondition<?, ?> cr = null;
            // ORs together one LIKE per searchable column, so a term that matches any one column
            // is enough.
            for (StringAttribute<?, ?> e : ATTENDEE_ENTITIES) {
                final LogicalCondition<?, ?> cr1 = e.upper().like(template);

                if (cr != null) {
                    cr = (LogicalCondition<?, ?>) cr.or(cr1);
                } else {
                    cr = cr1;
                }
            }

            // Terms are ANDed, so ["ann", "acme"] keeps only rows where both strings occur, each
            // in some column.
            if (result == null) {
                result = cr;
            } else {
                result = (LogicalCondition<?, ?>) result.and(cr);
            }

        }
        return result;
    }

    private WhereAndOr<io.requery.reactivex.ReactiveResult<AttendeeEntity>> eventQuery(long eventId) {
        // Compares the ID column, not EVENT_ID, with the argument.
        return entityStore.select(AttendeeEntity.class)
                .where(AttendeeEntity.ID.eq(eventId));
    }

    private WhereAndOr<io.requery.reactivex.ReactiveResult<AttendeeEntity>> eventAttendeeQuery(
            String term,
            long eventId) {
        return eventQuery(eventId)
                .and(AttendeeEntity.LOCALE.eq(term));
    }

    private WhereAndOr<io.requery.reactivex.ReactiveResult<Tuple>> speakerQuery(long eventId, CurrentLocaleEntity le) {
        // Selects the DISTINCT first characters of the upper-cased first name, skipping null and
        // empty names; SQL substr counts from 1, so (1, 1) is the first character. For example,
        // "anna", "Alex" and "bob" give "A" and "B".
        return entityStore
                .select(new io.requery.query.Expression[]{Substr.substr(AttendeeEntity.FIRST_NAME.upper(), 1, 1)})
                .distinct()
                .from(AttendeeEntity.class)
                .where(AttendeeEntity.FIRST_NAME.notNull())
                .and(AttendeeEntity.FIRST_NAME.ne(""))
                .and(AttendeeEntity.EVENT_ID.eq(eventId))
                .and(AttendeeEntity.LOCALE.eq(le.getLocale()));
    }

    /**
     * The raw Selection cast retypes the multi-column select as a Tuple result. The column list
     * must include every attribute that AttendeeRecordMapper reads, including
     * FavoriteEntity.ENTITY_ID for the favorite flag.
     */
    private static Selection<io.requery.reactivex.ReactiveResult<Tuple>> selectAttendees(io.requery.reactivex.ReactiveEntityStore<Object> entityStore) {
        //@formatter:off
        return (Selection<io.requery.reactivex.ReactiveResult<Tuple>>) (Selection) entityStore.select(new io.requery.query.Expression[]{
                AttendeeEntity.EVENT_ID,
                AttendeeEntity.ID,
                AttendeeEntity.EMAIL,
                AttendeeEntity.FIRST_NAME,
                AttendeeEntity.LAST_NAME,
                AttendeeEntity.COMPANY,
                AttendeeEntity.POSITION,
                AttendeeEntity.ROLE,
                AttendeeEntity.FLAGGED,
                AttendeeEntity.HIDDEN_FROM_ATTENDEES,
                AttendeeEntity.PHOTO_URL,
                AttendeeEntity.USER_ID,
                FavoriteEntity.ENTITY_ID
        });
        //@formatter:on
    }

    /**
     * A plain holder whose package-private fields AttendeeRecordMapper fills once for each row.
     */
    private static final class AttendeeRecord implements EventDatabase2.AttendeeDao.AttendeeRecordView {
        long eventId;
        /**
         * Holds the attendee ID column, not USER_ID.
         */
        long userId;
        String email;
        String firstName;
        String lastName;
        String company;
        String position;
        Attendee.Role role;
        boolean flagged;
        /**
         * True when a favorite row for this attendee was joined.
         */
        boolean favorite;
        String photo;
        /**
         * Whether the attendee has a chat user.
         */
        boolean authorized;

        @Override
        public long getEventId() {
            return eventId;
        }

        @Override
        public long getUserId() {
            return userId;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public String getFirstName() {
            return firstName;
        }

        @Override
        public String getLastName() {
            return lastName;
        }

        @Override
        public String getCompany() {
            return company;
        }

        @Override
        public String getPosition() {
            return position;
        }

        @Override
        public Attendee.Role getRole() {
            return role;
        }

        @Override
        public boolean isFlagged() {
            return flagged;
        }

        @Override
        public boolean isFavorite() {
            return favorite;
        }

        @Override
        public String getPhoto() {
            return photo;
        }

        @Override
        public boolean isAuthorized() {
            return authorized;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AttendeeRecord record = (AttendeeRecord) o;
            return eventId == record.eventId &&
                    userId == record.userId &&
                    flagged == record.flagged &&
                    favorite == record.favorite &&
                    authorized == record.authorized &&
                    Objects.equals(photo, record.photo) &&
                    Objects.equals(email, record.email) &&
                    Objects.equals(firstName, record.firstName) &&
                    Objects.equals(lastName, record.lastName) &&
                    Objects.equals(company, record.company) &&
                    Objects.equals(position, record.position) &&
                    role == record.role;
        }

        @Override
        public int hashCode() {
            // Leaves out photo and authorized; this stays consistent with equals, because equal
            // records still agree on every hashed field.
            return Objects.hash(eventId, userId, email, firstName, lastName, company, position, role, flagged, favorite);
        }
    }

    private static final class AttendeeRecordMapper
            implements RowMapper<Tuple, EventDatabase2.AttendeeDao.AttendeeRecordView> {
        @Override
        public EventDatabase2.AttendeeDao.AttendeeRecordView map(Tuple value) {
            final AttendeeRecord attendeeRecord = new AttendeeRecord();
            attendeeRecord.eventId = value.get(AttendeeEntity.EVENT_ID);
            // As a result, getUserId returns the attendee's row ID.
            attendeeRecord.userId = value.get(AttendeeEntity.ID);
            attendeeRecord.email = value.get(AttendeeEntity.EMAIL);
            attendeeRecord.firstName = value.get(AttendeeEntity.FIRST_NAME);
            attendeeRecord.lastName = value.get(AttendeeEntity.LAST_NAME);
            attendeeRecord.company = value.get(AttendeeEntity.COMPANY);
            attendeeRecord.position = value.get(AttendeeEntity.POSITION);
            attendeeRecord.role = value.get(AttendeeEntity.ROLE);
            final Boolean fl = value.get(AttendeeEntity.FLAGGED);
            // A null FLAGGED is read as false.
            attendeeRecord.flagged = fl != null && fl;
            final Long fav = value.get(FavoriteEntity.ENTITY_ID);
            // In the left-joined query, ENTITY_ID is null for attendees without a matching
            // favorite, so they read as not favorite.
            attendeeRecord.favorite = fav != null && fav == attendeeRecord.userId;
            attendeeRecord.photo = value.get(AttendeeEntity.PHOTO_URL);
            // authorized depends only on whether USER_ID is non-null.
            attendeeRecord.authorized = value.get(AttendeeEntity.USER_ID) != null;
            return attendeeRecord;
        }
    }
}
