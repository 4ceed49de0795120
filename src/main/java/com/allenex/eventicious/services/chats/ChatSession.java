/*
 * Keeps one chat connection for a single event and attendee: it connects a RocketChatClient, logs
 * in, and turns the client's connect, disconnect and error callbacks into a state relay that
 * begins at STOPPED. Outgoing messages are first written by the chat DAO and then sent through
 * sendPreparedMessage. When the stored room is not yet synced, that method creates a direct room
 * first, and it writes the server's copy of the message back over the local one. Room changes and
 * sends need the state STARTED, so start must come first. After each login, pending local messages
 * are resent, and lost connections are retried after a delay read from the backoff updater until
 * stop is called.
 */
package com.allenex.eventicious.services.chats;

import android.os.Build;

import com.allenex.eventicious.crypto.HashUtils;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.ChatRoomEntity;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.net.TlsSocketFactory;
import com.allenex.eventicious.services.KeyValueStorage;

import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import rocketchat.RocketChatClient;
import rocketchat.api.RocketChatApiException;
import rocketchat.api.websocket.network.ConnectionListener;
import rocketchat.data.LoginResult;

final class ChatSession implements Chats.Session, ConnectionListener {

    private final RocketChatClient client;
    private final RealtimeHandler realtimeHandler;
    private final RoomManager roomManager;
    private final FieldUpdater backoff;
    private final ChatConfig settings;
    private final EventDatabase2.ChatDao repository;

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Holds the lifecycle state that the send and room methods check; they refuse work unless it
     * is STARTED.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<Chats.Session.State> state = com.jakewharton.rxrelay2.BehaviorRelay.createDefault(State.STOPPED);
    /**
     * Ids of messages whose send is under way, used to drop a second send of the same message; it
     * is only touched while holding this object's lock.
     */
    private final List<String> sendingIds = new ArrayList<>();

    ChatSession(ChatConfig config, EventDatabase2.ChatDao repository, KeyValueStorage keyValueStorage) {
        settings = config;
        this.repository = repository;
        // The socket factory from createSocketFactory is the last client option, and on newer
        // platforms it is null.
        client = new RocketChatClient(config.getServer(),
            new RocketChatClient.Options(30000L, 30000L, true, 10000L, null, createSocketFactory()),
            new JsonMapper());
        realtimeHandler = new RealtimeHandler(config, repository, keyValueStorage, client);
        roomManager = new RoomManager(client, repository);
        backoff = new FieldUpdater(2000.0, 30000.0, 2.0);
    }

    @Override
    public Observable<Boolean> isSubscribed(long roomId) {
        return roomManager.isSubscribed(roomId);
    }

    @Override
    public io.reactivex.Completable subscribeRoom(long roomId) {
        // Only a STARTED session may change room subscriptions; otherwise the Completable fails
        // with ChatConnectionException and the room manager is never called.
        if (state.getValue() != State.STARTED) {
            return io.reactivex.Completable.error(new ChatConnectionException("Can't change a room status when chat session is not started"));
        }

        return roomManager.subscribe(roomId);
    }

    @Override
    public io.reactivex.Completable unsubscribeRoom(long roomId) {
        if (state.getValue() != State.STARTED) {
            return io.reactivex.Completable.error(new ChatConnectionException("Can't change a room status when chat session is not started"));
        }

        return roomManager.unsubscribe(roomId);
    }

    @Override
    public io.reactivex.Completable sendMessage(String room, long event, String body) {
        // The message is stored locally before any network work, so it keeps a record and a status
        // even if the send below fails; the send then runs on the io scheduler.
        return repository.createMessage(room, settings.getAttendeeId(), event, body)
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMapCompletable(chatSnapshot -> sendPreparedMessage(event, chatSnapshot));
    }

    @Override
    public io.reactivex.Completable sendMessageToRoom(long event, String body) {
        return sendMessage(null, event, body);
    }

    @Override
    public io.reactivex.Completable resendMessage(String id) {
        // The stored snapshot is resent with its user's id in the event argument, which the
        // unsynced-room branch passes to createDirectMessage.
        return repository.getSnapshot(id)
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMapCompletable(snapshot -> sendPreparedMessage(snapshot.getUser()
                .getId(), snapshot));
    }

