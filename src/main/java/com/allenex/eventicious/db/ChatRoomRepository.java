package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatMessageEntity;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.ChatRoomEntity;
import com.allenex.eventicious.db.entities.ChatRoomUser;
import com.allenex.eventicious.db.entities.ChatRoomUserRelation;
import com.allenex.eventicious.db.entities.ChatUser;
import com.allenex.eventicious.db.entities.ChatUserEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.Completable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveResult;
import io.requery.meta.QueryAttribute;
import io.requery.query.Result;
import io.requery.query.Tuple;
import io.requery.query.WhereAndOr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Stores chat rooms, chat users, the relations linking them, and messages in dataStore.
 * changeTracker is used by observeDirectRoom and the unread counts.
 */
final class ChatRoomRepository extends BatchWriter implements EventDatabase2.ChatDao {

    private final Scheduler scheduler;
    private final ReactiveEntityStore<Object> dataStore;
    private final EntityChangeTracker changeTracker;

    ChatRoomRepository(
        final ReactiveEntityStore<Object> dataStore,
        final Scheduler scheduler,
        final EntityChangeTracker changeTracker) {

        super(dataStore, scheduler);
        this.dataStore = dataStore;
        this.changeTracker = changeTracker;
        // The same scheduler the superclass receives. It is kept for the transaction helpers and
        // updateInvitationStatus.
        this.scheduler = scheduler;
    }

    /**
     * Adds a pending message in one transaction. When no room has roomId, a new pending direct
     * room is created with relations to both users. The returned snapshot then carries that room's
     * id, not roomId.
     */
    @Override
    public Single<ChatSnapshot> createMessage(
            final String roomId,
            final long userId,
            final long fromUserId,
            final String text) {

        return DatabaseTransactions.runTransactionWithResult(
                dataStore,
                scheduler,
                new Function<ReactiveEntityStore<Object>, ChatSnapshot>() {

                    @Override
                    public ChatSnapshot apply(final ReactiveEntityStore<Object> dataStore) throws Exception {
                        ChatRoomEntity roomEntity = dataStore
                                .select(ChatRoomEntity.class, new QueryAttribute[0])
                                .where(ChatRoomEntity.ID.eq(roomId))
                                .get()
                                .firstOrNull();

                        final ChatUserEntity fromUser;

                        if (roomEntity == null) {
                            roomEntity = new ChatRoomEntity();
                            // roomId is not reused; the new room gets a random UUID.
                            roomEntity.setId(UUID.randomUUID().toString());
                            roomEntity.setName("");
                            roomEntity.setUnread(0);
                            roomEntity.setUpdatedDate(new Date());
                            roomEntity.setType(ChatRoom.ChatType.DIRECT);
                            roomEntity.setStatus(ChatRoom.Status.PENDING);
                            roomEntity.setInvitationStatus(ChatRoom.InvitationStatus.WAITING);

                            // The entity returned by this call supplies the room id for the
                            // relations and the message.
                            roomEntity = dataStore.toBlocking().insert(roomEntity);

                            fromUser = new ChatUserEntity();
                            fromUser.setId(fromUserId);
                            fromUser.setName(String.valueOf(fromUserId));
                            fromUser.setStatus(ChatUser.Status.PENDING);

                            // fromUser is always written here, whereas the recipient below is
                            // inserted only when the lookup finds no row.
                            dataStore.toBlocking().upsert(fromUser);

                            final ChatRoomUserRelation relation = new ChatRoomUserRelation();
                            relation.setRoomId(roomEntity.getId());
                            relation.setAttendeeId(fromUser.getId());

                            dataStore.toBlocking().insert(relation);

                            final ChatUserEntity toUser = dataStore
                                    .select(ChatUserEntity.class, new QueryAttribute[0])
                                    .where(ChatUserEntity.ID.eq(userId))
                                    .get()
                                    .firstOrNull();

                            final ChatUserEntity toUserEntity;

                            // The recipient row is created only when absent, so an existing user
                            // keeps its name and status.
                            if (toUser == null) {
                                toUserEntity = new ChatUserEntity();
                                toUserEntity.setId(userId);
                                toUserEntity.setName(String.valueOf(userId));
                                toUserEntity.setStatus(ChatUser.Status.PENDING);

                                dataStore.toBlocking().insert(toUserEntity);
                            }

                            final ChatRoomUserRelation relation2 = new ChatRoomUserRelation();
                            relation2.setRoomId(roomEntity.getId());
                            relation2.setAttendeeId(userId);

                            dataStore.toBlocking().insert(relation2);
                        } else {
                            // For an existing room, fromUser is only looked up; the snapshot gets
                            // null if no such user is stored.
                            fromUser = dataStore
                                    .select(ChatUserEntity.class, new QueryAttribute[0])
                                    .where(ChatUserEntity.ID.eq(fromUserId))
                                    .get()
                                    .firstOrNull();
                        }

                        // Read inside the same transaction, before the new message is written.
                        final ChatMessageEntity tempLast = latestMessageQuery(roomEntity.getId()).firstOrNull();
                        final Date timestamp;

                        // Keep the new message strictly after the latest one in the room
                        if (tempLast != null && tempLast.getDate() != null) {
                            // E.g. a latest message at 1000 ms gives 1001 ms, even if the device
                            // clock reads earlier.
                            timestamp = new Date(tempLast.getDate().getTime() + 1L);
                        } else {
                            timestamp = new Date();
                        }

                        ChatMessageEntity messageEntity = new ChatMessageEntity();
                        messageEntity.setId(UUID.randomUUID().toString());
                        // The local id starts equal to the generated id.
                        messageEntity.setLocalId(messageEntity.getId());
                        messageEntity.setType(ChatMessage.MessageType.UNSPECIFIED);
                        messageEntity.setText(text);
                        messageEntity.setDate(timestamp);
                        messageEntity.setCreatedDate(timestamp);
                        messageEntity.setStatus(ChatMessage.Status.PENDING);
                        messageEntity.setRoomId(roomEntity.getId());
                        messageEntity.setUserId(userId);

                        messageEntity = dataStore.toBlocking().insert(messageEntity);

                        return new RoomSnapshot(roomEntity, fromUser, messageEntity);
                    }
                });
    }

