package com.allenex.eventicious.services.components;

import android.content.Context;

import com.allenex.eventicious.api.events.components.ChatComponent;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.app.badge.Badge;
import com.allenex.eventicious.ui.chat.ChatsKey;
import com.allenex.eventicious.ui.common.ScreenKey;

import io.reactivex.Observable;

/**
 * The chats of the user signed in to the event; its badge is the count of their unread messages.
 */
public final class ChatRoute extends EventComponent<ChatComponent> {

    private final EventDatabase2.EventDao profiles;
    private final EventDatabase2.ChatDao chats;

    public ChatRoute(long eventId, ChatComponent component, EventDatabase2.EventDao profiles, EventDatabase2.ChatDao chats) {
        super(eventId, component);
        this.profiles = profiles;
        this.chats = chats;
    }

    @Override
    public ScreenKey getScreen() {
        return new ChatsKey();
    }

    /**
     * Follows the stored profile of the event, so the count moves to the user who signs in.
     */
    @Override
    protected Observable<Badge> createStream(Context context) {
        return profiles.observeAttendeeId(eventId)
                .distinctUntilChanged()
                .switchMap(chats::observeUnreadCount)
                .map(Badge::of);
    }
}
