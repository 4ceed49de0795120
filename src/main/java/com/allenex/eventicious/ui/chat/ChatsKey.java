/*
 * Builds a plain ListView of the attendee's direct chats: while the list is attached it watches
 * the current event's attendee id, that attendee's direct rooms and, for each room, its other
 * member, building the rows on the io scheduler and showing them on the main thread. The row list
 * is kept in the view's tag, so a tap maps its position back to a member and opens an
 * IndependentChatKey for them.
 */
package com.allenex.eventicious.ui.chat;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.ui.chat.independent.IndependentChatKey;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;

import flow.Flow;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The signed-in attendee's direct chats in the current event, each named after the other member;
 * a tap opens the chat with them.
 */
@Screen
public final class ChatsKey implements Parcelable, ScreenKey {

    public static final Parcelable.Creator<ChatsKey> CREATOR = new Creator<ChatsKey>() {
        @Override
        public ChatsKey createFromParcel(Parcel in) {
            return new ChatsKey();
        }

        @Override
        public ChatsKey[] newArray(int size) {
            return new ChatsKey[size];
        }
    };

    @Override
    public View createView(Context context) {
        final App.AppComponent component = App.get(context).getComponent();
        final EventDatabase2.ChatDao chats = component.getDatabase().chatDao();
        final EventDatabase2.AttendeeDao attendees = component.getDatabase().getAttendeeDao();
        final ListView view = new ListView(context);
        // The event id is read once, when the view is made, so the list stays on that event for as
        // long as it exists.
        final long eventId = component.getServicesComponent().eventManager().observeCurrentEvent().blockingGet().getId();
        // The rooms of the event's attendee, as ChatRoomStore finds them, are watched while the
        // list is on screen.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private Disposable rooms;

            @Override
            public void onViewAttachedToWindow(View v) {
                // distinctUntilChanged reloads the rooms only when the attendee id changes, not on
                // every update of the event row; switchMap drops the rooms of a previous attendee,
                // and switchMapSingle drops an unfinished row build when a newer room list
                // arrives, while concatMapMaybe keeps the rows in room order.
                rooms = component.getDatabase().getEventDao().observe(eventId)
                        .map(EventEntity::getAttendeeId)
                        .distinctUntilChanged()
                        .switchMap(userId -> chats.observeDirectRooms(userId)
                                .switchMapSingle(list -> Observable.fromIterable(list)
                                        .concatMapMaybe(room -> Chat.of(room, userId, eventId, chats, attendees))
                                        .toList()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(list -> {
                            // The rows are stored before the adapter is set and in the same order
                            // as the names, so position n in the click listener is the nth chat;
                            // rooms with no other member were already left out of both.
                            view.setTag(list);
                            final ArrayAdapter<String> names = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
                            for (final Chat chat : list) {
                                names.add(chat.name);
                            }
                            view.setAdapter(names);
                        });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                rooms.dispose();
            }
        });
        view.setOnItemClickListener((parent, item, position, id) -> {
            @SuppressWarnings("unchecked") final Chat chat = ((List<Chat>) view.getTag()).get(position);
            Flow.get(view).set(new IndependentChatKey(eventId, chat.memberId, chat.name));
        });
        return view;
    }

    /**
     * A row: the room's other member and the name that contacts show for them (their chat name
     * while the attendee is not stored).
     */
    private static final class Chat {
        final long memberId;
        final String name;

        private Chat(long memberId, String name) {
            this.memberId = memberId;
            this.name = name;
        }

        static Maybe<Chat> of(ChatRoom room, long userId, long eventId, EventDatabase2.ChatDao chats,
                              EventDatabase2.AttendeeDao attendees) {
            // Takes one snapshot of the room's members and picks the first one who isn't the
            // signed-in user: with users 7 and 9 and userId 7, the row is for member 9. A room
            // with no other member gives an empty Maybe. The name is the formatted stored
            // attendee, or else the user's chat name.
            return chats.observeRoomUsers(room.getId()).firstElement()
                    .flattenAsObservable(users -> users)
                    .filter(user -> user.getId() != userId)
                    .firstElement()
                    .flatMapSingleElement(user -> attendees.findAttendee(eventId, user.getId())
                            .map(ContactFormatter::format)
                            .toSingle(user.getName())
                            .map(name -> new Chat(user.getId(), name)));
        }
    }

    @Override
    public boolean equals(Object o) {
        // The key carries no state, so every ChatsKey equals every other, the hash is the class's
        // to match, and nothing is written to or read from the parcel.
        return o instanceof ChatsKey;
    }

    @Override
    public int hashCode() {
        return ChatsKey.class.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
