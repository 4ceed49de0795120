package com.allenex.eventicious.ui.chat.messages;

import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.auth.AuthContract.UserStore;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.chats.Chats;
import com.allenex.openplant1.mercurydevelios.R;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import static java.util.Calendar.DAY_OF_YEAR;
import static java.util.Calendar.YEAR;

/**
 * Builds the chat item list from the room, its messages and the event entity, and forwards send,
 * retry, delete, read and clear actions to a chat session for eventId.
 */
public final class ChatMessagesInteractor implements ChatMessagesContract.ChatMessagesSource {

    private final Chats.ChatSessionProvider sessionProvider;

    private final EventDatabase2.ChatDao messageRepository;
    private final EventDatabase2.EventDao roomStore;
    private final EventDatabase2.MembershipStore membershipStore;

    private final EventServices.EventManager settingsProvider;
    private final UserStore accessChecker;

    private final long userId;
    private final long eventId;

    private final Chats.ChatRoomSource roomSource;

    public ChatMessagesInteractor(Chats.ChatSessionProvider sessionProvider,
                                  EventDatabase2.ChatDao messageRepository,
                                  EventDatabase2.EventDao roomStore,
                                  EventDatabase2.MembershipStore membershipStore,
                                  EventServices.EventManager settingsProvider,
                                  UserStore accessChecker,
                                  Chats.ChatRoomSource roomSource,
                                  long eventId,
                                  long userId) {

        this.sessionProvider = sessionProvider;
        this.messageRepository = messageRepository;
        this.roomStore = roomStore;
        this.membershipStore = membershipStore;
        this.settingsProvider = settingsProvider;
        this.accessChecker = accessChecker;
        this.roomSource = roomSource;

        this.eventId = eventId;
        this.userId = userId;
    }

    @Override
    public Observable<ChatMessagesState> observeState() {
        return roomSource.getRoom()
                .isEmpty()
                .flatMapObservable(hasUser -> {
                    final Observable<ChatMessagesState> state = buildState();

                    // When hasUser is true, the state is paired with an empty placeholder whose
                    // items list is empty and whose diff, dates and status are all null.
                    return hasUser
                            ? state.startWith(new RenderedChatState(Collections.emptyList(),
                            null, null, null, null))
                            : state;
                });
    }

    private Observable<ChatMessagesState> buildState() {
        return roomSource.observeRoom()
                .switchMap(roomInfo -> {
                    final Observable<List<ChatMessage>> messages = messageRepository.observeMessages(roomInfo.getId())
                            .switchMap(roomMessages -> {
                                // An empty history is delivered with a short delay
                                if (roomMessages.isEmpty()) {
                                    return Observable.just(roomMessages).delay(350, TimeUnit.MILLISECONDS);
                                }

                                return Observable.just(roomMessages);
                            });
                    final Observable<EventEntity> chatRoomInfo = roomStore.observe(eventId);

                    return Observable.combineLatest(messages, chatRoomInfo, (roomMessages, eventEntity) ->
                            new RoomSnapshot(roomInfo, roomMessages, eventEntity));
                })
                .switchMapSingle(roomSnapshot -> {
                    // When there is no unread message, the pair is still emitted with a null
                    // newMessage, so the snapshot is not dropped.
                    return messageRepository.getFirstUnreadMessage(roomSnapshot.room.getId(), roomSnapshot.roomInfo.getAttendeeId())
                            .map(message -> new RoomMessagePair(roomSnapshot, message))
                            .switchIfEmpty(Single.just(new RoomMessagePair(roomSnapshot, null)));
                })
                // Once found, the unread marker is kept for all later snapshots
                .scan((io.reactivex.functions.BiFunction<RoomMessagePair, RoomMessagePair, RoomMessagePair>) (previous, current) -> {
                    if (previous.newMessage != null) {
                        // The snapshot still comes from current. Only the unread marker is carried
                        // over.
                        return new RoomMessagePair(current.snapshot, previous.newMessage);
                    } else {
                        return current;
                    }
                })
                .map(this::buildItems)
                .distinctUntilChanged()
                .scan((io.reactivex.functions.BiFunction<RenderedChatState, RenderedChatState, RenderedChatState>) (previous, current) ->
                        new RenderedChatState(
                                current.items,
                                com.minyushov.android.adapter2recyclerx.DiffUtil.calculateDiff(new com.minyushov.android.adapter2recyclerx.ItemDiffCallback(previous.items, current.items), true),
                                current.lastMessageDate,
                                current.firstMessageDate,
                                current.invitationStatus))
                .map(r -> r);
    }

