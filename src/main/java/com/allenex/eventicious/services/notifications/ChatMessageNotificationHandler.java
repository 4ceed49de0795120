/*
 * Handles chat-message notifications in two phases. show takes the first navigation state to
 * decide whether to notify, creates the chat room when the event is stored, saves the message, and
 * raises the unread count in the background. Only if the sender's chat isn't on screen or the app
 * is in the background does it resolve the sender's avatar and post a system notification. open
 * checks whether the tapped notification matches a stored event: if so it navigates to an in-event
 * or standalone chat depending on the session, otherwise it shows a login dialog naming the event.
 */
package com.allenex.eventicious.services.notifications;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.ChatMessageEntity;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.dialogs.DialogListeners;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.NavigationStateProvider;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.chats.ChatMessageMapper;
import com.allenex.eventicious.services.session.SessionService;
import com.allenex.eventicious.ui.chat.independent.IndependentChatKey;
import com.allenex.eventicious.ui.contact.ContactKey;
import com.allenex.eventicious.ui.contact.ContactScreenKey;
import com.allenex.eventicious.ui.contact.ContactTab;
import com.allenex.openplant1.mercurydevelios.R;
import com.squareup.picasso.Picasso;

import flow.Flow;
import flow.Traversal;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.MaybeSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ChatMessageNotificationHandler implements NotificationHandler<NotificationChatMessage> {
    @Override
    public void show(final NotificationService service, final NotificationChatMessage notification) {
        // All DAOs and state sources come from the app component. The chain below turns the first
        // navigation state into a visible flag, where true means a notification should be posted;
        // first(true) makes the flag true if the router completes without emitting.
        final App.AppComponent appComponent = App.get(service).getComponent();
        final NavigationStateProvider router = appComponent.getPushService();
        final EventDatabase2.AttendeeDao attendeesDao = appComponent.getDatabase().getAttendeeDao();
        final EventDatabase2.ChatDao chatsDao = appComponent.getDatabase().getChatDao();
        final AppProvider.AppStateSource appState = appComponent.getAppState();

        // The message is always stored; a notification is shown only when the sender's chat is not on screen
        router
            .observe()
            .map(s -> appState.isBackground() || isNotShowingContact(s, notification.getSenderId()))
            .first(true)
            // A message of a room not stored yet makes the room an invitation from its sender.
            .flatMap(visible -> appComponent.getDatabase().getEventDao().findById(notification.getEventId())
                .flatMapCompletable(event -> chatsDao.createRoomIfAbsent(notification.getMessage().getRoomId(), notification.getSenderId(), event.getAttendeeId()))
                .toSingleDefault(visible))
            .flatMap((Function) ((Function<Boolean, io.reactivex.SingleSource>) visible -> {
                // The entity is mapped once and reused, so the stored message and the room's
                // last-message pointer share the same id and room id.
                final ChatMessageEntity messageEntity = ChatMessageMapper.toEntity(notification);
                // Capacity 2 covers the foreground case; in the background a third operation is
                // added and the list grows.
                final List<io.reactivex.Completable> operations = new ArrayList<>(2);
                operations.add(chatsDao.updateLastMessage(messageEntity.getRoomId(), messageEntity.getId(), notification.getMessage().getDate()));
                operations.add(chatsDao.insert(Collections.singletonList(messageEntity)));

                // Unread counts are only incremented while the app is in the background; a
                // foreground message leaves the counter as it is.
                if (appState.isBackground()) {
                    operations.add(chatsDao.increaseUnreadCount(messageEntity.getRoomId()));
                }

                // The write result is replaced by the visible flag so the filter below can skip
                // the notification step; a false flag ends the chain empty and the subscriber is
                // never called.
                return chatsDao
                    .runAll(operations)
                    .toSingleDefault(visible);
            }))
            .filter((Predicate<Boolean>) visible -> visible)
            .flatMapSingleElement(vis -> {
                // Both fallbacks yield data with a null avatar: a missing sender makes findById
                // empty and toSingle supplies the default, while a sender whose photo URL is null
                // makes fromCallable empty and defaultIfEmpty supplies it.
                return attendeesDao
                    .findById(notification.getSenderId())
                    .flatMap((Function) ((Function<Attendee, MaybeSource>) a -> io.reactivex.Maybe
                        .fromCallable(AttendeeCallable.create(a))
                        .map(f -> new ChatNotificationData(notification, (String) f))
                        .defaultIfEmpty(new ChatNotificationData(notification, null))))
                    .toSingle(new ChatNotificationData(notification, null));
            })
            .subscribe((Consumer<ChatNotificationData>) avatar -> service.showNotification(notification, builder -> {
                try {
                    // Picasso's get() loads the bitmap synchronously inside the builder callback,
                    // with the avatar drawable as placeholder.
                    builder.setLargeIcon(Picasso.get().load(avatar.avatarUrl).placeholder(R.drawable.avatar).get());
                } catch (IOException exc) {
                    // A failed avatar load is only logged; the builder is left without a large
                    // icon.
                    Logger.errorf("NotificationService", "Unable to show image %s in system notification", exc, new Object[]{avatar.avatarUrl});
                }
            }), (Consumer<Throwable>) e -> Logger.error("NotificationService", e));
    }

    /**
     * Returns true unless the top of the destination is the contact screen of this speaker.
     * Example: top is a ContactScreenKey for attendee 7 and speakerId is 7, so the result is false
     * and, in the foreground, no notification is posted; for speakerId 8 or any other screen type
     * it is true.
     */
    private boolean isNotShowingContact(final Traversal s, final long speakerId) {
        return !(s.destination.top() instanceof ContactScreenKey) || ((ContactScreenKey) s.destination.top()).getAttendeeId() != speakerId;
    }

    /**
     * The stored event's id, or -1 when the event is absent, is compared with the event id of the
     * object ChatIdCallable yields. Example: stored 42 and yielded 42 opens the chat; a missing
     * event gives -1, which the explicit -1 check rejects, so the login dialog shows; an empty
     * callable result also counts as false.
     */
    @Override
    public void open(final Context context, final NotificationChatMessage notification) {
        final App.AppComponent appComponent = App.get(context).getComponent();

        appComponent
            .getDatabase()
            .getEventDao()
            .findById(notification.getEventId())
            .map(EventEntity::getId)
            .toSingle(-1L)
            .flatMap((Function<Long, io.reactivex.SingleSource<Boolean>>) eventId -> io.reactivex.Maybe
                .fromCallable(ChatIdCallable.create(notification))
                .map(caller -> caller.getEventId() != -1 && caller.getEventId() == eventId)
                .toSingle(false))
            .subscribe(isChat -> {
                if (isChat) {
                    openChatScreen(context, notification);
                } else {
                    showLoginDialog(context, notification.getEventId());
                }
            });
    }

    /**
     * Chooses the chat screen from the current session: if the session's event matches the
     * notification's, the contact screen opens on its chat tab; with another event, or no session
     * (defaulting to -1), a standalone chat opens. The session is read on the io scheduler and
     * Flow navigation runs on the main thread.
     */
    private void openChatScreen(final Context context, final NotificationChatMessage notification) {
        final App.AppComponent appComponent = App.get(context).getComponent();

        appComponent
            .getServicesComponent()
            .getSessionService()
            .getSession()
            .map(SessionService.Session::getEventId)
            .defaultIfEmpty(-1L)
            .map(id -> id == notification.getEventId())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(f -> {
                if (f) {
                    Flow.get(context).set(new ContactKey(notification.getEventId(), notification.getSenderId(), notification.getSenderName(), ContactKey.Source.ATTENDEE, ContactTab.Type.CHAT));
                } else {
                    Flow.get(context).set(new IndependentChatKey(notification.getEventId(), notification.getSenderId(), notification.getSenderName()));
                }
            });
    }

    /**
     * A non-empty title is inserted into the login error text, while a null or empty title or a
     * missing record gives the generic text. The lookup runs on io and the dialog is shown on the
     * main thread.
     */
    private void showLoginDialog(final Context context, final long eventId) {
        final App.AppComponent appComponent = App.get(context).getComponent();

        appComponent
            .getDatabase()
            .getEventInfoDao()
            .findById(eventId)
            .map(eventInfo -> eventInfo.getTitle() != null && !eventInfo.getTitle().isEmpty() ? context.getResources().getString(R.string.error_event_login, eventInfo.getTitle()) : context.getResources().getString(R.string.error_event_login_empty))
            .toSingle(context.getResources().getString(R.string.error_event_login_empty))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(errorText -> {
                new AlertDialog.Builder(context).setMessage(errorText).setPositiveButton(R.string.common_ok, DialogListeners.dismiss()).show();
            });
    }

    /**
     * Pairs the notification with the sender's avatar URL, which is null when the sender or the
     * photo URL is missing.
     */
    private static final class ChatNotificationData {
        final NotificationChatMessage message;

        final String avatarUrl;

        private ChatNotificationData(final NotificationChatMessage msg, final String imageUrl) {
            this.message = msg;
            this.avatarUrl = imageUrl;
        }
    }
}