    /**
     * Puts a stored message whose status is not SYNCED back to PENDING. Returns it with its room
     * and another member of that room.
     */
    @Override
    public Single<ChatSnapshot> getSnapshot(final String messageId) {
        return Single.fromCallable(new Callable<ChatMessageEntity>() {
            @Override
            public ChatMessageEntity call() throws Exception {
                return dataStore
                    .select(ChatMessageEntity.class, new QueryAttribute[0])
                    .where(ChatMessageEntity.ID.eq(messageId))
                    .and(ChatMessageEntity.STATUS.ne(ChatMessage.Status.SYNCED))
                    .get()
                    .first();
            }
        }).flatMap(new Function<ChatMessageEntity, SingleSource<ChatMessage>>() {

            @Override
            public SingleSource<ChatMessage> apply(final ChatMessageEntity entity) throws Exception {
                return updateMessageStatus(entity, ChatMessage.Status.PENDING);
            }

        }).flatMap(new Function<ChatMessage, SingleSource<? extends ChatSnapshot>>() {

            @Override
            public SingleSource<? extends ChatSnapshot> apply(final ChatMessage message) throws Exception {
                return Single.fromCallable(new Callable<ChatSnapshot>() {
                    @Override
                    public ChatSnapshot call() throws Exception {
                        final ChatRoomEntity room = dataStore.select(ChatRoomEntity.class, new QueryAttribute[0])
                                .where(ChatRoomEntity.ID.eq(message.getRoomId()))
                                .get()
                                .first();

                        // Picks a member of the room whose id differs from the message's userId.
                        final ChatUserEntity user = dataStore
                                .select(ChatUserEntity.class, new QueryAttribute[0])
                                .from(new Class[]{ChatUserEntity.class})
                                .leftJoin(ChatRoomUserRelation.class)
                                .on(ChatRoomUserRelation.ATTENDEE_ID.eq(ChatUserEntity.ID))
                                .where(ChatRoomUserRelation.ROOM_ID.eq(room.getId()))
                                .and(ChatUserEntity.ID.ne(message.getUserId()))
                                .get()
                                .first();

                        return new RoomSnapshot(room, user, message);
                    }
                });
            }
        });
    }

    @Override
    public Single<List<ChatRoom>> getDirectRooms(final long userId) {
        return Single.fromCallable(new Callable<List<ChatRoomEntity>>() {
            @Override
            public List<ChatRoomEntity> call() throws Exception {
                return directRoomQuery(userId).toList();
            }
        }).map(new Function<List<ChatRoomEntity>, List<ChatRoom>>() {
            @Override
            public List<ChatRoom> apply(final List<ChatRoomEntity> entities) throws Exception {
                return EntityMapper.map(entities);
            }
        });
    }

