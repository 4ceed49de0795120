package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatMessageEntity;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.ChatRoomEntity;
import com.allenex.eventicious.db.entities.ChatRoomUserRelation;
import com.allenex.eventicious.db.entities.ChatUser;
import com.allenex.eventicious.db.entities.ChatUserEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.a_2;
import io.reactivex.b.h;
import io.reactivex.internal.functions.Functions;
import io.reactivex.r;
import io.reactivex.s;
import io.reactivex.w;
import io.requery.b.b;
import io.requery.b.d;
import io.requery.meta.l;
import io.requery.query.ae;
import io.requery.query.am;
import io.requery.query.ap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Stores chat rooms, chat users, the relations linking them, and messages in dataStore.
 * changeTracker is used only by observeDirectRoom.
 */
final class ChatRoomRepository extends BatchWriter implements EventDatabase2.ChatDao {

    private final r scheduler2;
    private final b<Object> dataStore;
    private final EntityChangeTracker changeTracker;

    ChatRoomRepository(
        final b<Object> dataStore,
        final r scheduler,
        final EntityChangeTracker changeTracker) {

        super(dataStore, scheduler);
        this.dataStore = dataStore;
        this.changeTracker = changeTracker;
        // The same scheduler the superclass receives. It is kept for the transaction helpers and
        // updateInvitationStatus.
        this.scheduler2 = scheduler;
    }