    /**
     * Item order is: the invitation status row (only when there are messages), then messages with
     * date and unread separators. For an empty history this gives no items and null dates.
     */
    private RenderedChatState buildItems(RoomMessagePair value) {
        final List<RecyclerItem> items = new ArrayList<>(value.snapshot.messages.size());
        // Both calendars use the default time zone, so days are split on local midnight.
        final Calendar firstDateCalendar = Calendar.getInstance(Locale.US);
        final Calendar currentDateCalendar = Calendar.getInstance(Locale.US);

        // After clear(), isSet(YEAR) is false until the first message sets it. That is how the
        // first message is recognised.
        firstDateCalendar.clear();

        final ChatRoom.InvitationStatus invitationStatus = value.snapshot.room.getInvitationStatus();

        // WAITING and PENDING share the waiting row, while DECLINED and BLOCKED share the declined
        // row.
        if (invitationStatus != null && !value.snapshot.messages.isEmpty()) {
            switch (invitationStatus) {
                case WAITING:
                    items.add(new ViewTypeItem.SecondItem(R.string.chat_invitation_waiting));
                    break;
                case PENDING:
                    items.add(new ViewTypeItem.SecondItem(R.string.chat_invitation_pending));
                    break;
                case DECLINED:
                    items.add(new ViewTypeItem.FirstItem(R.string.chat_invitation_declined));
                    break;
                case BLOCKED:
                    items.add(new ViewTypeItem.FirstItem(R.string.chat_invitation_blocked));
                    break;
            }
        }

        for (ChatMessage message : value.snapshot.messages) {
            final Date messageDate = message.getDate();

            currentDateCalendar.setTime(messageDate);

            // A date separator is added whenever the day changes
            if (!firstDateCalendar.isSet(YEAR) ||
                    (firstDateCalendar.get(YEAR) != currentDateCalendar.get(YEAR)
                            || firstDateCalendar.get(DAY_OF_YEAR) != currentDateCalendar.get(DAY_OF_YEAR))) {

                // A day's separator goes after that day's messages and carries that day's date.
                // For example, messages on Mar 3 10:00, Mar 3 12:00 and Mar 4 09:00 give: msg,
                // msg, separator(Mar 3 00:00), msg, separator(Mar 4 00:00).
                if (firstDateCalendar.isSet(YEAR)) {
                    items.add(new DateSeparatorItem(firstDateCalendar.getTime()));
                }

                // Only YEAR and DAY_OF_YEAR are set on the cleared calendar, so getTime() returns
                // local midnight of that day.
                firstDateCalendar.set(YEAR, currentDateCalendar.get(YEAR));
                firstDateCalendar.set(DAY_OF_YEAR, currentDateCalendar.get(DAY_OF_YEAR));
            }

            // A message is outgoing when its sender id equals roomInfo's id. All other messages
            // are incoming.
            items.add(message.getUserId() == value.snapshot.roomInfo.getAttendeeId()
                    ? new ChatMessageItem.OutgoingChatMessageItem(
                    message.getId(), message.getLocalId(), messageDate, message.getText(), message.getStatus())
                    : new ChatMessageItem.IncomingChatMessageItem(
                    message.getId(), message.getLocalId(), messageDate, message.getText()));

            // The unread separator goes directly after the message whose id matches newMessage.
            if (value.newMessage != null && Objects.equals(message.getId(), value.newMessage.getId())) {
                items.add(new UnreadSeparatorItem());
            }
        }

        // Closes the last day, which the loop never reaches because no day change follows it.
        if (firstDateCalendar.isSet(YEAR)) {
            items.add(new DateSeparatorItem(firstDateCalendar.getTime()));
        }

        // The first and last dates come from positions 0 and size-1 of the list as received, and
        // both are null when it is empty.
        final ChatMessage firstMessage =
                value.snapshot.messages.size() != 0 ? value.snapshot.messages.get(0) : null;
        final Date firstMessageDate = firstMessage != null ? firstMessage.getDate() : null;
        final Date lastMessageDate = value.snapshot.messages.size() != 0
                ? value.snapshot.messages.get(value.snapshot.messages.size() - 1).getDate() : null;

        return new RenderedChatState(items, null, lastMessageDate, firstMessageDate, invitationStatus);
    }

    @Override
    public io.reactivex.Completable sendMessage(String message) {
        return sessionProvider.getSession(eventId)
                .flatMapCompletable(session -> roomSource.getRoom()
                        .isEmpty()
                        .flatMapCompletable(hasUser -> {
                            // With hasUser true, the session creates the room and sends in one
                            // call. Otherwise the room id is looked up first.
                            if (hasUser) {
                                return session.sendMessageToRoom(userId, message);
                            } else {
                                return roomSource.getRoom()
                                        .map(ChatRoom::getId)
                                        .flatMapCompletable(roomId -> session.sendMessage(roomId, userId, message));
                            }
                        }));
    }

    @Override
    public io.reactivex.Completable retryMessage(String messageId) {
        return sessionProvider.getSession(eventId)
                .flatMapCompletable(session -> roomSource.getRoom()
                        .map(ChatRoom::getId)
                        .flatMapCompletable(roomId -> session.resendMessage(messageId)));
    }