    @Override
    public io.reactivex.Observable<List<ChatRoom>> observeDirectRooms(final long userId) {
        return directRoomQuery(userId).observableResult()
            .map(new Function<Result<ChatRoomEntity>, List<ChatRoomEntity>>() {
                @Override
                public List<ChatRoomEntity> apply(final Result<ChatRoomEntity> result) throws Exception {
                    return result.toList();
                }
            })
            .map(new Function<List<ChatRoomEntity>, List<ChatRoom>>() {
                @Override
                public List<ChatRoom> apply(final List<ChatRoomEntity> value) throws Exception {
                    return EntityMapper.map(value);
                }
            });
    }

    /**
     * Sum of the unread aggregate over the user's rooms plus the count of pending invitations. An
     * invitation is counted only while its room's unread counter is 0.
     */
    @Override
    public io.reactivex.Observable<Integer> observeUnreadCount(final long userId) {
        return io.reactivex.Observable.combineLatest(
            countUnreadRooms(userId),
            countPendingInvitations(userId),
            new io.reactivex.functions.BiFunction<Integer, Integer, Integer>() {
                @Override
                public Integer apply(final Integer unreadRooms, final Integer pendingInvitations) {
                    return unreadRooms + pendingInvitations;
                }
            }).distinctUntilChanged();
    }

    @Override
    public Completable updateRoom(final ChatRoom room) {
        return Single.just(room)
            .cast(ChatRoomEntity.class)
            .flatMap(DeleteEventFunction.create(dataStore))
            .ignoreElement();
    }

    /**
     * Moves unsynced messages of pending rooms between the two users into the given room,
     * removes those rooms and pending users, then stores the room with its user relations.
     */
    @Override
    public Completable replaceRoom(final ChatRoomEntity room, final List<ChatUserEntity> users) {
        // Anything other than exactly two users completes at once without touching the store.
        if (users.size() != 2) {
            return Completable.complete();
        }

        final long userId1 = users.get(0).getId();
        final long userId2 = users.get(1).getId();

        // Order matters here. Unsynced messages of the pending rooms are moved into room before
        // those rooms are deleted, because deleteRoom also removes every message still in them.
        return dataStore
                .raw(ChatRoomEntity.class, roomSelectWithStatusSql(), userId1, userId2, ChatRoom.Status.PENDING)
                .maybe()
                .map(new Function<ChatRoom, String>() {

                    @Override
                    public String apply(final ChatRoom pendingRoom) throws Exception {
                        return pendingRoom.getId();
                    }

                }).flatMapCompletable(new Function<String, Completable>() {

                    @Override
                    public Completable apply(final String roomId) throws Exception {
                        return    Completable.complete().andThen(dataStore
                                .select(ChatMessageEntity.class, new QueryAttribute[0])
                                .where(ChatMessageEntity.ROOM_ID.eq(roomId))
                                .and(ChatMessageEntity.STATUS.ne(ChatMessage.Status.SYNCED))
                                .get()
                                .observable()
                                .flatMapCompletable(message -> {
                                    message.setRoomId(room.getId());

                                    return dataStore
                                        .update(message)
                                        .ignoreElement();
                                })).andThen(deleteRoom(roomId));
                        }
                })
                .andThen(dataStore
                    .delete(ChatUserEntity.class)
                    .where(ChatUserEntity.ID.eq(userId1).or(ChatUserEntity.ID.eq(userId2)))
                    .and(ChatUserEntity.STATUS.eq(ChatUser.Status.PENDING))
                    .get()
                    .single()
                    .ignoreElement()
                    .onErrorComplete())
                .andThen(dataStore
                    .delete(ChatRoomUserRelation.class)
                    .where(ChatRoomUserRelation.ROOM_ID.eq(room.getId()))
                    .get()
                    .single()
                    .ignoreElement()
                    .onErrorComplete())
                .andThen(dataStore
                    .upsert(room)
                    .ignoreElement())
                .andThen(io.reactivex.Observable.fromIterable(users)
                    .flatMapSingle(StoreUserFunction.create(dataStore))
                    .map(new Function<ChatUserEntity, ChatRoomUserRelation>() {
                        @Override
                        public ChatRoomUserRelation apply(final ChatUserEntity attendee) throws Exception {
                            final ChatRoomUserRelation relation = new ChatRoomUserRelation();
                            relation.setRoomId(room.getId());
                            relation.setAttendeeId(attendee.getId());

                            return relation;
                        }
                    })
                    .flatMapCompletable(relation -> dataStore
                        .insert(relation)
                        .ignoreElement()));
    }

