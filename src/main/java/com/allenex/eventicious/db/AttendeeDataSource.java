package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;
import com.allenex.eventicious.db.entities.CurrentLocaleEntity;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.FavoriteEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.internal.functions.Functions;
import io.reactivex.s;
import io.requery.meta.l;
import io.requery.query.a.f;
import io.requery.query.ae;
import io.requery.query.af;
import io.requery.query.aj;
import io.requery.query.am;
import io.requery.query.ap;
import io.requery.query.w;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Reads and writes attendees through the shared entity store. Queries that depend on the event's
 * language first read the event's current locale from eventDataSource, so the observing variants
 * run again when that locale changes.
 */
final class AttendeeDataSource implements DataSources.AttendeeDao {
    /**
     * Both list queries end with these two keys, first name ahead of email. Keep them in step so
     * filtered and favorite lists come back the same way.
     */
    private static final io.requery.query.k<?>[] ATTENDEE_FILTER_KEYS = {
            AttendeeEntity.FIRST_NAME.S(),
            AttendeeEntity.EMAIL.S()
    };

    /**
     * Columns that buildNameFilter checks for every search term. Adding a column here widens every
     * search.
     */
    private static final List<l<?, ?>> ATTENDEE_ENTITIES = Arrays.asList(
            AttendeeEntity.EMAIL,
            AttendeeEntity.FIRST_NAME,
            AttendeeEntity.DETAILS,
            AttendeeEntity.COMPANY,
            AttendeeEntity.LAST_NAME,
            AttendeeEntity.TAGS,
            AttendeeEntity.KEYWORDS
    );

    /**
     * The mapper has no fields, so this one instance is shared by every LazyIterator.
     */
    private static final RowMapper<am, DataSources.AttendeeDao.AttendeeRecordView>
            ATTENDEE_MAPPER = new AttendeeRecordMapper();

    private final io.requery.b.b<Object> entityStore;
    private final SchemaVersion schemaVersion;
    private final DataSources.EventQuery eventDataSource;
    private final EntityChangeTracker changeTracker;

    AttendeeDataSource(
            io.requery.b.b<Object> entityStore,
            SchemaVersion schemaVersion,
            DataSources.EventQuery eventDataSource,
            EntityChangeTracker changeTracker
    ) {
        this.entityStore = entityStore;
        this.schemaVersion = schemaVersion;
        this.eventDataSource = eventDataSource;
        this.changeTracker = changeTracker;
    }

    /**
     * Yields 0 when the event has no attendee rows in that locale, so callers get a number instead
     * of an empty result.
     */
    @Override
    public s<Long> getLatestUpdate(long eventId, String code) {
        return s
                .b(() -> entityStore.a(AttendeeEntity.class)
                        .a_(AttendeeEntity.EVENT_ID.b(eventId).a(AttendeeEntity.LOCALE.b(code)))
                        .a(AttendeeEntity.UPDATED_AT.Q())
                        .a(1)
                        .a()
                        .a())
                .e(d -> {
                    if (d == null || d.isEmpty()) {
                        return 0L;
                    } else {
                        return d.get(0).getUpdatedAt();
                    }
                });
    }

    /**
     * The lookup runs again each time the event's current locale emits.
     */
    @Override
    public io.reactivex.l<Attendee> observeAttendee(long eventId, long attendeeId) {
        return eventDataSource.observeCurrentLocale(eventId)
                .b(le -> eventAttendeeQuery(le.getLocale(), attendeeId)
                        .a()
                        .h()
                        .b(io.requery.b.d::g));
    }

    @Override
    public io.reactivex.i<Attendee> findAttendee(long eventId, long id) {
        return eventDataSource.findCurrentLocale(eventId)
                .a(le -> eventAttendeeQuery(le.getLocale(), id)
                        .a()
                        .f()
                        .e(Functions.a()));
    }

    /**
     * The argument is compared with AttendeeEntity.ID, not an event column, and no locale
     * condition is applied.
     */
    @Override
    public io.reactivex.i<Attendee> findAttendeeById(long eventId) {
        return eventQuery(eventId)
                .a()
                .f()
                .e(Functions.a());
    }

    /**
     * The arguments reach eventAttendeeQuery in this order: query goes to the locale filter and
     * eventId to the attendee ID.
     */
    @Override
    public io.reactivex.i<Attendee> findAttendeeByLocale(long eventId, String query) {
        return eventAttendeeQuery(query, eventId)
                .a()
                .f()
                .e(Functions.a());
    }

