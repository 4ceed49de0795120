package com.allenex.eventicious.services.notifications;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.Daos;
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
import flow.s;

import io.reactivex.b.g;
import io.reactivex.b.h;
import io.reactivex.b.l;
import io.reactivex.k;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores each incoming chat message, then shows a system notification only when the sender's chat
 * is not on screen. Opening the notification leads either to a chat screen or to a login prompt.
 */
final class ChatMessageNotificationHandler implements NotificationHandler<NotificationChatMessage> {
    @Override
    public void show(final NotificationService service, final NotificationChatMessage notification) {
        final App.AppComponent appComponent = App.get(service).getComponent();
        final NavigationStateProvider router = appComponent.getPushService();
        final Daos.AttendeeDao attendeesDao = appComponent.getDatabase().getAttendeeDao();
        final Daos.ChatDao chatsDao = appComponent.getDatabase().getChatDao();
        final AppProvider.AppStateSource appState = appComponent.getAppState();

        // The message is always stored; a notification is shown only when the sender's chat is not on screen
        router
            .observe()
            .e(s -> appState.isBackground() || isNotShowingContact(s, notification.getSenderId()))
            .c(true)
            .a((h) ((h<Boolean, io.reactivex.w>) visible -> {
                final ChatMessageEntity messageEntity = ChatMessageMapper.toEntity(notification);
                // The capacity of 2 covers the two writes that are always made. A third write is
                // added only while the app is in the background.
                final List<io.reactivex.a_2> operations = new ArrayList<>(2);
                operations.add(chatsDao.updateLastMessage(messageEntity.getChatId(), messageEntity.getId(), notification.getMessage().getDate()));
                operations.add(chatsDao.insert(Collections.singletonList(messageEntity)));

                // The unread counter is raised only in the background. In the foreground the
                // message is stored without changing the counter.
                if (appState.isBackground()) {
                    operations.add(chatsDao.increaseUnreadCount(messageEntity.getChatId()));
                }

                // All writes go into one transaction call, so the chat's last-message reference,
                // the message row and the counter are written together.
                return chatsDao
                    .inTransaction(operations)
                    .a(visible);
            }))
            .a((l<Boolean>) visible -> visible)
            .c(vis -> {
                // If the sender or the photo URL cannot be resolved, the data falls back to a null
                // avatar URL. The notification is still shown.
                return attendeesDao
                    .findById(notification.getSenderId())
                    .a((h) ((h<Attendee, k>) a -> io.reactivex.i
                        .a(AttendeeCallable.create(a))
                        .e(f -> new ChatNotificationData(notification, (String) f))
                        .b(new ChatNotificationData(notification, null))))
                    .c(new ChatNotificationData(notification, null));
            })
            .a((g<ChatNotificationData>) avatar -> service.showNotification(notification, builder -> {
                // A failed avatar load is logged, and the notification is still built without the
                // image.
                try {
                    builder.a(Picasso.b().a(avatar.avatarUrl).b(R.drawable.avatar).h());
                } catch (IOException exc) {
                    Logger.errorf("NotificationService", "Unable to show image %s in system notification", exc, new Object[]{avatar.avatarUrl});
                }
            }), (g<Throwable>) e -> Logger.error("NotificationService", e));
    }

    /**
     * True unless the current screen is the contact screen of this sender. Any other screen, or
     * another attendee's contact screen, counts as not showing.
     */
    private boolean isNotShowingContact(final s s, final long speakerId) {
        return !(s.b.d() instanceof ContactScreenKey) || ((ContactScreenKey) s.b.d()).getAttendeeId() != speakerId;
    }

    @Override
    public void open(final Context context, final NotificationChatMessage notification) {
        final App.AppComponent appComponent = App.get(context).getComponent();

        appComponent
            .getDatabase()
            .getEventDao()
            .findById(notification.getEventId())
            .e(EventEntity::getId)
            .c(-1L)
            .a((h<Long, io.reactivex.w<Boolean>>) eventId -> io.reactivex.i
                .a(ChatIdCallable.create(notification))
                .e(caller -> caller.getEventId() != -1 && caller.getEventId() == eventId)
                .c(false))
            .e(isChat -> {
                if (isChat) {
                    openChatScreen(context, notification);
                } else {
                    showLoginDialog(context, notification.getEventId());
                }
            });
    }

    /**
     * Inside the current session's event the chat opens as a tab of the contact screen. With
     * another session or no session it opens as a standalone chat.
     */
    private void openChatScreen(final Context context, final NotificationChatMessage notification) {
        final App.AppComponent appComponent = App.get(context).getComponent();

        appComponent
            .getServicesComponent()
            .getSessionService()
            .getSession()
            .e(SessionService.Session::getEventId)
            .b(-1L)
            .e(id -> id == notification.getEventId())
            .b(io.reactivex.f.a.b())
            .a(io.reactivex.a.b.a.a())
            .c(f -> {
                if (f) {
                    Flow.a(context).a(new ContactKey(notification.getEventId(), notification.getSenderId(), notification.getSenderName(), ContactKey.Source.ATTENDEE, ContactTab.Type.CHAT));
                } else {
                    Flow.a(context).a(new IndependentChatKey(notification.getEventId(), notification.getSenderId(), notification.getSenderName()));
                }
            });
    }

    /**
     * Puts the event title into the message when it is present. A missing event or an empty title
     * uses the generic text.
     */
    private void showLoginDialog(final Context context, final long eventId) {
        final App.AppComponent appComponent = App.get(context).getComponent();

        appComponent
            .getDatabase()
            .getEventInfoDao()
            .findById(eventId)
            .e(eventInfo -> eventInfo.getTitle() != null && !eventInfo.getTitle().isEmpty() ? context.getResources().getString(R.string.error_event_login, eventInfo.getTitle()) : context.getResources().getString(R.string.error_event_login_empty))
            .c(context.getResources().getString(R.string.error_event_login_empty))
            .b(io.reactivex.f.a.b())
            .a(io.reactivex.a.b.a.a())
            .e(errorText -> {
                new AlertDialog.Builder(context).setMessage(errorText).setPositiveButton(R.string.common_ok, DialogListeners.dismiss()).show();
            });
    }

    /**
     * Pairs the notification with the sender's avatar URL, which may be null.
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
