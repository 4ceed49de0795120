package com.allenex.eventicious.services.components;

import android.text.TextUtils;
import android.util.Pair;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices.EventData;

import io.reactivex.p;

import java.util.List;

/**
 * Stream transformers over EventData that all find the event's ProfileRoute through findGroup.
 */
public class ComponentRxOperators {
    public static final class FirstGroupFinder
        implements io.reactivex.b.h<io.reactivex.l<EventData>, io.reactivex.i<ProfileRoute>> {
        public static io.reactivex.b.h<io.reactivex.l<EventData>, io.reactivex.i<ProfileRoute>> create() {
            return new FirstGroupFinder();
        }

        private FirstGroupFinder() {
        }

        @Override
        public io.reactivex.i<ProfileRoute> a(final io.reactivex.l<EventData> upstream) {
            return upstream
                    .b((io.reactivex.b.h<EventData, io.reactivex.l<List<EventComponent>>>) EventData::getComponents)
                    .j()
                    .a((io.reactivex.b.h<List<EventComponent>, io.reactivex.k<? extends ProfileRoute>>) components -> {
                        final ProfileRoute group = findGroup(components);

                        if (group != null) {
                            return io.reactivex.i.a(group);
                        }

                        return io.reactivex.i.a();
                    });
        }
    }

    public static final class GroupPairing
            implements io.reactivex.b.h<io.reactivex.i<EventData>, io.reactivex.i<Pair<EventData, ProfileRoute>>> {
        public static io.reactivex.b.h<io.reactivex.i<EventData>, io.reactivex.i<Pair<EventData, ProfileRoute>>> create() {
            return new GroupPairing();
        }

        private GroupPairing() {
        }

        @Override
        public io.reactivex.i<Pair<EventData, ProfileRoute>> a(final io.reactivex.i<EventData> upstream) {
            return upstream.a((io.reactivex.b.h<EventData, io.reactivex.k<? extends Pair<EventData, ProfileRoute>>>) ed -> ed.getComponents().j().a((io.reactivex.b.h<List<EventComponent>, io.reactivex.k<? extends ProfileRoute>>) components -> {
                final ProfileRoute group = findGroup(components);

                if (group != null) {
                    return io.reactivex.i.a(group);
                }

                return io.reactivex.i.a();
            }).e(group -> new Pair<>(ed, group)));
        }
    }

    public static final class EmptyFieldCheck
        implements io.reactivex.b.h<io.reactivex.i<EventData>, io.reactivex.s<Boolean>> {
        public static io.reactivex.b.h<io.reactivex.i<EventData>, io.reactivex.s<Boolean>>
        create(final AuthContract.UserStore profileRepository) {
            return new EmptyFieldCheck(profileRepository);
        }

        private final AuthContract.UserStore profileRepository;

        private EmptyFieldCheck(final AuthContract.UserStore profileRepository) {
            this.profileRepository = profileRepository;
        }

        @Override
        public io.reactivex.s<Boolean> a(final io.reactivex.i<EventData> upstream) {
            return upstream
                    .a((io.reactivex.b.h<EventData, io.reactivex.k<Boolean>>) ed -> ed.getComponents()
                        .j()
                        .a((io.reactivex.b.h<List<EventComponent>, io.reactivex.k<? extends ProfileRoute>>) components -> {
                            final ProfileRoute group = findGroup(components);

                            if (group != null) {
                                return io.reactivex.i.a(group);
                            }

                            return io.reactivex.i.a();
                        })
                        .e(group -> ed.getEventId())
                        .e(profileRepository::getCachedUserId)
                        .e(TextUtils::isEmpty)
                    )
                    .c(false);
        }
    }

    public static final class FirstMatchingTransformer
        implements p<EventData, EventComponent> {
        public static p<EventData, EventComponent>
        create(final io.reactivex.b.l<EventComponent> predicate) {
            return new FirstMatchingTransformer(predicate);
        }

        private final io.reactivex.b.l<EventComponent> predicate;

        private FirstMatchingTransformer(final io.reactivex.b.l<EventComponent> predicate) {
            this.predicate = predicate;
        }

        @Override
        public io.reactivex.o<EventComponent> a(final io.reactivex.l<EventData> upstream) {
            return upstream.j(EventData::getComponents)
                .e(ecs -> {
                    for (final EventComponent ec : ecs) {
                        if (predicate.a(ec)) {
                            return io.reactivex.i.a(ec);
                        }
                    }

                    return io.reactivex.i.a();
                });
        }
    }

    public static final class EventAccessChecker
        implements io.reactivex.b.h<io.reactivex.i<EventData>, io.reactivex.i<Boolean>> {
        private final AuthContract.RegistrationSkipper authRepository;
        private final EventDatabase2.EventDao eventDao;

        public EventAccessChecker(final AuthContract.RegistrationSkipper authRepository, final EventDatabase2.EventDao eventDao) {
            this.authRepository = authRepository;
            this.eventDao = eventDao;
        }

        @Override
        public io.reactivex.i<Boolean> a(final io.reactivex.i<EventData> upstream) {
            return upstream
                    .a((io.reactivex.b.l<EventData>) ed -> ed.getEventId() != -1)
                    .a((io.reactivex.b.h<EventData, io.reactivex.k<? extends Boolean>>) ed -> eventDao.findEvent(ed.getEventId())
                            .e(e -> false)
                            .a(ed.getComponents()
                                    .j()
                                    .a((io.reactivex.b.h<List<EventComponent>, io.reactivex.k<? extends ProfileRoute>>) components -> {
                                        final ProfileRoute group = findGroup(components);

                                        if (group != null) {
                                            return io.reactivex.i.a(group);
                                        }

                                        return io.reactivex.i.a();
                                    })
                                    .a((io.reactivex.b.h<ProfileRoute, io.reactivex.k<? extends Boolean>>) group -> {
                                        // An enabled ProfileRoute grants access outright.
                                        // Otherwise the answer is the negation of isSkipped, so a
                                        // skipped registration gives false.
                                        if (group.isEnabled()) {
                                            return io.reactivex.i.a(true);
                                        }

                                        return authRepository
                                                .isSkipped(ed.getEventId())
                                                .e(s -> !s)
                                                .c();
                                    })
                            )
                    );
        }
    }

    /**
     * Returns the first ProfileRoute in list order. Gives null when none exists, including for an
     * empty list; a null list throws.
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