    @Override
    public void deleteMessage(String messageId) {
        sessionProvider.getSession(eventId)
                .flatMapCompletable(session -> session.deleteMessage(messageId))
                .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    @Override
    public io.reactivex.Completable markAsRead(Date lastRead) {
        return sessionProvider.getSession(eventId)
                .flatMapCompletable(session -> roomSource.getRoom()
                        .flatMapCompletable(room -> io.reactivex.Completable.fromAction(() -> session.updateLastActivity(room.getId(), lastRead))));
    }

    @Override
    public io.reactivex.Completable clearHistory() {
        return sessionProvider.getSession(eventId)
                .flatMapCompletable(session -> roomSource.getRoom()
                        .flatMapCompletable(room -> session.markRoomRead(room.getId())));
    }

    @Override
    public Single<Boolean> canChat() {
        return Single.fromCallable(() -> accessChecker.hasCurrentUser(eventId));
    }

    @Override
    public Observable<Integer> observeAccentColor() {
        // Only settings for this eventId are used.
        return settingsProvider.observeEvents()
                .firstElement()
                .filter((io.reactivex.functions.Predicate<EventServices.EventData>) eventData -> eventData.getId() == eventId)
                .flatMapObservable(EventServices.EventData::observeSettings)
                .map(eventSettings -> {
                    if (eventSettings.getBranding() != null) {
                        return eventSettings.getBranding().getAccentColor();
                    } else {
                        // This same fallback color is also the default on the membership-store
                        // path below, so keep the two values in step.
                        return -9479941;
                    }
                })
                .switchIfEmpty(membershipStore.findById(eventId)
                        .map(event -> event.getColorScheme().getAccentColor())
                        .defaultIfEmpty((Integer) (-9479941))
                        .toObservable());
    }

    private static final class RoomSnapshot {

        final ChatRoom room;
        final List<ChatMessage> messages;
        final EventEntity roomInfo;

        RoomSnapshot(ChatRoom room, List<ChatMessage> messages, EventEntity roomInfo) {
            this.room = room;
            this.messages = messages;
            this.roomInfo = roomInfo;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RoomSnapshot that = (RoomSnapshot) o;
            return Objects.equals(room, that.room) &&
                    Objects.equals(messages, that.messages) &&
                    Objects.equals(roomInfo, that.roomInfo);
        }

        @Override
        public int hashCode() {
            return Objects.hash(room, messages, roomInfo);
        }
    }

    private static final class RoomMessagePair {

        final RoomSnapshot snapshot;
        final ChatMessage newMessage;

        RoomMessagePair(RoomSnapshot snapshot,
                        ChatMessage newMessage) {

            this.snapshot = snapshot;
            this.newMessage = newMessage;
        }
    }

    /**
     * This is the state handed to the view. diffResult is null when built by buildItems and is
     * filled only when two states are merged.
     */
    private static final class RenderedChatState implements ChatMessagesState {

        private final List<RecyclerItem> items;
        private final com.minyushov.android.adapter2recyclerx.DiffUtil.DiffResult diffResult;
        private final Date lastMessageDate;
        private final Date firstMessageDate;
        private final ChatRoom.InvitationStatus invitationStatus;


        RenderedChatState(List<RecyclerItem> items, com.minyushov.android.adapter2recyclerx.DiffUtil.DiffResult diffResult, Date lastMessageDate,
                          Date firstMessageDate, ChatRoom.InvitationStatus invitationStatus) {

            this.items = items;
            this.diffResult = diffResult;
            this.lastMessageDate = lastMessageDate;
            this.firstMessageDate = firstMessageDate;
            this.invitationStatus = invitationStatus;
        }

        @Override
        public List<RecyclerItem> getItems() {
            return items;
        }

        @Override
        public com.minyushov.android.adapter2recyclerx.DiffUtil.DiffResult getDiffResult() {
            return diffResult;
        }

        @Override
        public Date getLastMessageDate() {
            return lastMessageDate;
        }

        @Override
        public Date getFirstMessageDate() {
            return firstMessageDate;
        }

        @Override
        public ChatRoom.InvitationStatus getInvitationStatus() {
            return invitationStatus;
        }

        /**
         * diffResult is left out here, so two states with the same items, dates and status are
         * equal whatever their diff.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RenderedChatState that = (RenderedChatState) o;
            return Objects.equals(items, that.items) &&
                    Objects.equals(lastMessageDate, that.lastMessageDate) &&
                    Objects.equals(firstMessageDate, that.firstMessageDate) &&
                    Objects.equals(invitationStatus, that.invitationStatus);
        }

        @Override
        public int hashCode() {
            return Objects.hash(items, lastMessageDate, firstMessageDate, invitationStatus);
        }
    }
}