    @Override
    public io.reactivex.l<Iterator<DataSources.AttendeeDao.AttendeeRecordView>> observeAttendees(long eventId, String term) {
        // The term goes on to buildAttendeeQuery, where it is compared with
        // FavoriteEntity.USER_ID.
        return attendeesWithRoles(eventId, EnumSet.allOf(Attendee.Role.class), term);
    }

    @Override
    public io.reactivex.l<Iterator<DataSources.AttendeeDao.AttendeeRecordView>> observeSpeakers(long eventId, String term) {
        return attendeesWithRoles(eventId, EnumSet.of(Attendee.Role.SPEAKER), term);
    }

    /**
     * Runs once at start and again whenever a transaction changes Favorite rows, because each row
     * carries a favorite flag. The 0 only starts the chain and its value is never read. -1
     * excludes no attendee, as long as no attendee has that ID.
     */
    private io.reactivex.l<Iterator<DataSources.AttendeeDao.AttendeeRecordView>> attendeesWithRoles(
            long eventId,
            Set<Attendee.Role> roles,
            String term
    ) {
        return io.reactivex.l
                .b(io.reactivex.l.c(0),
                        changeTracker.observeChangedEntities().a(s -> s.contains(Favorite.class)))
                .j(v -> eventDataSource.observeCurrentLocale(eventId))
                .j(le -> buildAttendeeQuery(le.getLocale(), eventId, -1L,
                        roles,
                        Collections.emptyList(), term)
                        .a()
                        .h()
                        .g(ae::d)
                        .g(result -> new LazyIterator<>(result, ATTENDEE_MAPPER)));
    }

    @Override
    public io.reactivex.l<Iterator<DataSources.AttendeeDao.AttendeeRecordView>> observeFavoriteAttendees(long eventId, String query) {
        return attendeesByRole(eventId, EnumSet.allOf(Attendee.Role.class), query);
    }

    @Override
    public io.reactivex.l<Iterator<DataSources.AttendeeDao.AttendeeRecordView>> observeFavoriteSpeakers(long eventId, String query) {
        return attendeesByRole(eventId, EnumSet.of(Attendee.Role.SPEAKER), query);
    }

    /**
     * Unlike attendeesWithRoles, this stream runs again on Attendee changes, not on Favorite
     * changes.
     */
    private io.reactivex.l<Iterator<DataSources.AttendeeDao.AttendeeRecordView>> attendeesByRole(
            long eventId,
            Set<Attendee.Role> roles,
            String query
    ) {
        return io.reactivex.l
                .b(io.reactivex.l.c(0),
                        changeTracker.observeChangedEntities().a(s -> s.contains(Attendee.class)))
                .j(v -> eventDataSource.observeCurrentLocale(eventId))
                .j(le -> buildRoleAttendeeQuery(le.getLocale(), eventId, roles, query)
                        .a()
                        .h()
                        .g(ae::d)
                        .g(result -> new LazyIterator<>(result, ATTENDEE_MAPPER)));
    }

    @Override
    public io.reactivex.a_2 deleteAttendees(List<String> ids) {
        // An empty list completes at once without touching the store.
        if (ids.isEmpty()) {
            return io.reactivex.a_2.a();
        }

        // Rows are matched on EXTERNAL_ID, not on ID.
        return DatabaseTransactions.processInBatches(ids, 1, schemaVersion, records -> entityStore
                .b(AttendeeEntity.class)
                .a_(AttendeeEntity.EXTERNAL_ID.a(records))
                .a()
                .a())
                .b();
    }

    @Override
    public io.reactivex.a_2 insertAttendees(List<Attendee> attendees) {
        // The whole converted list goes to the store in one call through EntityInsertMapper.
        return s.a(EntityMapper.toEntities(attendees))
                .a(EntityInsertMapper.create(entityStore))
                .b();
    }

    /**
     * The one-row first-name query only triggers a rebuild, and its result d is ignored. Each
     * rebuild feeds the rows of speakerQuery, for all roles, to NameConcatObservable.
     */
    @Override
    public io.reactivex.l<String> observeAttendeeIndex(long eventId) {
        return eventDataSource.observeCurrentLocale(eventId)
                .b(le -> {
                    final io.requery.b.d<am> query = entityStore
                            .a(new io.requery.query.k[]{AttendeeEntity.FIRST_NAME})
                            .a(AttendeeEntity.class)
                            .a(1)
                            .a();

                    return query.h()
                            .b(d -> new NameConcatObservable(
                                    speakerQuery(eventId, le).a().g()
                            ));
                });
    }