    /**
     * Adds a pending message in one transaction. When no room has roomId, a new pending direct
     * room is created with relations to both users. The returned snapshot then carries that room's
     * id, not roomId.
     */
    @Override
    public s<ChatSnapshot> createPendingMessage(
            final String roomId,
            final long userId,
            final long fromUserId,
            final String text) {

        return DatabaseTransactions.runTransactionWithResult(
                dataStore,
                scheduler2,
                new h<b<Object>, ChatSnapshot>() {

                    @Override
                    public ChatSnapshot a(final b<Object> dataStore) throws Exception {
                        ChatRoomEntity roomEntity = dataStore
                                .a(ChatRoomEntity.class, new l[0])
                                .a_(ChatRoomEntity.ID.b(roomId))
                                .a()
                                .c();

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
                            roomEntity = dataStore.a().a(roomEntity);

                            fromUser = new ChatUserEntity();
                            fromUser.setId(fromUserId);
                            fromUser.setName(String.valueOf(fromUserId));
                            fromUser.setStatus(ChatUser.Status.PENDING);

                            // fromUser is always written here, whereas the recipient below is
                            // inserted only when the lookup finds no row.
                            dataStore.a().c(fromUser);

                            final ChatRoomUserRelation relation = new ChatRoomUserRelation();
                            relation.setRoomId(roomEntity.getId());
                            relation.setAttendeeId(fromUser.getId());

                            dataStore.a().a(relation);

                            final ChatUserEntity toUser = dataStore
                                    .a(ChatUserEntity.class, new l[0])
                                    .a_(ChatUserEntity.ID.b(userId))
                                    .a()
                                    .c();

                            final ChatUserEntity toUserEntity;

                            // The recipient row is created only when absent, so an existing user
                            // keeps its name and status.
                            if (toUser == null) {
                                toUserEntity = new ChatUserEntity();
                                toUserEntity.setId(userId);
                                toUserEntity.setName(String.valueOf(userId));
                                toUserEntity.setStatus(ChatUser.Status.PENDING);

                                dataStore.a().a(toUserEntity);
                            }

                            final ChatRoomUserRelation relation2 = new ChatRoomUserRelation();
                            relation2.setRoomId(roomEntity.getId());
                            relation2.setAttendeeId(userId);

                            dataStore.a().a(relation2);
                        } else {
                            // For an existing room, fromUser is only looked up; the snapshot gets
                            // null if no such user is stored.
                            fromUser = dataStore
                                    .a(ChatUserEntity.class, new l[0])
                                    .a_(ChatUserEntity.ID.b(fromUserId))
                                    .a()
                                    .c();
                        }

                        // Read inside the same transaction, before the new message is written.
                        final ChatMessageEntity tempLast = latestMessageQuery(roomEntity.getId()).c();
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

                        messageEntity = dataStore.a().a(messageEntity);

                        return new RoomSnapshot(roomEntity, fromUser, messageEntity);
                    }
                });
    }

    /**
     * Puts a stored message whose status is not SYNCED back to PENDING. Returns it with its room
     * and another member of that room.
     */
    @Override
    public s<ChatSnapshot> retryMessage(final String messageId) {
        return s.b(new Callable<ChatMessageEntity>() {
            @Override
            public ChatMessageEntity call() throws Exception {
                return dataStore
                    .a(ChatMessageEntity.class, new l[0])
                    .a_(ChatMessageEntity.ID.b(messageId))
                    .a(ChatMessageEntity.STATUS.c(ChatMessage.Status.SYNCED))
                    .a()
                    .b();
            }
        }).a(new h<ChatMessageEntity, w<ChatMessage>>() {

            @Override
            public w<ChatMessage> a(final ChatMessageEntity entity) throws Exception {
                return updateMessageStatus(entity, ChatMessage.Status.PENDING);
            }

        }).a(new h<ChatMessage, w<? extends ChatSnapshot>>() {

            @Override
            public w<? extends ChatSnapshot> a(final ChatMessage message) throws Exception {
                return s.b(new Callable<ChatSnapshot>() {
                    @Override
                    public ChatSnapshot call() throws Exception {
                        final ChatRoomEntity room = dataStore.a(ChatRoomEntity.class, new l[0])
                                .a_(ChatRoomEntity.ID.b(message.getRoomId()))
                                .a()
                                .b();

                        // Picks a member of the room whose id differs from the message's userId.
                        final ChatUserEntity user = dataStore
                                .a(ChatUserEntity.class, new l[0])
                                .a(new Class[]{ChatUserEntity.class})
                                .b(ChatRoomUserRelation.class)
                                .a(ChatRoomUserRelation.ATTENDEE_ID.b(ChatUserEntity.ID))
                                .a_(ChatRoomUserRelation.ROOM_ID.b(room.getId()))
                                .a(ChatUserEntity.ID.c(message.getUserId()))
                                .a()
                                .b();

                        return new RoomSnapshot(room, user, message);
                    }
                });
            }
        });
    }

    @Override
    public s<List<ChatRoom>> getDirectRooms(final long userId) {
        return s.b(new Callable<List<ChatRoomEntity>>() {
            @Override
            public List<ChatRoomEntity> call() throws Exception {
                return directRoomQuery(userId).a();
            }
        }).e(new h<List<ChatRoomEntity>, List<ChatRoom>>() {
            @Override
            public List<ChatRoom> a(final List<ChatRoomEntity> entities) throws Exception {
                return EntityMapper.map(entities);
            }
        });
    }

    @Override
    public io.reactivex.l<List<ChatRoom>> observeDirectRooms(final long userId) {
        return directRoomQuery(userId).h()
            .g(new h<ae<ChatRoomEntity>, List<ChatRoomEntity>>() {
                @Override
                public List<ChatRoomEntity> a(final ae<ChatRoomEntity> result) throws Exception {
                    return result.a();
                }
            })
            .g(new h<List<ChatRoomEntity>, List<ChatRoom>>() {
                @Override
                public List<ChatRoom> a(final List<ChatRoomEntity> value) throws Exception {
                    return EntityMapper.map(value);
                }
            });
    }

    /**
     * Sum of the unread aggregate over the user's rooms plus the count of pending invitations. An
     * invitation is counted only while its room's unread counter is 0.
     */
    @Override
    public io.reactivex.l<Integer> observeUnreadCount(final long userId) {
        return io.reactivex.l.a(
            countUnreadRooms(userId),
            countPendingInvitations(userId),
            new io.reactivex.b.c<Integer, Integer, Integer>() {
                @Override
                public Integer a(final Integer unreadRooms, final Integer pendingInvitations) {
                    return unreadRooms + pendingInvitations;
                }
            }).i();
    }

    @Override
    public a_2 saveRoom(final ChatRoom room) {
        return s.a(room)
            .a(ChatRoomEntity.class)
            .a(DeleteEventFunction.create(dataStore))
            .b();
    }

    /**
     * Moves unsynced messages of pending rooms between the two users into the given room,
     * removes those rooms and pending users, then stores the room with its user relations.
     */
    @Override
    public a_2 replaceRoom(final ChatRoomEntity room, final List<ChatUserEntity> users) {
        // Anything other than exactly two users completes at once without touching the store.
        if (users.size() != 2) {
            return a_2.a();
        }

        final long userId1 = users.get(0).getId();
        final long userId2 = users.get(1).getId();

        // Order matters here. Unsynced messages of the pending rooms are moved into room before
        // those rooms are deleted, because deleteRoom also removes every message still in them.
        return dataStore
                .b(ChatRoomEntity.class, roomSelectWithStatusSql(), userId1, userId2, ChatRoom.Status.PENDING)
                .f()
                .e(new h<ChatRoom, String>() {

                    @Override
                    public String a(final ChatRoom pendingRoom) throws Exception {
                        return pendingRoom.getId();
                    }

                }).d(new h<String, a_2>() {

                    @Override
                    public a_2 a(final String roomId) throws Exception {
                        return    a_2.a().b(dataStore
                                .a(ChatMessageEntity.class, new l[0])
                                .a_(ChatMessageEntity.ROOM_ID.b(roomId))
                                .a(ChatMessageEntity.STATUS.c(ChatMessage.Status.SYNCED))
                                .a()
                                .g()
                                .c(message -> {
                                    message.setRoomId(room.getId());

                                    return dataStore
                                        .b(message)
                                        .b();
                                })).b(deleteRoom(roomId));
                        }
                })
                .b(dataStore
                    .b(ChatUserEntity.class)
                    .a_(ChatUserEntity.ID.b(userId1).b(ChatUserEntity.ID.b(userId2)))
                    .a(ChatUserEntity.STATUS.b(ChatUser.Status.PENDING))
                    .a()
                    .a()
                    .b()
                    .c())
                .b(dataStore
                    .b(ChatRoomUserRelation.class)
                    .a_(ChatRoomUserRelation.ROOM_ID.b(room.getId()))
                    .a()
                    .a()
                    .b()
                    .c())
                .b(dataStore
                    .c(room)
                    .b())
                .b(io.reactivex.l.a(users)
                    .f(StoreUserFunction.create(dataStore))
                    .g(new h<ChatUserEntity, ChatRoomUserRelation>() {
                        @Override
                        public ChatRoomUserRelation a(final ChatUserEntity attendee) throws Exception {
                            final ChatRoomUserRelation relation = new ChatRoomUserRelation();
                            relation.setRoomId(room.getId());
                            relation.setAttendeeId(attendee.getId());

                            return relation;
                        }
                    })
                    .c(relation -> dataStore
                        .a(relation)
                        .b()));
    }

    @Override
    public a_2 updateInvitationStatus(final String roomId, final ChatRoom.InvitationStatus status) {
        // This is the only write in this class pinned to scheduler2 by the method itself.
        return dataStore
            .a(ChatRoomEntity.class)
            .a(ChatRoomEntity.INVITATION_STATUS, status)
            .a_(ChatRoomEntity.ID.b(roomId))
            .a()
            .a()
            .b()
            .b(scheduler2);
    }

    @Override
    public a_2 deleteRoom(final String roomId) {
        // Removes the room row, then its relations, then all its messages, synced or not.
        return dataStore
            .b(ChatRoomEntity.class)
            .a_(ChatRoomEntity.ID.b(roomId))
            .a()
            .a()
            .b()
            .c()
            .b(dataStore
                .b(ChatRoomUserRelation.class)
                .a_(ChatRoomUserRelation.ROOM_ID.b(roomId))
                    .a()
                    .a()
                    .b()
                    .c())
            .b(dataStore
                    .b(ChatMessageEntity.class)
                    .a_(ChatMessageEntity.ROOM_ID.b(roomId))
                    .a()
                    .a()
                    .b()
                    .c());
    }

    @Override
    public io.reactivex.i<ChatRoom> findRoom(final String roomId) {
        return dataStore.a(ChatRoomEntity.class, new l[0])
            .a_(ChatRoomEntity.ID.b(roomId))
            .a()
            .f()
            .e(Functions.a());
    }

    @Override
    public io.reactivex.l<List<Attendee>> observeAttendees(final String roomId) {
        // Attendees whose userId matches a chat user related to the room. Emits a new list on each
        // query result.
        return dataStore
                .a(AttendeeEntity.class, new l[0])
                .b(ChatUserEntity.class)
                .a(ChatUserEntity.ID.b(AttendeeEntity.USER_ID))
                .b(ChatRoomUserRelation.class)
                .a(ChatRoomUserRelation.ATTENDEE_ID.b(ChatUserEntity.ID))
                .a_(ChatRoomUserRelation.ROOM_ID.b(roomId))
                .a()
                .h()
                .g(new h<ae<AttendeeEntity>, List<AttendeeEntity>>() {
                    @Override
                    public List<AttendeeEntity> a(final ae<AttendeeEntity> result) throws Exception {
                        return result.a();
                    }
                })
                .g(DatabaseTransactions::<Attendee, AttendeeEntity>castList);
    }

    @Override
    public s<ChatMessage> updateMessageStatus(final ChatMessage message, final ChatMessage.Status status) {
        // Sets the status on the mapped entity and writes it through UpdateFunction3.
        return s.a(message)
            .a(ChatMessageEntity.class)
            .c(entity -> {
                entity.setStatus(status);
            })
            .a(UpdateFunction3.create(dataStore));
    }

    @Override
    public a_2 replaceMessage(final ChatMessage outdated, final ChatMessage actual) {
        // Both statements are built here but run in order inside one transaction. The outdated
        // message gets the actual message's local id first.
        final List<a_2> statements = new ArrayList<>();

        statements.add(s.a(outdated)
            .a(ChatMessageEntity.class)
            .c(entity -> {
                entity.setLocalId(actual.getLocalId());
            })
            .a(InsertFunction.create(dataStore))
            .b());

        // actual.getRoomId() must not be null. When the room differs, the actual message is marked
        // SYNCED and passed to DeleteFunction instead of UpdateFunction.
        if (actual.getRoomId().equals(outdated.getRoomId())) {
            statements.add(s.a(actual)
                .a(ChatMessageEntity.class)
                .d(UpdateFunction.create(dataStore))
                .c());
        } else {
            statements.add(s.a(actual)
                .a(ChatMessageEntity.class)
                .e(new h<ChatMessageEntity, ChatMessageEntity>() {

                    @Override
                    public ChatMessageEntity a(final ChatMessageEntity entity) throws Exception {
                        entity.setStatus(ChatMessage.Status.SYNCED);

                        return entity;
                    }
                })
                .a(DeleteFunction.create(dataStore))
                .b()
                .c());
        }

        return DatabaseTransactions.runTransaction(dataStore, scheduler2, statements);
    }

    @Override
    public a_2 saveMessages(final List<ChatMessageEntity> messages) {
        return dataStore
            .b(messages)
            .b();
    }

    @Override
    public a_2 deleteUnsyncedMessage(final String messageId) {
        return dataStore
            .b(ChatMessageEntity.class)
            .a_(ChatMessageEntity.ID.b(messageId))
            .a(ChatMessageEntity.STATUS.c(ChatMessage.Status.SYNCED))
            .a()
            .a()
            .b()
            .c();
    }

    @Override
    public a_2 deleteMessages(final List<String> messageIds) {
        return dataStore
                .b(ChatMessageEntity.class)
                .a_(ChatMessageEntity.ID.a(messageIds))
                .a()
                .a()
                .b()
                .c();
    }

    @Override
    public a_2 deleteMessagesBetween(
        final String roomId,
        final Date timeFrom,
        final Date timeTo,
        final boolean includeFrom,
        final List<String> excludeIds) {

        final ap query = (ap) dataStore
            .b(ChatMessageEntity.class)
            .a_(ChatMessageEntity.ROOM_ID.b(roomId))
            .a(ChatMessageEntity.DATE.f(timeFrom))
            .a(ChatMessageEntity.ID.b(excludeIds));

        // includeFrom chooses which comparison is applied to timeTo. The comparison on timeFrom is
        // always the same.
        if (includeFrom) {
            query.a(ChatMessageEntity.DATE.e(timeTo));
        } else {
            query.a(ChatMessageEntity.DATE.d(timeTo));
        }

        return ((io.requery.b.e) query
                .a())
                .a()
                .b()
                .c();
    }

    @Override
    public s<List<ChatMessage>> getUnsyncedMessages(final long userId) {
        return s.b(new Callable<List<ChatMessageEntity>>() {
            @Override
            public List<ChatMessageEntity> call() throws Exception {
                // Messages for userId whose status is not SYNCED, sorted by date.
                return dataStore
                        .a(ChatMessageEntity.class, new l[0])
                        .a_(ChatMessageEntity.STATUS.c(ChatMessage.Status.SYNCED))
                        .a(ChatMessageEntity.USER_ID.b(userId))
                        .a(ChatMessageEntity.DATE.P())
                        .a()
                        .a();
            }
        }).e(new h<List<ChatMessageEntity>, List<ChatMessage>>() {
            @Override
            public List<ChatMessage> a(final List<ChatMessageEntity> entities) throws Exception {
                return EntityMapper.map(entities);
            }
        });
    }

    @Override
    public io.reactivex.l<List<ChatUser>> observeRoomUsers(final String roomId) {
        return dataStore
                .a(ChatUserEntity.class, new l[0])
                .a(ChatRoomUserRelation.class)
                .a(ChatRoomUserRelation.ATTENDEE_ID.b(ChatUserEntity.ID))
                .a_(ChatRoomUserRelation.ROOM_ID.b(roomId))
                .a()
                .h()
                .g(new h<ae<ChatUserEntity>, List<ChatUserEntity>>() {
                    @Override
                    public List<ChatUserEntity> a(final ae<ChatUserEntity> result) throws Exception {
                        return result.a();
                    }
                })
                .g(DatabaseTransactions::<ChatUser, ChatUserEntity>castList);
    }

    @Override
    public io.reactivex.l<ChatMessage> observeLastMessage(final String roomId) {
        // The live query is combined with a one-off read of the same query that is given a new,
        // empty ChatMessageEntity.
        return latestMessageQuery(roomId)
            .g()
            .c(latestMessageQuery(roomId)
                .f()
                .c(new ChatMessageEntity())
                .d())
            .i()
            .g(Functions.<ChatMessage>a());
    }

    @Override
    public io.reactivex.i<ChatMessage> findFirstUnreadMessage(final String roomId, final long fromUserId) {
        // Empty when the room is unknown or lastSeenDate is null. Otherwise returns at most one
        // message in the room after lastSeenDate, excluding fromUserId's messages.
        return findRoom(roomId)
                .a(chatRoom -> chatRoom.getLastSeenDate() != null)
                .e(new h<ChatRoom, Date>() {
                    @Override
                    public Date a(final ChatRoom room) throws Exception {
                        return room.getLastSeenDate();
                    }
                })
                .a(new h<Date, io.reactivex.k<? extends ChatMessage>>() {
                    @Override
                    public io.reactivex.k<? extends ChatMessage> a(final Date readDate) throws Exception {
                        return dataStore
                                .a(ChatMessageEntity.class, new l[0])
                                .a_(ChatMessageEntity.ROOM_ID.b(roomId))
                                .a(ChatMessageEntity.USER_ID.c(fromUserId))
                                .a(ChatMessageEntity.DATE.f(readDate))
                                .a(ChatMessageEntity.DATE.P())
                                .a(1)
                                .a()
                                .f();
                    }
                });
    }

    /**
     * At most one message of the room, taken after sorting by date.
     */
    private d<ChatMessageEntity> latestMessageQuery(final String roomId) {
        return dataStore
            .a(ChatMessageEntity.class, new l[0])
            .a_(ChatMessageEntity.ROOM_ID.b(roomId))
            .a(ChatMessageEntity.DATE.Q())
            .a(1)
            .a();
    }

    @Override
    public io.reactivex.l<List<ChatMessage>> observeMessages(final String roomId) {
        return dataStore
                .a(ChatMessageEntity.class, new l[0])
                .a_(ChatMessageEntity.ROOM_ID.b(roomId))
                .a(ChatMessageEntity.DATE.Q())
                .a()
                .h()
                .g(new h<ae<ChatMessageEntity>, List<ChatMessageEntity>>() {
                    @Override
                    public List<ChatMessageEntity> a(final ae<ChatMessageEntity> result) throws Exception {
                        return result.a();
                    }
                })
                .g(DatabaseTransactions::<ChatMessage, ChatMessageEntity>castList);
    }

    @Override
    public io.reactivex.l<ChatRoom> observeDirectRoom(final long userId1, final long userId2) {
        // Re-runs the raw two-user query on changes that include ChatRoom. Changes to other types
        // are filtered out.
        return changeTracker
            .observeChangedTypes()
            .g(Collections.<Class>singleton(ChatRoom.class))
            .a(classes -> classes.contains(ChatRoom.class))
            .e(classes -> dataStore.b(ChatRoomEntity.class, roomBaseSelectSql(), userId1, userId2).f());
    }

    @Override
    public io.reactivex.i<ChatRoom> findDirectRoom(final long userId1, final long userId2) {
        return dataStore
            .b(ChatRoomEntity.class, roomBaseSelectSql(), userId1, userId2)
            .f()
            .a(ChatRoom.class);
    }

    @Override
    public a_2 incrementUnread(final String roomId) {
        // Reads the counter, then writes counter + 1 in a separate statement. A missing or null
        // counter counts as 0, so the stored value becomes 1.
        return dataStore
                .a(new io.requery.query.k[]{ChatRoomEntity.UNREAD}).a(new Class[]{ChatRoomEntity.class})
                .a_(ChatRoomEntity.ID.b(roomId))
                .a()
                .f()
                .e(new h<am, Integer>() {
                    @Override
                    public Integer a(final am row) throws Exception {
                        final Integer value = row.a() > 0 ? Integer.class.cast(row.a(0)) : Integer.valueOf(0);

                        return value != null ? value : 0;
                    }
                })
                .d(new h<Integer, a_2>() {
                    @Override
                    public a_2 a(final Integer unreadCount) throws Exception {
                        return dataStore
                            .a(ChatRoomEntity.class)
                            .a(ChatRoomEntity.UNREAD, unreadCount + 1)
                            .a_(ChatRoomEntity.ID.b(roomId))
                            .a()
                            .a()
                            .b()
                            .c();
                    }
                });

    }

    @Override
    public a_2 createRoomIfAbsent(final String roomId, final long userId1, final long userId2) {
        // Writes only when no room has roomId. It stores the room, a pending user for userId1, and
        // relations for both ids. userId2 gets a relation but no user row here.
        return dataStore
            .a(new io.requery.query.k[]{ChatRoomEntity.TYPE})
            .a_(ChatRoomEntity.ID.b(roomId))
            .a()
            .f()
            .d()
            .a(isEmpty -> isEmpty)
            .d(new h<Boolean, a_2>() {

                @Override
                public a_2 a(final Boolean isEmpty) throws Exception {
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
                            .a(roomEntity)
                            .b()
                            .b(dataStore
                            .a(userEntity)
                            .b())
                            .b(dataStore
                            .a(relationEntity1)
                            .b())
                            .b(dataStore
                            .a(relationEntity2)
                            .b());
                }
            });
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

    private d<ChatRoomEntity> directRoomQuery(final long userId) {
        // Direct rooms with a relation to userId.
        return dataStore
                .a(ChatRoomEntity.class, new l[0])
                .a(new Class[]{ChatRoomEntity.class})
                .a(ChatRoomUserRelation.class)
                .a(ChatRoomUserRelation.ROOM_ID.b(ChatRoomEntity.ID))
                .a(ChatUserEntity.class)
                .a(ChatUserEntity.ID.b(ChatRoomUserRelation.ATTENDEE_ID))
                .a_(ChatRoomEntity.TYPE.b(ChatRoom.ChatType.DIRECT))
                .a(ChatUserEntity.ID.b(userId))
                .a();
    }

    private io.reactivex.l<Integer> countUnreadRooms(final long userId) {
        return dataStore
            .a(new io.requery.query.k[]{ChatRoomEntity.UNREAD.R()})
                .a(new Class[]{ChatRoomEntity.class})
                .a(ChatRoomUserRelation.class)
                .a(ChatRoomUserRelation.ROOM_ID.b(ChatRoomEntity.ID))
            .a(ChatUserEntity.class)
            .a(ChatUserEntity.ID.b(ChatRoomUserRelation.ATTENDEE_ID))
                .a(ChatUserEntity.ID.b(userId))
                .a()
                .h()
                .j(d::g)
                .g(new h<am, Integer>() {
                    @Override
                    public Integer a(final am row) throws Exception {
                        // A row with no columns, or a null first value, yields 0.
                        final Integer value = row.a() > 0 ? Integer.class.cast(row.a(0)) : Integer.valueOf(0);

                        return value != null ? value : 0;
                    }
                });
    }

    private io.reactivex.l<Integer> countPendingInvitations(final long userId) {
        return dataStore
                .a(new io.requery.query.k[]{io.requery.query.a.b.a(new l[]{ChatRoomEntity.TYPE})})
                .a(new Class[]{ChatRoomEntity.class})
                .a(ChatRoomUserRelation.class)
                .a(ChatRoomUserRelation.ROOM_ID.b(ChatRoomEntity.ID))
                .a(ChatUserEntity.class)
                .a(ChatUserEntity.ID.b(ChatRoomUserRelation.ATTENDEE_ID))
                .a(ChatUserEntity.ID.b(userId))
                .a_(ChatRoomEntity.INVITATION_STATUS.b(ChatRoom.InvitationStatus.PENDING))
                .a(ChatRoomEntity.UNREAD.b(0))
                .a()
                .h()
                .j(d::g)
                .g(new h<am, Integer>() {
                    @Override
                    public Integer a(final am row) throws Exception {
                        // A row with no columns, or a null first value, yields 0.
                        final Integer value = row.a() > 0 ? Integer.class.cast(row.a(0)) : Integer.valueOf(0);

                        return value != null ? value : 0;
                    }
                });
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
