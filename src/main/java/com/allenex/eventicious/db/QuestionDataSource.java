/*
 * Keeps a local mirror of session questions and likes, together with the queue of changes to send.
 * Observed reads use observableResult, so they emit again whenever the rows change; sync reads
 * wrap a blocking toList in Single.fromCallable, so the query runs on subscription. An own
 * question moves from unsent (no server id) through getQuestionsToCreate to markCreated or
 * markFailed, and a deletion moves through getQuestionsToDelete to markDeleted. Likes move the
 * same way by remote id, through getLikesToSend, markLikeSent, getLikesToDelete and
 * markLikeDeleted. Server copies arrive through saveServerQuestion and saveServerLike, matched by
 * server or remote id.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Like;
import com.allenex.eventicious.db.entities.LikeEntity;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.db.entities.QuestionEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.requery.query.Condition;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.List;

/**
 * Questions to sessions and their likes. A question with a server id counts as sent: deleting a
 * sent question only flags it until the deletion is sent, while an unsent one is deleted at once.
 */
final class QuestionDataSource implements EventDatabase2.QuestionDao {
    private final ReactiveEntityStore<Object> entityStore;

    /**
     * The schema version is not kept: no query here is batched.
     */
    QuestionDataSource(ReactiveEntityStore<Object> entityStore, SchemaVersion schemaVersion) {
        this.entityStore = entityStore;
    }

    /**
     * The session's shown questions, newest first.
     */
    @Override
    public Observable<List<Question>> observeQuestions(long eventId, long sessionId) {
        // Deleted-flagged rows are filtered out here, so a sent question leaves the list as soon
        // as deleteQuestion flags it, before the server confirms.
        return entityStore.select(QuestionEntity.class)
                .where(QuestionEntity.EVENT_ID.eq(eventId))
                .and(QuestionEntity.SESSION_ID.eq(sessionId))
                .and(QuestionEntity.HIDDEN.eq(false))
                .and(QuestionEntity.DELETED.eq(false))
                .orderBy(QuestionEntity.CREATED_AT.desc())
                .get()
                .observableResult()
                .map(result -> EntityMapper.upcast(result.toList()));
    }

    /**
     * Counts the shown questions of others that are not read yet.
     */
    @Override
    public Observable<Integer> observeUnreadCount(long eventId, long sessionId) {
        // Selects only ids and counts the result list, so each change to the questions emits a
        // fresh count; markAsRead brings it to zero.
        return entityStore.select(QuestionEntity.ID)
                .where(QuestionEntity.EVENT_ID.eq(eventId))
                .and(QuestionEntity.SESSION_ID.eq(sessionId))
                .and(QuestionEntity.HIDDEN.eq(false))
                .and(QuestionEntity.DELETED.eq(false))
                .and(QuestionEntity.OWN.eq(false))
                .and(QuestionEntity.READ.eq(false))
                .get()
                .observableResult()
                .map(result -> result.toList().size());
    }

    @Override
    public Single<Integer> getLikesCount(long eventId, long sessionId, long questionId, String questionText) {
        // A like is tied to both the question id and its text, so a like stored with different
        // text is not counted; flagged-deleted likes are excluded, so a taken-back like stops
        // counting before the server hears of it.
        return entityStore.count(LikeEntity.class)
                .where(LikeEntity.EVENT_ID.eq(eventId))
                .and(LikeEntity.SESSION_ID.eq(sessionId))
                .and(LikeEntity.QUESTION_ID.eq(questionId))
                .and(LikeEntity.QUESTION_TEXT.eq(questionText))
                .and(LikeEntity.DELETED.eq(false))
                .get()
                .single();
    }