    @Override
    public Completable updateInvitationStatus(final String roomId, final ChatRoom.InvitationStatus status) {
        // This is the only write in this class pinned to scheduler by the method itself.
        return dataStore
            .update(ChatRoomEntity.class)
            .set(ChatRoomEntity.INVITATION_STATUS, status)
            .where(ChatRoomEntity.ID.eq(roomId))
            .get()
            .single()
            .ignoreElement()
            .subscribeOn(scheduler);
    }

    @Override
    public Completable updateLastMessage(final String roomId, final String messageId, final Date date) {
        return dataStore
            .update(ChatRoomEntity.class)
            .set(ChatRoomEntity.UPDATED_DATE, date)
            .where(ChatRoomEntity.ID.eq(roomId))
            .get()
            .single()
            .ignoreElement();
    }

    @Override
    public Completable deleteRoom(final String roomId) {
        // Removes the room row, then its relations, then all its messages, synced or not.
        return dataStore
            .delete(ChatRoomEntity.class)
            .where(ChatRoomEntity.ID.eq(roomId))
            .get()
            .single()
            .ignoreElement()
            .onErrorComplete()
            .andThen(dataStore
                .delete(ChatRoomUserRelation.class)
                .where(ChatRoomUserRelation.ROOM_ID.eq(roomId))
                    .get()
                    .single()
                    .ignoreElement()
                    .onErrorComplete())
            .andThen(dataStore
                    .delete(ChatMessageEntity.class)
                    .where(ChatMessageEntity.ROOM_ID.eq(roomId))
                    .get()
                    .single()
                    .ignoreElement()
                    .onErrorComplete());
    }

    @Override
    public io.reactivex.Maybe<ChatRoom> findRoom(final String roomId) {
        return dataStore.select(ChatRoomEntity.class, new QueryAttribute[0])
            .where(ChatRoomEntity.ID.eq(roomId))
            .get()
            .maybe()
            .map(Functions.identity());
    }

    @Override
    public io.reactivex.Observable<List<Attendee>> observeAttendees(final String roomId) {
        // Attendees whose userId matches a chat user related to the room. Emits a new list on each
        // query result.
        return dataStore
                .select(AttendeeEntity.class, new QueryAttribute[0])
                .leftJoin(ChatUserEntity.class)
                .on(ChatUserEntity.ID.eq(AttendeeEntity.USER_ID))
                .leftJoin(ChatRoomUserRelation.class)
                .on(ChatRoomUserRelation.ATTENDEE_ID.eq(ChatUserEntity.ID))
                .where(ChatRoomUserRelation.ROOM_ID.eq(roomId))
                .get()
                .observableResult()
                .map(new Function<Result<AttendeeEntity>, List<AttendeeEntity>>() {
                    @Override
                    public List<AttendeeEntity> apply(final Result<AttendeeEntity> result) throws Exception {
                        return result.toList();
                    }
                })
                .map(DatabaseTransactions::<Attendee, AttendeeEntity>castList);
    }

    @Override
    public Single<ChatMessage> updateMessageStatus(final ChatMessage message, final ChatMessage.Status status) {
        // Sets the status on the mapped entity and writes it through UpdateFunction3.
        return Single.just(message)
            .cast(ChatMessageEntity.class)
            .doOnSuccess(entity -> {
                entity.setStatus(status);
            })
            .flatMap(UpdateFunction3.create(dataStore));
    }

    @Override
    public Completable replaceMessage(final ChatMessage outdated, final ChatMessage actual) {
        // Both statements are built here but run in order inside one transaction. The outdated
        // message gets the actual message's local id first.
        final List<Completable> statements = new ArrayList<>();

        statements.add(Single.just(outdated)
            .cast(ChatMessageEntity.class)
            .doOnSuccess(entity -> {
                entity.setLocalId(actual.getLocalId());
            })
            .flatMap(InsertFunction.create(dataStore))
            .ignoreElement());

        // actual.getRoomId() must not be null. When the room differs, the actual message is marked
        // SYNCED and passed to DeleteFunction instead of UpdateFunction.
        if (actual.getRoomId().equals(outdated.getRoomId())) {
            statements.add(Single.just(actual)
                .cast(ChatMessageEntity.class)
                .flatMapCompletable(UpdateFunction.create(dataStore))
                .onErrorComplete());
        } else {
            statements.add(Single.just(actual)
                .cast(ChatMessageEntity.class)
                .map(new Function<ChatMessageEntity, ChatMessageEntity>() {

                    @Override
                    public ChatMessageEntity apply(final ChatMessageEntity entity) throws Exception {
                        entity.setStatus(ChatMessage.Status.SYNCED);

                        return entity;
                    }
                })
                .flatMap(DeleteFunction.create(dataStore))
                .ignoreElement()
                .onErrorComplete());
        }

        return DatabaseTransactions.runTransaction(dataStore, scheduler, statements);
    }

