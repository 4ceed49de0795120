package com.allenex.eventicious.ui.chat;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.chat.independent.IndependentChatKey;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ScreenKey;

import flow.Flow;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The signed-in user's direct chats in the current event; a tap opens the chat with the other
 * member.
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
        final ListView view = new ListView(context);
        final EventServices.EventData event = component.getServicesComponent().eventManager().observeCurrentEvent().blockingGet();
        // The chat user is the attendee signed in to the event, whose profile is stored with its id.
        final long userId = component.getDatabase().getEventDao().findById(event.getId()).blockingGet().getAttendeeId();
        // The rooms are watched while the list is on screen.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private Disposable rooms;

            @Override
            public void onViewAttachedToWindow(View v) {
                rooms = chats.observeDirectRooms(userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(list -> {
                            view.setTag(list);
                            final ArrayAdapter<String> names = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
                            for (final ChatRoom room : list) {
                                names.add(room.getName());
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
            @SuppressWarnings("unchecked") final ChatRoom room = ((List<ChatRoom>) view.getTag()).get(position);
            chats.observeAttendees(room.getId()).firstElement()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(members -> {
                        for (final Attendee member : members) {
                            if (member.getId() != userId) {
                                Flow.get(view).set(new IndependentChatKey(event.getId(), member.getId(), room.getName()));
                            }
                        }
                    });
        });
        return view;
    }

    @Override
    public boolean equals(Object o) {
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
