/*
 * Reactive operators that look at an event's component list and pick out its first ProfileRoute,
 * or the first component that meets a predicate. Each operator reads components through
 * EventData.observeComponents. All of them except FirstMatchingTransformer take only the first
 * list emitted, so their results are one-shot Maybe or Single values. The group lookup is shared
 * through findGroup. EventAccessChecker and EmptyFieldCheck add a database or user-store check on
 * top of it, and RegistrationFilter reuses GroupPairing instead of repeating it.
 */
package com.allenex.eventicious.services.components;

import android.text.TextUtils;
import android.util.Pair;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices.EventData;

import io.reactivex.ObservableTransformer;

import java.util.List;

public class ComponentRxOperators {
    /**
     * Turns a stream of event data into at most one ProfileRoute. switchMap follows the latest
     * event, firstElement stops after the first component list it delivers, and that list's first
     * ProfileRoute is emitted, or nothing if the list has none.
     */
    public static final class FirstGroupFinder
        implements io.reactivex.functions.Function<io.reactivex.Observable<EventData>, io.reactivex.Maybe<ProfileRoute>> {
        public static io.reactivex.functions.Function<io.reactivex.Observable<EventData>, io.reactivex.Maybe<ProfileRoute>> create() {
            return new FirstGroupFinder();
        }

        private FirstGroupFinder() {
        }

        @Override
        public io.reactivex.Maybe<ProfileRoute> apply(final io.reactivex.Observable<EventData> upstream) {
            return upstream
                    .switchMap((io.reactivex.functions.Function<EventData, io.reactivex.Observable<List<EventComponent>>>) EventData::observeComponents)
                    .firstElement()
                    .flatMap((io.reactivex.functions.Function<List<EventComponent>, io.reactivex.MaybeSource<? extends ProfileRoute>>) components -> {
                        final ProfileRoute group = findGroup(components);

                        // A null group becomes Maybe.empty because a flatMap mapper may not return
                        // null; an empty component list ends the same way.
                        if (group != null) {
                            return io.reactivex.Maybe.just(group);
                        }

                        return io.reactivex.Maybe.empty();
                    });
        }
    }

    /**
     * Works like FirstGroupFinder but on a single event held in a Maybe, and keeps the event next
     * to its group in the Pair. An empty upstream, or an event without a ProfileRoute, gives an
     * empty result.
     */
    public static final class GroupPairing
            implements io.reactivex.functions.Function<io.reactivex.Maybe<EventData>, io.reactivex.Maybe<Pair<EventData, ProfileRoute>>> {
        public static GroupPairing create() {
            return new GroupPairing();
        }

        private GroupPairing() {
        }

        @Override
        public io.reactivex.Maybe<Pair<EventData, ProfileRoute>> apply(final io.reactivex.Maybe<EventData> upstream) {
            return upstream.flatMap((io.reactivex.functions.Function<EventData, io.reactivex.MaybeSource<? extends Pair<EventData, ProfileRoute>>>) ed -> ed.observeComponents().firstElement().flatMap((io.reactivex.functions.Function<List<EventComponent>, io.reactivex.MaybeSource<? extends ProfileRoute>>) components -> {
                final ProfileRoute group = findGroup(components);

                if (group != null) {
                    return io.reactivex.Maybe.just(group);
                }

                return io.reactivex.Maybe.empty();
            }).map(group -> new Pair<>(ed, group)));
        }
    }

    /**
     * Answers true only when the event's first component list holds a ProfileRoute and
     * profileRepository.hasCurrentUser returns false for the event id. No event, no group or an
     * existing user all give false, the first two through toSingle(false).
     */
    public static final class EmptyFieldCheck
        implements io.reactivex.functions.Function<io.reactivex.Maybe<EventData>, io.reactivex.Single<Boolean>> {
        public static io.reactivex.functions.Function<io.reactivex.Maybe<EventData>, io.reactivex.Single<Boolean>>
        create(final AuthContract.UserStore profileRepository) {
            return new EmptyFieldCheck(profileRepository);
        }

        private final AuthContract.UserStore profileRepository;

        private EmptyFieldCheck(final AuthContract.UserStore profileRepository) {
            this.profileRepository = profileRepository;
        }

        @Override
        public io.reactivex.Single<Boolean> apply(final io.reactivex.Maybe<EventData> upstream) {
            return upstream
                    .flatMap((io.reactivex.functions.Function<EventData, io.reactivex.MaybeSource<Boolean>>) ed -> ed.observeComponents()
                        .firstElement()
                        .flatMap((io.reactivex.functions.Function<List<EventComponent>, io.reactivex.MaybeSource<? extends ProfileRoute>>) components -> {
                            final ProfileRoute group = findGroup(components);

                            if (group != null) {
                                return io.reactivex.Maybe.just(group);
                            }

                            return io.reactivex.Maybe.empty();
                        })
                        .map(group -> ed.getId())
                        .map(profileRepository::hasCurrentUser)
                        .map(hasUser -> !hasUser)
                    )
                    .toSingle(false);
        }
    }

