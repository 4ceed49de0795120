/*
 * Checks that ChatsKey's list names a room after the attendee on the other side. It signs in
 * attendee 101 on event 1, stores a message from 101 to 102 straight into the database, and builds
 * ChatsKey's view in a plain Activity. It then polls until the adapter holds one room.
 */
package com.allenex.eventicious.ui.chat;

import static com.allenex.eventicious.services.components.ServicesFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.services.components.ServicesFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChatsKeyTest {

    /**
     * A field, so each test builds its own fixture.
     */
    private final ServicesFixture fixture = new ServicesFixture();

    @Test
    public void eachRoomIsNamedAfterTheOtherAttendee() throws Exception {
        fixture.api.getUserApi().getPinStatus(1L, "101").blockingGet();
        fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        fixture.services.eventManager().switchEvent(1L).blockingAwait();
        // Attendee 101 writes to attendee 102 first.
        fixture.database.getChatDao().createMessage(null, 101, 102, "hi").blockingGet();

        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createView is expected to return a ListView; any other view fails the cast.
        final ListView list = (ListView) new ChatsKey().createView(activity);
        activity.setContentView(list);
        // Each poll first idles the main looper; the adapter may still be null before the rooms
        // load.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        // The item is the room's display name, that of attendee 102 rather than of the signed-in
        // 101.
        assertEquals("Pavel Orlov", list.getAdapter().getItem(0));
    }
}