    @Override
    public Completable insert(final List<ChatMessageEntity> messages) {
        return dataStore
            .upsert(messages)
            .ignoreElement();
    }

    @Override
    public Completable deleteMessage(final String messageId) {
        return dataStore
            .delete(ChatMessageEntity.class)
            .where(ChatMessageEntity.ID.eq(messageId))
            .and(ChatMessageEntity.STATUS.ne(ChatMessage.Status.SYNCED))
            .get()
            .single()
            .ignoreElement()
            .onErrorComplete();
    }

    @Override
    public Completable deleteMessages(final List<String> messageIds) {
        return dataStore
                .delete(ChatMessageEntity.class)
                .where(ChatMessageEntity.ID.in(messageIds))
                .get()
                .single()
                .ignoreElement()
                .onErrorComplete();
    }

    @Override
    public Completable deleteMessagesBetween(
        final String roomId,
        final Date timeFrom,
        final Date timeTo,
        final boolean includeFrom,
        final List<String> excludeIds) {

        final WhereAndOr query = (WhereAndOr) dataStore
            .delete(ChatMessageEntity.class)
            .where(ChatMessageEntity.ROOM_ID.eq(roomId))
            .and(ChatMessageEntity.DATE.gte(timeFrom))
            .and(ChatMessageEntity.ID.notIn(excludeIds));

        // includeFrom chooses which comparison is applied to timeTo. The comparison on timeFrom is
        // always the same.
        if (includeFrom) {
            query.and(ChatMessageEntity.DATE.lte(timeTo));
        } else {
            query.and(ChatMessageEntity.DATE.lt(timeTo));
        }

        return ((io.requery.reactivex.ReactiveScalar) query
                .get())
                .single()
                .ignoreElement()
                .onErrorComplete();
    }

    @Override
    public Single<List<ChatMessage>> getPendingMessages(final long userId) {
        return Single.fromCallable(new Callable<List<ChatMessageEntity>>() {
            @Override
            public List<ChatMessageEntity> call() throws Exception {
                // Messages for userId whose status is not SYNCED, sorted by date.
                return dataStore
                        .select(ChatMessageEntity.class, new QueryAttribute[0])
                        .where(ChatMessageEntity.STATUS.ne(ChatMessage.Status.SYNCED))
                        .and(ChatMessageEntity.USER_ID.eq(userId))
                        .orderBy(ChatMessageEntity.DATE.asc())
                        .get()
                        .toList();
            }
        }).map(new Function<List<ChatMessageEntity>, List<ChatMessage>>() {
            @Override
            public List<ChatMessage> apply(final List<ChatMessageEntity> entities) throws Exception {
                return EntityMapper.map(entities);
            }
        });
    }

    @Override
    public io.reactivex.Observable<List<ChatUser>> observeRoomUsers(final String roomId) {
        return dataStore
                .select(ChatUserEntity.class, new QueryAttribute[0])
                .join(ChatRoomUserRelation.class)
                .on(ChatRoomUserRelation.ATTENDEE_ID.eq(ChatUserEntity.ID))
                .where(ChatRoomUserRelation.ROOM_ID.eq(roomId))
                .get()
                .observableResult()
                .map(new Function<Result<ChatUserEntity>, List<ChatUserEntity>>() {
                    @Override
                    public List<ChatUserEntity> apply(final Result<ChatUserEntity> result) throws Exception {
                        return result.toList();
                    }
                })
                .map(DatabaseTransactions::<ChatUser, ChatUserEntity>castList);
    }