    /**
     * Same as observeAttendeeIndex, but the speaker role condition is added to speakerQuery.
     */
    @Override
    public io.reactivex.l<String> observeSpeakerIndex(long eventId) {
        return eventDataSource.observeCurrentLocale(eventId).b(le -> entityStore
                .a(new io.requery.query.k[]{AttendeeEntity.FIRST_NAME})
                .a(AttendeeEntity.class)
                .a(1)
                .a()
                .h()
                .b(d -> new NameConcatObservable(
                        speakerQuery(eventId, le)
                                .a(AttendeeEntity.ROLE.b(Attendee.Role.SPEAKER))
                                .a()
                                .g()
                )));
    }

    @Override
    public io.reactivex.l<Iterator<DataSources.AttendeeDao.AttendeeRecordView>> searchAttendees(
            long eventId,
            Collection<String> searchTerms,
            String query
    ) {
        return queryAttendeesInCollection(
                eventId,
                -1L,
                EnumSet.allOf(Attendee.Role.class),
                searchTerms,
                query
        );
    }

    /**
     * The attendee with attendeeId is left out of the results.
     */
    @Override
    public io.reactivex.l<Iterator<DataSources.AttendeeDao.AttendeeRecordView>> searchAttendeesExcept(
            long eventId,
            Collection<String> searchTerms,
            String term,
            long attendeeId
    ) {
        return queryAttendeesInCollection(
                eventId,
                attendeeId,
                EnumSet.allOf(Attendee.Role.class),
                searchTerms,
                term
        );
    }

    @Override
    public io.reactivex.l<Iterator<DataSources.AttendeeDao.AttendeeRecordView>> searchSpeakers(
            long eventId,
            Collection<String> searchTerms,
            String query
    ) {
        return queryAttendeesInCollection(
                eventId,
                -1L,
                EnumSet.of(Attendee.Role.SPEAKER),
                searchTerms,
                query
        );
    }

    /**
     * Runs again on Favorite changes and locale changes. An empty searchTerms collection skips
     * buildAttendeeQuery. That branch selects only the ID column and applies no event, locale or
     * role condition.
     */
    private io.reactivex.l<Iterator<DataSources.AttendeeDao.AttendeeRecordView>> queryAttendeesInCollection(
            long eventId,
            long attendeeId,
            Set<Attendee.Role> speakers,
            Collection<String> searchTerms,
            String term
    ) {
        return io.reactivex.l
                .b(io.reactivex.l.c(0),
                        changeTracker.observeChangedEntities().a(s -> s.contains(Favorite.class)))
                .j(v -> eventDataSource.observeCurrentLocale(eventId))
                .j(le -> {
                    if (searchTerms.isEmpty()) {
                        return entityStore.a(new io.requery.query.k[]{AttendeeEntity.ID})
                                .a_(AttendeeEntity.EXTERNAL_ID.N())
                                .a()
                                .h();
                    } else {
                        return buildAttendeeQuery(
                                le.getLocale(), eventId, attendeeId, speakers, searchTerms, term
                        )
                                .a()
                                .h();
                    }
                })
                .g(ae::d)
                .g(result -> new LazyIterator<>(result, ATTENDEE_MAPPER));
    }

    /**
     * term is compared with FavoriteEntity.USER_ID. A matching non-deleted attendee favorite maps
     * to true, and false is the fallback value.
     */
    @Override
    public s<Boolean> isFavorite(Attendee attendee, String term) {
        return entityStore.a(FavoriteEntity.class)
                .a_(FavoriteEntity.EVENT_ID.b(attendee.getEventId()))
                .a(FavoriteEntity.DELETED.b(false))
                .a(FavoriteEntity.USER_ID.b(term))
                .a(FavoriteEntity.ENTITY_ID.b(attendee.getId()))
                .a(FavoriteEntity.ENTITY_TYPE.b(Favorite.EntityType.ATTENDEE))
                .a()
                .f()
                .e(f -> true)
                .c(false);
    }