    private io.reactivex.Completable sendPreparedMessage(long event, EventDatabase2.ChatDao.ChatSnapshot snapshot) {
        synchronized (this) {
            // When not STARTED, the message is marked ERROR only after refresh completes, because
            // delaySubscription holds the status update until then, and the caller still gets
            // ChatConnectionException.
            if (state.getValue() != State.STARTED) {
                return repository.updateMessageStatus(snapshot.getMessage(), ChatMessage.Status.ERROR)
                    .delaySubscription(repository.refresh())
                    .ignoreElement()
                    .andThen(io.reactivex.Completable.error(new ChatConnectionException("Can't send a message when chat session is not started")));
            }

            synchronized (this) {
                // A message already being sent completes at once instead of going out twice; its
                // id is added when this Completable is built and removed in doFinally when the
                // send ends or is disposed.
                if (sendingIds.contains(snapshot.getMessage().getId())) {
                    return io.reactivex.Completable.complete();
                }

                sendingIds.add(snapshot.getMessage().getId());
            }

            // For a room not SYNCED, a direct room is created first from the decimal text of
            // event, and the id it returns becomes the target of the send.
            if (snapshot.getRoom().getStatus() != ChatRoom.Status.SYNCED) {
                return client.createDirectMessage(String.valueOf(event))
                    .onErrorResumeNext(throwable -> {
                        Throwable chatException = toChatException(throwable);

                        // Errors that are not a ChatException after mapping mark the message
                        // ERROR. ChatException errors instead reset the stored room and leave the
                        // message status as it is. Both paths still fail with the mapped error.
                        if (!(chatException instanceof ChatException)) {
                            return repository.updateMessageStatus(snapshot.getMessage(), ChatMessage.Status.ERROR)
                                .delaySubscription(repository.refresh())
                                .ignoreElement()
                                .andThen(Single.error(chatException));
                        }

                        return repository.updateRoom(repository.resetRoom(snapshot.getRoom().getId()))
                            .andThen(Single.error(chatException));
                    })
                    .flatMapCompletable(rid -> sendMessageToServer(rid, snapshot.getMessage()))
                    .doFinally(() -> {
                        synchronized (this) {
                            sendingIds.remove(snapshot.getMessage().getId());
                        }
                    });
            } else {
                // A SYNCED room is sent to directly by its stored id.
                return sendMessageToServer(snapshot.getRoom()
                    .getId(), snapshot.getMessage())
                    .doFinally(() -> {
                        synchronized (this) {
                            sendingIds.remove(snapshot.getMessage().getId());
                        }
                    });
            }
        }
    }

    @Override
    public io.reactivex.Completable deleteMessage(String uuid) {
        // refresh is subscribed only after the delete has completed.
        return repository.deleteMessage(uuid)
            .andThen(repository.refresh());
    }

    private io.reactivex.Completable sendMessageToServer(String id, ChatMessage message) {
        // On failure the message is marked ERROR before the mapped error is passed on. On success
        // the entity built by ChatMessageMapper from the server's reply replaces the local
        // message.
        return client.sendMessage(id, message.getText())
            .onErrorResumeNext(throwable -> repository.updateMessageStatus(message, ChatMessage.Status.ERROR)
                .flatMap(m -> Single.error(toChatException(throwable))))
            .map(ChatMessageMapper::toEntity)
            .flatMapCompletable(messageEntity -> repository.replaceMessage(messageEntity, message));
    }

    @Override
    public io.reactivex.Completable markRoomRead(String room) {
        // Rooms with no unread messages end here without a server call. Otherwise the server is
        // told first, and the local unread count is set to zero only after markAsRead succeeds.
        return repository.findRoom(room)
            .filter(r -> r.getUnread() > 0)
            .flatMapCompletable(r -> client.markAsRead(room)
                .andThen(Single.just(r)
                    .cast(ChatRoomEntity.class)
                    .doOnSuccess(r1 -> r1.setUnread(0))
                    .flatMapCompletable(repository::updateRoom)));
    }

    @Override
    public void updateLastActivity(String roomId, Date lastActivity) {
        realtimeHandler.updateLastActivity(roomId, lastActivity);
    }


    long getAttendeeId() {
        return settings.getAttendeeId();
    }

    /**
     * Only begins connecting; the state becomes STARTED in onConnected, so sends made before then
     * fail.
     */
    synchronized void start() {
        Logger.debug("Chat", "Start %s", this);
        backoff.reset();
        state.accept(State.STARTING);
        client.connect(this);
    }

    synchronized void stop() {
        Logger.debug("Chat", "Stop %s", this);
        backoff.reset();
        state.accept(State.STOPPING);
        // Disposing cancels a running login and any pending reconnect timer; a disposed
        // CompositeDisposable also disposes anything added to it later.
        disposables.dispose();
        realtimeHandler.stop();
        client.disconnect();
    }