    @Override
    public io.reactivex.Observable<ChatMessage> observeLastMessage(final String roomId) {
        // The live query is combined with a one-off read of the same query that is given a new,
        // empty ChatMessageEntity.
        return latestMessageQuery(roomId)
            .observable()
            .startWith(latestMessageQuery(roomId)
                .maybe()
                .toSingle(new ChatMessageEntity())
                .toObservable())
            .distinctUntilChanged()
            .map(Functions.<ChatMessage>identity());
    }

    @Override
    public io.reactivex.Maybe<ChatMessage> getFirstUnreadMessage(final String roomId, final long fromUserId) {
        // Empty when the room is unknown or lastSeenDate is null. Otherwise returns at most one
        // message in the room after lastSeenDate, excluding fromUserId's messages.
        return findRoom(roomId)
                .filter(chatRoom -> chatRoom.getLastSeenDate() != null)
                .map(new Function<ChatRoom, Date>() {
                    @Override
                    public Date apply(final ChatRoom room) throws Exception {
                        return room.getLastSeenDate();
                    }
                })
                .flatMap(new Function<Date, io.reactivex.MaybeSource<? extends ChatMessage>>() {
                    @Override
                    public io.reactivex.MaybeSource<? extends ChatMessage> apply(final Date readDate) throws Exception {
                        return dataStore
                                .select(ChatMessageEntity.class, new QueryAttribute[0])
                                .where(ChatMessageEntity.ROOM_ID.eq(roomId))
                                .and(ChatMessageEntity.USER_ID.ne(fromUserId))
                                .and(ChatMessageEntity.DATE.gte(readDate))
                                .orderBy(ChatMessageEntity.DATE.asc())
                                .limit(1)
                                .get()
                                .maybe();
                    }
                });
    }

    /**
     * At most one message of the room, taken after sorting by date.
     */
    private ReactiveResult<ChatMessageEntity> latestMessageQuery(final String roomId) {
        return dataStore
            .select(ChatMessageEntity.class, new QueryAttribute[0])
            .where(ChatMessageEntity.ROOM_ID.eq(roomId))
            .orderBy(ChatMessageEntity.DATE.desc())
            .limit(1)
            .get();
    }

    @Override
    public io.reactivex.Observable<List<ChatMessage>> observeMessages(final String roomId) {
        return dataStore
                .select(ChatMessageEntity.class, new QueryAttribute[0])
                .where(ChatMessageEntity.ROOM_ID.eq(roomId))
                .orderBy(ChatMessageEntity.DATE.desc())
                .get()
                .observableResult()
                .map(new Function<Result<ChatMessageEntity>, List<ChatMessageEntity>>() {
                    @Override
                    public List<ChatMessageEntity> apply(final Result<ChatMessageEntity> result) throws Exception {
                        return result.toList();
                    }
                })
                .map(DatabaseTransactions::<ChatMessage, ChatMessageEntity>castList);
    }

    @Override
    public io.reactivex.Observable<ChatRoom> observeDirectRoom(final long userId1, final long userId2) {
        // Re-runs the raw two-user query on changes to ChatRoom or its members. Changes to other types
        // are filtered out.
        return changeTracker
            .observeChangedTypes()
            .startWith(Collections.<Class>singleton(ChatRoom.class))
            .filter(classes -> classes.contains(ChatRoom.class) || classes.contains(ChatRoomUser.class))
            .flatMapMaybe(classes -> dataStore.raw(ChatRoomEntity.class, roomBaseSelectSql(), userId1, userId2).maybe());
    }

    @Override
    public io.reactivex.Maybe<ChatRoom> findDirectRoom(final long userId1, final long userId2) {
        return dataStore
            .raw(ChatRoomEntity.class, roomBaseSelectSql(), userId1, userId2)
            .maybe()
            .cast(ChatRoom.class);
    }

    @Override
    public Completable increaseUnreadCount(final String roomId) {
        // Reads the counter, then writes counter + 1 in a separate statement. A missing or null
        // counter counts as 0, so the stored value becomes 1.
        return dataStore
                .select(new io.requery.query.Expression[]{ChatRoomEntity.UNREAD}).from(new Class[]{ChatRoomEntity.class})
                .where(ChatRoomEntity.ID.eq(roomId))
                .get()
                .maybe()
                .map(new Function<Tuple, Integer>() {
                    @Override
                    public Integer apply(final Tuple row) throws Exception {
                        final Integer value = row.count() > 0 ? Integer.class.cast(row.get(0)) : Integer.valueOf(0);

                        return value != null ? value : 0;
                    }
                })
                .flatMapCompletable(new Function<Integer, Completable>() {
                    @Override
                    public Completable apply(final Integer unreadCount) throws Exception {
                        return dataStore
                            .update(ChatRoomEntity.class)
                            .set(ChatRoomEntity.UNREAD, unreadCount + 1)
                            .where(ChatRoomEntity.ID.eq(roomId))
                            .get()
                            .single()
                            .ignoreElement()
                            .onErrorComplete();
                    }
                });

    }