    @Override
    public Maybe<Like> getLike(long eventId, long sessionId, long questionId, String questionText, String userId,
                               Long attendeeId) {
        // With an attendee id, a like stored under either the user id or that attendee id counts
        // as this person's: user u1 with attendee 7 matches a row with user u2 and attendee 7.
        // Without an attendee id, only the user id is compared.
        final Condition<?, ?> liker = attendeeId != null
                ? LikeEntity.USER_ID.eq(userId).or(LikeEntity.ATTENDEE_ID.eq(attendeeId))
                : LikeEntity.USER_ID.eq(userId);

        // limit(1) with maybe() gives an empty Maybe when no like matches; identity() only widens
        // LikeEntity to Like.
        return entityStore.select(LikeEntity.class)
                .where(LikeEntity.EVENT_ID.eq(eventId))
                .and(LikeEntity.SESSION_ID.eq(sessionId))
                .and(LikeEntity.QUESTION_ID.eq(questionId))
                .and(LikeEntity.QUESTION_TEXT.eq(questionText))
                .and(liker)
                .and(LikeEntity.DELETED.eq(false))
                .limit(1)
                .get()
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public Maybe<Question> getLastQuestion(long eventId, long sessionId) {
        // Unlike observeQuestions, hidden and deleted questions are not filtered, so the newest
        // row of the session is returned whatever its flags.
        return entityStore.select(QuestionEntity.class)
                .where(QuestionEntity.EVENT_ID.eq(eventId))
                .and(QuestionEntity.SESSION_ID.eq(sessionId))
                .orderBy(QuestionEntity.CREATED_AT.desc())
                .limit(1)
                .get()
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public Single<Question> insertQuestion(QuestionEntity question) {
        return entityStore.insert(question).map(Functions.identity());
    }

    @Override
    public Completable deleteQuestion(long questionId) {
        // An id with no row gives an empty Maybe, and flatMapCompletable then completes without
        // writing anything.
        return entityStore.select(QuestionEntity.class)
                .where(QuestionEntity.ID.eq(questionId))
                .get()
                .maybe()
                .flatMapCompletable(question -> {
                    // With no server id the server never saw the question, so the row can simply
                    // go.
                    if (question.getServerId() == null) {
                        return entityStore.delete(question);
                    }
                    // A sent question keeps its row, flagged, so getQuestionsToDelete picks it up
                    // and observeQuestions hides it.
                    question.setDeleted(true);
                    return entityStore.update(question).ignoreElement();
                });
    }

    @Override
    public Single<Like> insertLike(LikeEntity like) {
        return entityStore.insert(like).map(Functions.identity());
    }

    @Override
    public Completable deleteLike(long likeId) {
        return entityStore.select(LikeEntity.class)
                .where(LikeEntity.ID.eq(likeId))
                .get()
                .maybe()
                .flatMapCompletable(like -> {
                    // Same rule as for questions: an unsent like is deleted outright, while a sent
                    // one is flagged for getLikesToDelete and stops counting in getLikesCount.
                    if (like.getRemoteId() == null) {
                        return entityStore.delete(like);
                    }
                    like.setDeleted(true);
                    return entityStore.update(like).ignoreElement();
                });
    }

    @Override
    public Completable markAsRead(long eventId, long sessionId) {
        // Marks every unread question of the session, own ones included; the READ filter keeps
        // already-read rows out of the update, and the changed-row count is dropped.
        return entityStore.update(QuestionEntity.class)
                .set(QuestionEntity.READ, true)
                .where(QuestionEntity.EVENT_ID.eq(eventId))
                .and(QuestionEntity.SESSION_ID.eq(sessionId))
                .and(QuestionEntity.READ.eq(false))
                .get()
                .single()
                .ignoreElement();
    }

    /**
     * Own questions not yet sent, oldest first; refused ones are left out.
     */
    @Override
    public Single<List<Question>> getQuestionsToCreate(long eventId) {
        // The FAILED filter is what stops retries: after markFailed a question never reappears
        // here, and markCreated removes it by giving it a server id.
        return Single.fromCallable(() -> entityStore.select(QuestionEntity.class)
                .where(QuestionEntity.EVENT_ID.eq(eventId))
                .and(QuestionEntity.OWN.eq(true))
                .and(QuestionEntity.SERVER_ID.isNull())
                .and(QuestionEntity.FAILED.eq(false))
                .orderBy(QuestionEntity.CREATED_AT.asc())
                .get()
                .toList())
                .map(EntityMapper::upcast);
    }

    /**
     * Sent questions that were deleted locally and whose deletion the server has not answered.
     */
    @Override
    public Single<List<Question>> getQuestionsToDelete(long eventId) {
        // markDeleted sets FAILED, which is what takes a confirmed deletion out of this list.
        return Single.fromCallable(() -> entityStore.select(QuestionEntity.class)
                .where(QuestionEntity.EVENT_ID.eq(eventId))
                .and(QuestionEntity.SERVER_ID.notNull())
                .and(QuestionEntity.DELETED.eq(true))
                .and(QuestionEntity.FAILED.eq(false))
                .get()
                .toList())
                .map(EntityMapper::upcast);
    }

    @Override
    public Completable markCreated(Question question, String serverId, String remoteUrl) {
        // Once the server id is set, deleteQuestion flags this question instead of deleting it.
        return update(question, entity -> {
            entity.setServerId(serverId);
            entity.setRemoteUrl(remoteUrl);
        });
    }

    @Override
    public Completable markFailed(Question question) {
        // With FAILED set, getQuestionsToCreate skips the question from then on, and it stays
        // local and unsent.
        return update(question, entity -> entity.setFailed(true));
    }

    /**
     * The server has deleted the question. The row stays, flagged deleted with the server's id and
     * not sent again, so that a list fetched before the deletion does not bring it back.
     */
    @Override
    public Completable markDeleted(Question question, String serverId) {
        return update(question, entity -> {
            entity.setServerId(serverId);
            entity.setDeleted(true);
            entity.setFailed(true);
        });
    }

    /**
     * The question must be a QuestionEntity, as every question this source returns is.
     */
    @Override
    public QuestionEntity convert(Question question) {
        // A plain cast that returns the same object, so changes made through the result are
        // visible through the caller's Question.
        return (QuestionEntity) question;
    }

    @Override
    public Maybe<Question> findQuestion(long questionId) {
        return entityStore.select(QuestionEntity.class)
                .where(QuestionEntity.ID.eq(questionId))
                .get()
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public Completable saveServerQuestion(Question question) {
        return Completable.fromAction(() -> {
            // Matches by server id only, so an own question already marked created is found and
            // updated rather than duplicated.
            QuestionEntity stored = entityStore.select(QuestionEntity.class)
                    .where(QuestionEntity.SERVER_ID.eq(question.getServerId()))
                    .get()
                    .firstOrNull();
            // Identity, author and creation time are copied only for a new row. An existing row
            // keeps them, along with its local read, deleted and failed flags, so a question
            // flagged deleted stays hidden even when the server still lists it.
            if (stored == null) {
                stored = new QuestionEntity();
                stored.setServerId(question.getServerId());
                stored.setRemoteUrl(question.getRemoteUrl());
                stored.setEventId(question.getEventId());
                stored.setSessionId(question.getSessionId());
                stored.setCreatedAt(question.getCreatedAt());
                stored.setAuthorId(question.getAuthorId());
                stored.setAuthorName(question.getAuthorName());
                stored.setAuthorCompany(question.getAuthorCompany());
            }
            // These four fields follow the server on every save.
            stored.setText(question.getText());
            stored.setApproved(question.isApproved());
            stored.setAnswered(question.isAnswered());
            stored.setHidden(question.isHidden());
            // Blocking store calls, so the write finishes before the action completes.
            entityStore.toBlocking().upsert(stored);
        });
    }

    @Override
    public Single<List<Like>> getLikesToSend(long eventId) {
        // Every like without a remote id, in whatever order the store returns them.
        return Single.fromCallable(() -> entityStore.select(LikeEntity.class)
                .where(LikeEntity.EVENT_ID.eq(eventId))
                .and(LikeEntity.REMOTE_ID.isNull())
                .get()
                .toList())
                .map(EntityMapper::upcast);
    }

    @Override
    public Completable markLikeSent(Like like, String remoteId) {
        // The cast runs when the method is called, and the remote id is set on the caller's own
        // object before the update writes it; that id then keeps the like out of getLikesToSend.
        return Single.just((LikeEntity) like)
                .doOnSuccess(entity -> entity.setRemoteId(remoteId))
                .flatMap(entity -> entityStore.update(entity))
                .ignoreElement();
    }

    /**
     * Sent likes that were taken back locally.
     */
    @Override
    public Single<List<Like>> getLikesToDelete(long eventId) {
        return Single.fromCallable(() -> entityStore.select(LikeEntity.class)
                .where(LikeEntity.EVENT_ID.eq(eventId))
                .and(LikeEntity.REMOTE_ID.notNull())
                .and(LikeEntity.DELETED.eq(true))
                .get()
                .toList())
                .map(EntityMapper::upcast);
    }

    /**
     * The server has deleted the like, so the local row goes too.
     */
    @Override
    public Completable markLikeDeleted(Like like) {
        // The cast requires a LikeEntity; unlike questions, no flagged row is kept after the
        // server confirms.
        return entityStore.delete((LikeEntity) like);
    }

    @Override
    public Completable saveServerLike(long eventId, String remoteId, String questionServerId, String userId) {
        return Completable.fromAction(() -> {
            final boolean stored = entityStore.select(LikeEntity.class)
                    .where(LikeEntity.REMOTE_ID.eq(remoteId))
                    .get()
                    .firstOrNull() != null;
            final QuestionEntity question = entityStore.select(QuestionEntity.class)
                    .where(QuestionEntity.SERVER_ID.eq(questionServerId))
                    .get()
                    .firstOrNull();
            // A like whose remote id is already stored, or whose question has no local row with
            // that server id, is ignored, so saving the same server list again adds nothing.
            if (stored || question == null) {
                return;
            }
            // The user's like of this question whose upload has not been answered yet is this one:
            // the upload gives it the server's id.
            if (entityStore.select(LikeEntity.class)
                    .where(LikeEntity.QUESTION_ID.eq(question.getId()))
                    .and(LikeEntity.USER_ID.eq(userId))
                    .and(LikeEntity.REMOTE_ID.isNull())
                    .get()
                    .firstOrNull() != null) {
                return;
            }
            // The new row already carries the remote id, so getLikesToSend never uploads it back;
            // its session and text come from the local question, matching the keys that
            // getLikesCount and getLike query by.
            final LikeEntity like = new LikeEntity();
            like.setEventId(eventId);
            like.setSessionId(question.getSessionId());
            like.setQuestionId(question.getId());
            like.setQuestionText(question.getText());
            like.setUserId(userId);
            like.setRemoteId(remoteId);
            entityStore.toBlocking().insert(like);
        });
    }

    /**
     * Applies the change to the question's row when subscribed.
     */
    private Completable update(Question question, Consumer<QuestionEntity> change) {
        // convert runs as soon as update is called, so a foreign Question type throws then; on
        // subscription the change mutates that same object before the store writes it.
        return Single.just(convert(question))
                .doOnSuccess(change)
                .flatMap(entity -> entityStore.update(entity))
                .ignoreElement();
    }
}