    /**
     * Обрабатывает подключение на сервер.
     */
    @Override
    public void onConnected(String session) {
        // A successful connection resets the backoff, so later retries start again from its reset
        // delay.
        backoff.reset();
        state.accept(State.STARTED);

        String userId = String.valueOf(settings.getAttendeeId());
        String xAuth = null;

        try {
            // The login secret is the lowercase hex MD5 of the UTF-8 bytes of the attendee id; if
            // MD5 is unavailable, the login is made with a null secret.
            xAuth = HashUtils.toHex(HashUtils.md5(userId.getBytes(StandardCharsets.UTF_8))).toLowerCase(Locale.US);
        } catch (NoSuchAlgorithmException ignored) {
        }

        // Login, realtime setup with the server's user id, and the resend of pending messages run
        // in that order. Any failure is only logged.
        disposables.add(client.login(userId, xAuth)
            .map(LoginResult::getUserId)
            .flatMapCompletable(realtimeHandler::onLoggedIn)
            .andThen(resendPendingMessages())
            .subscribe(Functions.EMPTY_ACTION, throwable -> Logger.error("Chat", throwable)));
    }

    @Override
    public void onDisconnected(boolean closedByServer) {
        synchronized (this) {
            Logger.debug("Chat", "Disconnect %s: closed by server = %s", this, closedByServer);

            // A disconnect that follows stop is not retried.
            if (state.getValue() == State.STOPPED || state.getValue() == State.STOPPING) {
                return;
            }

            Logger.debug("Chat", "Restart %s", this);
            // Each unplanned disconnect advances the backoff before its delay is read, so repeated
            // failures wait for the updater's next delay.
            backoff.nextAttempt();

            disposables.add(io.reactivex.Completable.timer(backoff.getDelay(), TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(() -> {
                    // The state is checked again when the timer fires, because stop may have run
                    // during the wait.
                    if (state.getValue() == State.STOPPED || state.getValue() == State.STOPPING) {
                        return;
                    }

                    state.accept(State.STARTING);
                    client.connect(this);
                }));
        }
    }

    @Override
    public void onError(Throwable throwable) {
        synchronized (this) {
            Logger.debug("Chat", "Error %s: %s", this, throwable.getMessage());

            // Errors get the same delayed reconnect as disconnects and are likewise ignored once
            // stopping or stopped.
            if (state.getValue() == State.STOPPED || state.getValue() == State.STOPPING) {
                return;
            }

            Logger.debug("Chat", "Restart %s", this);
            backoff.nextAttempt();

            disposables.add(io.reactivex.Completable.timer(backoff.getDelay(), TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(() -> {
                    if (state.getValue() == State.STOPPED || state.getValue() == State.STOPPING) {
                        return;
                    }

                    state.accept(State.STARTING);
                    client.connect(this);
                }));
        }
    }

    /**
     * Переотправляет все сообщения, оставшиеся в базе.
     */
    private io.reactivex.Completable resendPendingMessages() {
        // Each pending message goes through resendMessage after a 100 ms delay, one at a time in
        // list order. concat stops at the first failing resend, so the later messages wait for the
        // next login.
        return repository.getPendingMessages(settings.getAttendeeId())
            .flatMapCompletable(messages -> {
                List<io.reactivex.Completable> operations = new ArrayList<>(messages.size());
                for (ChatMessage message : messages) {
                    operations.add(resendMessage(message.getId())
                        .delay(100, TimeUnit.MILLISECONDS));
                }

                return io.reactivex.Completable.concat(operations);
            });
    }

    private Throwable toChatException(Throwable throwable) {
        // Only the two known error codes get their own exception types; any other error, including
        // an API error with no error body, is returned unchanged.
        if (throwable instanceof RocketChatApiException) {
            RocketChatApiException apiException = (RocketChatApiException) throwable;
            if (apiException.getError() != null) {
                if (Objects.equals(apiException.getError().getErrorCode(), "error-invalid-user")) {
                    return new ChatInvalidUserException(apiException.getError());
                }

                if (Objects.equals(apiException.getError().getErrorCode(), "error-invalid-room")) {
                    return new ChatInvalidRoomException(apiException.getError());
                }
            }
        }

        return throwable;
    }

    private static SSLSocketFactory createSocketFactory() {
        // Below Lollipop a TlsSocketFactory is supplied. On newer versions, or if it cannot be
        // built, null goes into the client options.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                return new TlsSocketFactory();
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                Logger.warn("RocketChat", "Unable to create TLS Socket Factory. Chats may not work");
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Used in the debug log lines of start, stop, disconnect and error.
        return String.format(Locale.US, "ChatSession[server=%s,attendeeId=%s,eventId=%s]",
            settings.getServer(),
            settings.getAttendeeId(),
            settings.getEventId());
    }

}