    @Override
    public Completable createRoomIfAbsent(final String roomId, final long userId1, final long userId2) {
        // Writes only when no room has roomId. It stores the room, a pending user for userId1, and
        // relations for both ids. userId2 gets a relation but no user row here.
        return dataStore
            .select(new io.requery.query.Expression[]{ChatRoomEntity.TYPE})
            .where(ChatRoomEntity.ID.eq(roomId))
            .get()
            .maybe()
            .isEmpty()
            .filter(isEmpty -> isEmpty)
            .flatMapCompletable(new Function<Boolean, Completable>() {

                @Override
                public Completable apply(final Boolean isEmpty) throws Exception {
                    final ChatRoomEntity roomEntity = new ChatRoomEntity();
                    roomEntity.setId(roomId);
                    roomEntity.setName("");
                    roomEntity.setUnread(0);
                    roomEntity.setUpdatedDate(new Date());
                    roomEntity.setType(ChatRoom.ChatType.DIRECT);
                    // SYNCED with a PENDING invitation and unread 0, so countPendingInvitations
                    // counts it until either of those changes.
                    roomEntity.setStatus(ChatRoom.Status.SYNCED);
                    roomEntity.setInvitationStatus(ChatRoom.InvitationStatus.PENDING);

                    final ChatUserEntity userEntity = new ChatUserEntity();
                    userEntity.setId(userId1);
                    userEntity.setName(String.valueOf(userId1));
                    userEntity.setStatus(ChatUser.Status.PENDING);

                    final ChatRoomUserRelation relationEntity1 = new ChatRoomUserRelation();
                    relationEntity1.setRoomId(roomId);
                    relationEntity1.setAttendeeId(userId1);

                    final ChatRoomUserRelation relationEntity2 = new ChatRoomUserRelation();
                    relationEntity2.setRoomId(roomId);
                    relationEntity2.setAttendeeId(userId2);

                    return dataStore
                            .insert(roomEntity)
                            .ignoreElement()
                            .andThen(dataStore
                            .insert(userEntity)
                            .ignoreElement())
                            .andThen(dataStore
                            .insert(relationEntity1)
                            .ignoreElement())
                            .andThen(dataStore
                            .insert(relationEntity2)
                            .ignoreElement());
                }
            });
    }

    @Override
    public ChatRoom resetRoom(final String roomId) {
        final ChatRoomEntity roomEntity = new ChatRoomEntity();
        roomEntity.setId(roomId);
        roomEntity.setName("");
        roomEntity.setUnread(0);
        roomEntity.setUpdatedDate(new Date());
        roomEntity.setType(ChatRoom.ChatType.DIRECT);
        roomEntity.setStatus(ChatRoom.Status.PENDING);
        roomEntity.setInvitationStatus(ChatRoom.InvitationStatus.WAITING);

        return roomEntity;
    }

    @Override
    public Completable refresh() {
        return Completable.complete().subscribeOn(scheduler);
    }

    private static String roomBaseSelectSql() {
        // Rooms both users belong to, via one join on the relation table per user. The last
        // condition drops rows where both ids are equal. The two ? take userId1, then userId2.
        // There is no type filter, and the trailing space lets callers append conditions.
        return "SELECT " +
                "chat.id, " +
                "chat.name, " +
                "chat.unread, " +
                "chat.lastSeenDate, " +
                "chat.type, " +
                "chat.updatedDate, " +
                "chat.status, " +
                "chat.invitationStatus " +
                "FROM ChatRoom AS chat " +
                "INNER JOIN ChatRoomToUserRelation AS r1 " +
                "ON r1.roomId = chat.id " +
                "INNER JOIN ChatRoomToUserRelation AS r2 " +
                "ON r2.roomId = chat.id " +
                "WHERE r1.attendeeId = ? " +
                "AND r2.attendeeId = ? " +
                "AND r1.attendeeId != r2.attendeeId ";
    }

    private static String roomSelectWithStatusSql() {

        // The status becomes the third parameter, after the two user ids.
        return roomBaseSelectSql() + "AND chat.status = ?";
    }

