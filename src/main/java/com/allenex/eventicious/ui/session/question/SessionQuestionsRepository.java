/*
 * Supplies the session questions screen from the local database. It builds the question list with
 * vote counts, the user's own vote and author details, and it writes new questions, deletions,
 * likes and read marks. Most calls start from observeSettings, which combines the current event,
 * its premoderation settings, the session's own settings and the user's profile into one snapshot;
 * writes take its first value. The device id identifies the user alongside the profile: it becomes
 * the author name of new questions and the user id of likes. Writes that add or delete questions
 * notify the QuestionsUpdater with the event id.
 */
package com.allenex.eventicious.ui.session.question;

import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.db.entities.Like;
import com.allenex.eventicious.db.entities.LikeEntity;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.db.entities.QuestionEntity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.QuestionsUpdater;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.utils.DeviceUtils;
import com.allenex.openplant1.mercurydevelios.R;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;
import com.minyushov.android.adapter2recyclerx.SpaceItem;

import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

final class SessionQuestionsRepository implements QuestionsContract.QuestionsRepository {
    /**
     * Device id placed in every SettingsSnapshot as its text; it is used to recognise own
     * questions that were written without a profile.
     */
    private final String userId;
    /**
     * Event id given at construction, used for session and attendee lookups, while snapshots carry
     * the event id of the current event.
     */
    private final long eventId;
    private final long sessionId;

    private final EventDatabase2.QuestionDao questionDao;
    private final EventDatabase2.EventDao accessDao;
    private final EventDatabase2.AttendeeDao attendeeDao;
    private final EventDatabase2.SessionRows sessionDao;

    private final EventServices.EventManager eventSettingsSource;
    private final QuestionsUpdater notifier;

    private final AuthContract.UserStore authManager;
    /**
     * The database's scheduler, used for question inserts and deletes and for read marks.
     */
    private final Scheduler mainScheduler;

    //region Data types
    static final class QuestionSnapshot implements Question {
        private final long id;
        private final long sessionId;
        private final long eventId;
        private final boolean hidden;
        private final boolean own;
        private final boolean approved;
        private final boolean answered;

        private final String text;
        private final String authorName;
        private final String authorCompany;
        private final Long authorId;

        private final Date createdAt;

        private final String serverId;
        private final String remoteUrl;
        private final boolean read;
        private final boolean deleted;
        private final boolean failed;