    /**
     * Lists one event's attendees in one locale, joined with the favorites that the user in
     * searchTerm holds for attendees. The mapper sets the favorite flag only where the joined
     * ENTITY_ID equals the attendee ID. attendeeId is compared with AttendeeEntity.ID to leave
     * that one row out.
     */
    private af<io.requery.b.d<am>> buildAttendeeQuery(
            String locale,
            long eventId,
            long attendeeId,
            Set<Attendee.Role> speakers,
            Collection<String> filterNames,
            String searchTerm
    ) {
        //@formatter:off

        // hidden rows are left out whenever plain attendees are requested
        final ap<io.requery.b.d<am>> query =
                selectAttendees(entityStore)
                        .a(AttendeeEntity.class)
                        .b(FavoriteEntity.class)
                        .a(AttendeeEntity.ID.b(FavoriteEntity.ENTITY_ID))
                        .a(FavoriteEntity.EVENT_ID.b(eventId))
                        .a(FavoriteEntity.USER_ID.b(searchTerm))
                        .a(FavoriteEntity.DELETED.b(false))
                        .a(FavoriteEntity.ENTITY_TYPE.b(Favorite.EntityType.ATTENDEE))
                        .a_(AttendeeEntity.EVENT_ID.b(eventId))
                        .a(AttendeeEntity.LOCALE.b(locale))
                        .a(AttendeeEntity.ROLE.a(speakers))
                        .a(AttendeeEntity.HIDDEN_FROM_ATTENDEES.b(false)
                                .b(AttendeeEntity.HIDDEN_FROM_ATTENDEES.c(speakers.contains(Attendee.Role.ATTENDEE))))
                        .a(AttendeeEntity.ID.c(attendeeId));

        // Null when filterNames is empty, and then no name condition is added.
        final w<?, ?> nameFilter = buildNameFilter(filterNames);

        final ap<io.requery.b.d<am>> filterQuery;
        if (nameFilter != null) {
            filterQuery = query.a(nameFilter);
        } else {
            filterQuery = query;
        }

        return filterQuery.a(ATTENDEE_FILTER_KEYS);

        //@formatter:on
    }

    /**
     * Unlike buildAttendeeQuery, the event condition here is on FavoriteEntity, not
     * AttendeeEntity, and no name filter or attendee exclusion applies.
     */
    private af<io.requery.b.d<am>> buildRoleAttendeeQuery(
            String locale,
            long eventId,
            Set<Attendee.Role> speakers,
            String searchTerm
    ) {
        //@formatter:off
        return selectAttendees(entityStore)
                .a(FavoriteEntity.class)
                .a(AttendeeEntity.class)
                .a(AttendeeEntity.ID.b(FavoriteEntity.ENTITY_ID))
                .a_(FavoriteEntity.EVENT_ID.b(eventId))
                .a(FavoriteEntity.USER_ID.b(searchTerm))
                .a(FavoriteEntity.DELETED.b(false))
                .a(FavoriteEntity.ENTITY_TYPE.b(Favorite.EntityType.ATTENDEE))
                .a(AttendeeEntity.LOCALE.b(locale))
                .a(AttendeeEntity.ROLE.a(speakers))
                .a(AttendeeEntity.HIDDEN_FROM_ATTENDEES.b(false)
                        .b(AttendeeEntity.HIDDEN_FROM_ATTENDEES.c(speakers.contains(Attendee.Role.ATTENDEE))))
                .a(ATTENDEE_FILTER_KEYS);
        //@formatter:on
    }

    /**
     * Every term has to match at least one of the searchable columns.
     */
    private w<?, ?> buildNameFilter(Collection<String> filterNames) {
        // Stays null for an empty collection. Callers check for that instead of adding a
        // condition.
        w<?, ?> result = null;

        for (String n : filterNames) {
            // Upper-cased and wrapped in percent signs: "ann" becomes "%ANN%".
            final String template = String.format("%%%s%%", n.toUpperCase());

            w<?, ?> cr = null;
            // Chains one term's conditions over every column in ATTENDEE_ENTITIES.
            for (l<?, ?> e : ATTENDEE_ENTITIES) {
                final w<?, ?> cr1 = e.S().f(template);

                if (cr != null) {
                    cr = (w<?, ?>) cr.b(cr1);
                } else {
                    cr = cr1;
                }
            }

            if (result == null) {
                result = cr;
            } else {
                result = (w<?, ?>) result.a(cr);
            }

        }
        return result;
    }