    private ReactiveResult<ChatRoomEntity> directRoomQuery(final long userId) {
        // Direct rooms with a relation to userId.
        return dataStore
                .select(ChatRoomEntity.class, new QueryAttribute[0])
                .from(new Class[]{ChatRoomEntity.class})
                .join(ChatRoomUserRelation.class)
                .on(ChatRoomUserRelation.ROOM_ID.eq(ChatRoomEntity.ID))
                .join(ChatUserEntity.class)
                .on(ChatUserEntity.ID.eq(ChatRoomUserRelation.ATTENDEE_ID))
                .where(ChatRoomEntity.TYPE.eq(ChatRoom.ChatType.DIRECT))
                .and(ChatUserEntity.ID.eq(userId))
                .get();
    }

    private io.reactivex.Observable<Integer> countUnreadRooms(final long userId) {
        return dataStore
            .select(new io.requery.query.Expression[]{ChatRoomEntity.UNREAD.sum()})
                .from(new Class[]{ChatRoomEntity.class})
                .join(ChatRoomUserRelation.class)
                .on(ChatRoomUserRelation.ROOM_ID.eq(ChatRoomEntity.ID))
            .join(ChatUserEntity.class)
            .on(ChatUserEntity.ID.eq(ChatRoomUserRelation.ATTENDEE_ID))
                .and(ChatUserEntity.ID.eq(userId))
                .get()
                .observableResult()
                .compose(this::onRoomChanges)
                .switchMap(ReactiveResult::observable)
                .map(new Function<Tuple, Integer>() {
                    @Override
                    public Integer apply(final Tuple row) throws Exception {
                        // A row with no columns, or a null first value, yields 0.
                        final Integer value = row.count() > 0 ? Integer.class.cast(row.get(0)) : Integer.valueOf(0);

                        return value != null ? value : 0;
                    }
                });
    }

    private io.reactivex.Observable<Integer> countPendingInvitations(final long userId) {
        return dataStore
                .select(new io.requery.query.Expression[]{io.requery.query.function.Count.count(new QueryAttribute[]{ChatRoomEntity.TYPE})})
                .from(new Class[]{ChatRoomEntity.class})
                .join(ChatRoomUserRelation.class)
                .on(ChatRoomUserRelation.ROOM_ID.eq(ChatRoomEntity.ID))
                .join(ChatUserEntity.class)
                .on(ChatUserEntity.ID.eq(ChatRoomUserRelation.ATTENDEE_ID))
                .and(ChatUserEntity.ID.eq(userId))
                .where(ChatRoomEntity.INVITATION_STATUS.eq(ChatRoom.InvitationStatus.PENDING))
                .and(ChatRoomEntity.UNREAD.eq(0))
                .get()
                .observableResult()
                .compose(this::onRoomChanges)
                .switchMap(ReactiveResult::observable)
                .map(new Function<Tuple, Integer>() {
                    @Override
                    public Integer apply(final Tuple row) throws Exception {
                        // A row with no columns, or a null first value, yields 0.
                        final Integer value = row.count() > 0 ? Integer.class.cast(row.get(0)) : Integer.valueOf(0);

                        return value != null ? value : 0;
                    }
                });
    }

    /**
     * The first result, then again on each change to a room or its users that changeTracker
     * reports. requery's own notice of a commit is dropped when it waits behind another thread's
     * (the types it carries are cleared by then), so only its first result is taken.
     */
    private <E> io.reactivex.Observable<ReactiveResult<E>> onRoomChanges(final io.reactivex.Observable<ReactiveResult<E>> results) {
        return results.take(1).switchMap(result -> changeTracker
            .observeChangedTypes()
            .serialize()
            .filter(classes -> classes.contains(ChatRoom.class) || classes.contains(ChatRoomUser.class))
            .map(classes -> result)
            .startWith(result));
    }

    /**
     * Holds exactly the three values it was given; none are checked for null.
     */
    private static class RoomSnapshot implements ChatSnapshot {

        final ChatUser user;
        final ChatRoom room;
        final ChatMessage message;

        RoomSnapshot(final ChatRoom room, final ChatUser user, final ChatMessage message) {
            this.room = room;
            this.user = user;
            this.message = message;
        }

        @Override
        public ChatRoom getRoom() {
            return room;
        }

        @Override
        public ChatUser getUser() {
            return user;
        }

        @Override
        public ChatMessage getMessage() {
            return message;
        }
    }
}