    /**
     * Unlike the group operators, this one stays subscribed. Each new component list of the latest
     * event yields its first component accepted by predicate, and lists with no match are skipped
     * without ending the stream. switchMap drops an earlier event's lists once a new EventData
     * arrives.
     */
    public static final class FirstMatchingTransformer
        implements ObservableTransformer<EventData, EventComponent> {
        public static ObservableTransformer<EventData, EventComponent>
        create(final io.reactivex.functions.Predicate<EventComponent> predicate) {
            return new FirstMatchingTransformer(predicate);
        }

        private final io.reactivex.functions.Predicate<EventComponent> predicate;

        private FirstMatchingTransformer(final io.reactivex.functions.Predicate<EventComponent> predicate) {
            this.predicate = predicate;
        }

        @Override
        public io.reactivex.ObservableSource<EventComponent> apply(final io.reactivex.Observable<EventData> upstream) {
            return upstream.switchMap(EventData::observeComponents)
                .flatMapMaybe(ecs -> {
                    for (final EventComponent ec : ecs) {
                        // An exception thrown by predicate.test leaves the mapper and reaches
                        // subscribers as an error.
                        if (predicate.test(ec)) {
                            return io.reactivex.Maybe.just(ec);
                        }
                    }

                    return io.reactivex.Maybe.empty();
                });
        }
    }

    /**
     * Maps one event to an access decision. The result is false when eventDao already has a row
     * for the id, true when the event's ProfileRoute is enabled, and otherwise the inverse of
     * authRepository.isSkipped for the id. The -1 id, and an event with no ProfileRoute, both give
     * an empty result.
     */
    public static final class EventAccessChecker
        implements io.reactivex.functions.Function<io.reactivex.Maybe<EventData>, io.reactivex.Maybe<Boolean>> {
        private final AuthContract.RegistrationSkipper authRepository;
        private final EventDatabase2.EventDao eventDao;

        public EventAccessChecker(final AuthContract.RegistrationSkipper authRepository, final EventDatabase2.EventDao eventDao) {
            this.authRepository = authRepository;
            this.eventDao = eventDao;
        }

        @Override
        public io.reactivex.Maybe<Boolean> apply(final io.reactivex.Maybe<EventData> upstream) {
            // The DAO lookup runs first; the component check is subscribed through switchIfEmpty
            // only when findById completes without a row.
            return upstream
                    .filter((io.reactivex.functions.Predicate<EventData>) ed -> ed.getId() != -1)
                    .flatMap((io.reactivex.functions.Function<EventData, io.reactivex.MaybeSource<? extends Boolean>>) ed -> eventDao.findById(ed.getId())
                            .map(e -> false)
                            .switchIfEmpty(ed.observeComponents()
                                    .firstElement()
                                    .flatMap((io.reactivex.functions.Function<List<EventComponent>, io.reactivex.MaybeSource<? extends ProfileRoute>>) components -> {
                                        final ProfileRoute group = findGroup(components);

                                        if (group != null) {
                                            return io.reactivex.Maybe.just(group);
                                        }

                                        return io.reactivex.Maybe.empty();
                                    })
                                    .flatMap((io.reactivex.functions.Function<ProfileRoute, io.reactivex.MaybeSource<? extends Boolean>>) group -> {
                                        // An enabled group grants access without asking
                                        // authRepository. Only a disabled group falls through to
                                        // the skip flag, so a skipped registration gives false and
                                        // one not skipped gives true.
                                        if (group.isEnabled()) {
                                            return io.reactivex.Maybe.just(true);
                                        }

                                        return authRepository
                                                .isSkipped(ed.getId())
                                                .map(s -> !s)
                                                .toMaybe();
                                    })
                            )
                    );
        }
    }

    /**
     * FirstMatchingTransformer under the names the screens call it by.
     */
    public static final class Filter {
        private Filter() {
        }

        public static ObservableTransformer<EventData, EventComponent> create(final io.reactivex.functions.Predicate<EventComponent> predicate) {
            return FirstMatchingTransformer.create(predicate);
        }

        public static ObservableTransformer<EventData, EventComponent> firstMatching(final io.reactivex.functions.Predicate<EventComponent> predicate) {
            return FirstMatchingTransformer.create(predicate);
        }
    }

    /**
     * The event, other than the -1L placeholder, paired with its ProfileRoute, while registration
     * is turned on in it; empty otherwise.
     */
    public static final class RegistrationFilter
            implements io.reactivex.functions.Function<io.reactivex.Maybe<EventData>, io.reactivex.Maybe<Pair<EventData, ProfileRoute>>> {
        public static io.reactivex.functions.Function<io.reactivex.Maybe<EventData>, io.reactivex.Maybe<Pair<EventData, ProfileRoute>>> create() {
            return new RegistrationFilter();
        }

        private RegistrationFilter() {
        }

        @Override
        public io.reactivex.Maybe<Pair<EventData, ProfileRoute>> apply(final io.reactivex.Maybe<EventData> upstream) {
            // Filtering out the -1 id before GroupPairing means no component lookup starts for it.
            // The second filter drops pairs whose group is not enabled.
            return GroupPairing.create()
                    .apply(upstream.filter(ed -> ed.getId() != -1))
                    .filter(pair -> pair.second.isEnabled());
        }
    }

    /**
     * Scans in list order and returns the first ProfileRoute, or null when the list is empty or
     * holds none; every caller turns null into an empty Maybe.
     */
    private static ProfileRoute findGroup(final List<EventComponent> components) {
        for (EventComponent component : components) {
            if (component instanceof ProfileRoute) {
                return (ProfileRoute) component;
            }
        }

        return null;
    }
}