    /**
     * The parameter is compared with AttendeeEntity.ID, so it holds an attendee ID.
     */
    private ap<io.requery.b.d<AttendeeEntity>> eventQuery(long eventId) {
        return entityStore.a(AttendeeEntity.class)
                .a_(AttendeeEntity.ID.b(eventId));
    }

    /**
     * term is the locale code, and eventId is compared with the attendee ID.
     */
    private ap<io.requery.b.d<AttendeeEntity>> eventAttendeeQuery(
            String term,
            long eventId) {
        return eventQuery(eventId)
                .a(AttendeeEntity.LOCALE.b(term));
    }

    /**
     * Shared by both index streams. Only observeSpeakerIndex adds the speaker role condition.
     */
    private ap<io.requery.b.d<am>> speakerQuery(long eventId, CurrentLocaleEntity le) {
        return entityStore
                .a(new io.requery.query.k[]{f.a(AttendeeEntity.FIRST_NAME.S(), 1, 1)})
                .d()
                .a(AttendeeEntity.class)
                .a_(AttendeeEntity.FIRST_NAME.O())
                .a(AttendeeEntity.FIRST_NAME.c(""))
                .a(AttendeeEntity.EVENT_ID.b(eventId))
                .a(AttendeeEntity.LOCALE.b(le.getLocale()));
    }

    /**
     * AttendeeRecordMapper reads every one of these columns except HIDDEN_FROM_ATTENDEES. Keep the
     * two lists in step. The raw intermediate cast makes this an unchecked cast.
     */
    private static aj<io.requery.b.d<am>> selectAttendees(io.requery.b.b<Object> entityStore) {
        //@formatter:off
        return (aj<io.requery.b.d<am>>) (aj) entityStore.a(new io.requery.query.k[]{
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
                FavoriteEntity.ENTITY_ID
        });
        //@formatter:on
    }

    /**
     * Value holder filled by AttendeeRecordMapper. equals and hashCode compare all ten fields, so
     * two records that differ only in favorite are unequal.
     */
    private static final class AttendeeRecord implements DataSources.AttendeeDao.AttendeeRecordView {
        long eventId;
        /**
         * Holds AttendeeEntity.ID.
         */
        long userId;
        String email;
        String firstName;
        String lastName;
        String company;
        String position;
        Attendee.Role role;
        boolean flagged;
        boolean favorite;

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
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AttendeeRecord record = (AttendeeRecord) o;
            return eventId == record.eventId &&
                    userId == record.userId &&
                    flagged == record.flagged &&
                    favorite == record.favorite &&
                    Objects.equals(email, record.email) &&
                    Objects.equals(firstName, record.firstName) &&
                    Objects.equals(lastName, record.lastName) &&
                    Objects.equals(company, record.company) &&
                    Objects.equals(position, record.position) &&
                    role == record.role;
        }

        @Override
        public int hashCode() {
            return Objects.hash(eventId, userId, email, firstName, lastName, company, position, role, flagged, favorite);
        }
    }

    private static final class AttendeeRecordMapper
            implements RowMapper<am, DataSources.AttendeeDao.AttendeeRecordView> {
        @Override
        public DataSources.AttendeeDao.AttendeeRecordView map(am value) {
            final AttendeeRecord attendeeRecord = new AttendeeRecord();
            attendeeRecord.eventId = value.a(AttendeeEntity.EVENT_ID);
            attendeeRecord.userId = value.a(AttendeeEntity.ID);
            attendeeRecord.email = value.a(AttendeeEntity.EMAIL);
            attendeeRecord.firstName = value.a(AttendeeEntity.FIRST_NAME);
            attendeeRecord.lastName = value.a(AttendeeEntity.LAST_NAME);
            attendeeRecord.company = value.a(AttendeeEntity.COMPANY);
            attendeeRecord.position = value.a(AttendeeEntity.POSITION);
            attendeeRecord.role = value.a(AttendeeEntity.ROLE);
            // A null FLAGGED value reads as false.
            final Boolean fl = value.a(AttendeeEntity.FLAGGED);
            attendeeRecord.flagged = fl != null && fl;
            // Null means no favorite row was joined. Only an ID equal to this attendee's marks it
            // as a favorite.
            final Long fav = value.a(FavoriteEntity.ENTITY_ID);
            attendeeRecord.favorite = fav != null && fav == attendeeRecord.userId;
            return attendeeRecord;
        }
    }
}