        QuestionSnapshot(final Question origin) {
            id = origin.getId();
            sessionId = origin.getSessionId();
            eventId = origin.getEventId();
            hidden = origin.isHidden();
            own = origin.isOwn();
            approved = origin.isApproved();
            answered = origin.isAnswered();

            text = origin.getText();
            authorName = origin.getAuthorName();
            authorId = origin.getAuthorId();
            authorCompany = origin.getAuthorCompany();

            createdAt = origin.getCreatedAt();

            serverId = origin.getServerId();
            remoteUrl = origin.getRemoteUrl();
            read = origin.isRead();
            deleted = origin.isDeleted();
            failed = origin.isFailed();
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public long getSessionId() {
            return sessionId;
        }

        @Override
        public long getEventId() {
            return eventId;
        }

        @Override
        public Long getAuthorId() {
            return authorId;
        }

        @Override
        public String getAuthorName() {
            return authorName;
        }

        @Override
        public String getAuthorCompany() {
            return authorCompany;
        }

        @Override
        public Date getCreatedAt() {
            return createdAt;
        }

        @Override
        public boolean isOwn() {
            return own;
        }

        @Override
        public boolean isHidden() {
            return hidden;
        }

        @Override
        public boolean isApproved() {
            return approved;
        }

        @Override
        public boolean isAnswered() {
            return answered;
        }

        @Override
        public String getServerId() {
            return serverId;
        }

        @Override
        public String getRemoteUrl() {
            return remoteUrl;
        }

        @Override
        public boolean isRead() {
            return read;
        }

        @Override
        public boolean isDeleted() {
            return deleted;
        }

        @Override
        public boolean isFailed() {
            return failed;
        }

        /**
         * Compares twelve fields but not server id, remote url, read, deleted or failed. A change
         * in only those fields is therefore not treated as a new list by distinctUntilChanged.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final QuestionSnapshot that = (QuestionSnapshot) o;
            return Objects.equals(id, that.id) &&
                   Objects.equals(sessionId, that.sessionId) &&
                   Objects.equals(eventId, that.eventId) &&
                   Objects.equals(hidden, that.hidden) &&
                   Objects.equals(own, that.own) &&
                   Objects.equals(approved, that.approved) &&
                   Objects.equals(answered, that.answered) &&
                   Objects.equals(text, that.text) &&
                   Objects.equals(authorName, that.authorName) &&
                   Objects.equals(authorId, that.authorId) &&
                   Objects.equals(authorCompany, that.authorCompany) &&
                   Objects.equals(createdAt, that.createdAt);
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    id,
                    sessionId,
                    eventId,
                    hidden,
                    own,
                    approved,
                    answered,
                    text,
                    authorName,
                    authorId,
                    authorCompany,
                    createdAt);
        }
    }

    /**
     * The combined settings a query or write needs: event and session ids, the device id as text,
     * the user's profile or null, and whether questions are premoderated.
     */
    private static class SettingsSnapshot {
        final long eventId;
        final long sessionId;
        final String text;
        final EventEntity profile;
        final boolean premoderated;

        private SettingsSnapshot(
                final long eventId,
                final long sessionId,
                final String text,
                final EventEntity profile,
                final boolean premoderated) {
            this.eventId = eventId;
            this.sessionId = sessionId;
            this.text = text;
            this.profile = profile;
            this.premoderated = premoderated;
        }
    }

    /**
     * One list state. Header holds the diff against the previous list and is null on the first
     * emission.
     */
    private static final class QuestionsData implements QuestionsState {
        private final List<RecyclerItem> items;
        private final com.minyushov.android.adapter2recyclerx.DiffUtil.DiffResult header;

        QuestionsData(
                final List<RecyclerItem> items,
                final com.minyushov.android.adapter2recyclerx.DiffUtil.DiffResult header) {
            this.items = items;
            this.header = header;
        }

        @Override
        public List<RecyclerItem> getItems() {
            return items;
        }

        @Override
        public com.minyushov.android.adapter2recyclerx.DiffUtil.DiffResult getDiff() {
            return header;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final QuestionsData that = (QuestionsData) o;
            // Equality ignores the diff, so two lists with equal rows count as unchanged.
            return Objects.equals(items, that.items);
        }

        @Override
        public int hashCode() {
            return Objects.hash(items);
        }
    }
    //endregion

    //region Flow
    SessionQuestionsRepository(
            final Context context,
            final long eventId,
            final long sessionId) {
        // All dependencies come from the application component, and the device id is read once
        // here.
        final App.AppComponent component = App.get(context).getComponent();

        userId = DeviceUtils.getDeviceId(context);
        this.eventId = eventId;
        this.sessionId = sessionId;

        questionDao = component.getDatabase().getQuestionDao();
        accessDao = component.getDatabase().getAccessDao();
        attendeeDao = component.getDatabase().getAttendeeDao();
        sessionDao = component.getDatabase().getSessionDao();
        mainScheduler = component.getDatabase().getScheduler();

        eventSettingsSource = component.getServicesComponent().getEventManager();
        notifier = component.getServicesComponent().getQuestionsUpdater();

        authManager = component.getAuthComponent().getUserStore();
    }

    @Override
    public Observable<QuestionsState> observeQuestions() {
        // For each settings snapshot the question query restarts, and each list it returns is
        // turned into rows. distinctUntilChanged drops unchanged lists, and scan pairs each list
        // with a diff from the previous one. The first list passes through with a null diff; later
        // ones carry a diff computed with move detection. The final identity map only widens the
        // element type to QuestionsState.
        return observeSettings()
                .switchMap(settings -> questionDao
                        .observeQuestions(settings.eventId, settings.sessionId)
                        .map(questions -> {
                            // Sized for one spacer plus one row per question; the spacer is added
                            // only above a non-empty list.
                            final List<RecyclerItem> items = new ArrayList<>(questions.size() + 1);

                            if (!questions.isEmpty()) {
                                items.add(new SpaceItem(R.dimen.space_40));
                            }

                            for (final Question q : questions)  {
                                final QuestionSnapshot question = new QuestionSnapshot(q);
                                // Each question costs two blocking like queries, plus an attendee
                                // query when it has an author id, all on the mapping thread. A
                                // list of n questions runs up to 3n lookups.
                                final int votes = questionDao.getLikesCount(
                                        settings.eventId,
                                        settings.sessionId,
                                        question.getId(),
                                        question.getText())
                                        .blockingGet();
                                // The user's own vote is matched by device id and, when there is a
                                // profile, by its attendee id.
                                final Like vote = questionDao.getLike(
                                        settings.eventId,
                                        settings.sessionId,
                                        question.getId(),
                                        question.getText(),
                                        settings.text,
                                        settings.profile != null ? settings.profile.getAttendeeId() : null)
                                        .blockingGet();
                                // The author's attendee row is fetched only when the question has
                                // an author id, and the lookup uses the constructor's event id.
                                final Attendee author = question.getAuthorId() != null ?
                                        attendeeDao.getAttendee(eventId, question.getAuthorId()).blockingGet() :
                                        null;

                                // anonymous is true whenever author is null, which is always the
                                // case for questions without an author id. anonymousAuthorName
                                // holds the attendee's photo url (the row's avatar), or null.
                                final boolean anonymous = author == null;
                                final String anonymousAuthorName = author != null ? author.getPhotoUrl() : null;
                                final String authorTitle = ContactFormatter.formatTitle(author);

                                // A question is own when its author id equals the profile's
                                // attendee id. With no author id, it is own when its author name
                                // equals the device id, which is what sendQuestion writes. For
                                // example, a question written before login, with this device's id
                                // as author name, still counts as own after login.
                                final boolean loggedInOwn = question.getAuthorId() != null
                                                            && settings.profile != null
                                                            && Objects.equals(question.getAuthorId(), settings.profile.getAttendeeId());
                                final boolean unloggedInOwn = question.getAuthorId() == null && Objects.equals(
                                        question.getAuthorName(), settings.text);
                                final boolean own = loggedInOwn || unloggedInOwn;

                                if (own) {
                                    items.add(new QuestionItem.OwnItem(
                                            question,
                                            anonymousAuthorName,
                                            authorTitle,
                                            vote,
                                            votes,
                                            anonymous));
                                } else {
                                    items.add(new QuestionItem.OtherItem(
                                            question,
                                            anonymousAuthorName,
                                            authorTitle,
                                            vote,
                                            votes,
                                            anonymous));
                                }
                            }

                            // No diff yet; scan adds it afterwards.
                            return new QuestionsData(items, null);
                        }))
                .distinctUntilChanged()
                .scan((io.reactivex.functions.BiFunction<QuestionsData, QuestionsData, QuestionsData>) (old, current) -> new QuestionsData(
                        current.items,
                        com.minyushov.android.adapter2recyclerx.DiffUtil.calculateDiff(
                                new com.minyushov.android.adapter2recyclerx.ItemDiffCallback(old.items, current.items), true)))
                .map(Functions.identity());
    }

    @Override
    public Single<Boolean> isLoginRequired() {
        return eventSettingsSource
                .getEvent()
                .to(ComponentRxOperators.EmptyFieldCheck.create(authManager));
    }

    @Override
    public Single<Question> sendQuestion(final String text) {
        // Uses only the first settings snapshot; if observeSettings completes without one,
        // flatMapSingle on the empty Maybe fails with NoSuchElementException. The built entity is
        // inserted on the database scheduler, and the updater is notified with the stored
        // question's event id once the insert succeeds.
        return observeSettings()
                .firstElement()
                .flatMapSingle(data -> questionDao
                        .getLastQuestion(data.eventId, data.sessionId)
                        .map(question -> new Date(question.getCreatedAt().getTime() + 1))
                        .toSingle(new Date()).map(date -> {
                            final QuestionEntity question = new QuestionEntity();

                            question.setEventId(data.eventId);
                            question.setSessionId(data.sessionId);
                            // The author name is the device id, which observeQuestions uses to
                            // recognise own questions without an author id.
                            question.setAuthorName(data.text);
                            // Premoderated sessions save the question as unapproved, and the
                            // presenter then shows the premoderation message.
                            question.setApproved(!data.premoderated);
                            question.setHidden(false);
                            question.setText(text);
                            question.setCreatedAt(date);
                            question.setOwn(true);

                            if (data.profile != null) {
                                // The author id is set only when the user has a profile.
                                question.setAuthorId(data.profile.getAttendeeId());
                            }

                            return question;
                        })
                        .flatMap((Function<QuestionEntity, SingleSource<Question>>) entity -> questionDao
                                .insertQuestion(entity)
                                .subscribeOn(mainScheduler)
                        )
                        .doOnSuccess(entity -> notifier.update(entity.getEventId()))
                        .map(Functions.identity()));
    }

    @Override
    public io.reactivex.Completable deleteQuestion(final long questionId) {
        // Deletion runs on the database scheduler; the updater is notified only after it
        // completes, with the snapshot's event id.
        return observeSettings()
                .firstElement()
                .flatMapCompletable(settings -> questionDao
                        .deleteQuestion(questionId)
                        .subscribeOn(mainScheduler)
                        .doOnComplete(() -> notifier.update(settings.eventId))
                );
    }

    @Override
    public io.reactivex.Completable like(final Question question) {
        return observeSettings()
                .firstElement()
                .map(session -> {
                    // The like records the device id as user id, the question's id and text, and
                    // the attendee id when there is a profile. VoteMapper then inserts it, and the
                    // inserted value is dropped.
                    final LikeEntity vote = new LikeEntity();

                    vote.setEventId(session.eventId);
                    vote.setSessionId(session.sessionId);
                    vote.setUserId(session.text);
                    vote.setQuestionId(question.getId());
                    vote.setQuestionText(question.getText());

                    if (session.profile != null) {
                        vote.setAttendeeId(session.profile.getAttendeeId());
                    }

                    return vote;
                })
                .flatMapSingle(VoteMapper.create(questionDao))
                .ignoreElement();
    }

    @Override
    public io.reactivex.Completable unlike(final Like vote) {
        // Deletes by vote id alone, with no settings lookup, scheduler or updater notification.
        return questionDao.deleteLike(vote.getId());
    }

    @Override
    public io.reactivex.Completable markAsRead() {
        // Takes the event id from the current event, not the constructor's, and marks the session
        // read on the database scheduler.
        return eventSettingsSource
                .getEvent()
                .map(EventServices.EventData::getEventId)
                .flatMapCompletable(eventId -> questionDao.markAsRead(eventId, sessionId).subscribeOn(mainScheduler));
    }

    /**
     * Emits again whenever the current event or its settings change; switchMap drops the previous
     * event's settings stream.
     */
    private Observable<SettingsSnapshot> observeSettings() {
        return eventSettingsSource
                .observeEvent()
                .switchMap(data -> data
                        .observeSettings()
                        .map(eventSettings -> eventSettings.getSettings() != null &&
                                             eventSettings.getSettings().getQuestions() != null &&
                                             eventSettings.getSettings().getQuestions().isPremoderation())
                        .flatMapSingle(settings -> sessionDao
                                .getSession(eventId, sessionId)
                                .map(session -> session.getAdvancedSettings() != null
                                              && session.getAdvancedSettings().contains(Session.AdvancedSetting.PREMODERATION))
                                .map(premoderated -> premoderated || settings)
                                .first(settings)
                        )
                        .flatMapSingle(settings -> accessDao
                                .getProfile(data.getEventId())
                                .map(profile -> new SettingsSnapshot(data.getEventId(), sessionId, userId, profile, settings))
                                .switchIfEmpty(Single.just(new SettingsSnapshot(data.getEventId(), sessionId, userId, null, settings)))
                        )
                );
    }
    //endregion
}
