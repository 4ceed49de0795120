/*
 * Tests how NotificationFactory turns a push's data map into typed notifications, and how TagStore
 * keeps notification tags. push builds the map and delivered sends each result through a Parcel,
 * so every check covers fields that survive parceling. The tag test watches TagStore's change
 * stream, then reads the tags back through a second TagStore on the same storage to show they were
 * stored.
 */
package com.allenex.eventicious.services.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import com.allenex.eventicious.services.KeyValueStorage;

import io.reactivex.observers.TestObserver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part on its own, without the graph App builds
public class NotificationsTest {

    /**
     * The fields are key-value pairs read two at a time, so an odd count reads past the end. Every
     * map also gets "alert", which becomes the title.
     */
    private static Map<String, String> push(final String... fields) {
        final Map<String, String> data = new HashMap<>();
        data.put("alert", "Title");
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        return data;
    }

    /**
     * What MainActivity gets back from the "notification" extra.
     */
    private static Notification delivered(final Notification notification) {
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(notification, 0);
        // The position is reset to the start after writing; reading on from the end would find
        // nothing.
        parcel.setDataPosition(0);
        return parcel.readParcelable(Notification.class.getClassLoader());
    }

    @Test
    public void eachKindOfPushBecomesItsNotification() {
        // A newChatMessage payload becomes a NotificationChatMessage. The sender id comes from "u"
        // and the room id from "rid" in its JSON, and the event id comes from the separate
        // "eventId" field.
        final NotificationChatMessage chat = (NotificationChatMessage) delivered(NotificationFactory.create("Events",
                push("newChatMessage", "{\"_id\":\"m1\",\"rid\":\"12\",\"msg\":\"hi\",\"ts\":1000,\"u\":\"2\"}",
                     "eventId", "7", "senderName", "Ann", "url", "https://example.com/a")));
        assertEquals("Title 7 2 Ann hi 12", chat.getTitle() + " " + chat.getEventId() + " " + chat.getSenderId() + " "
                + chat.getSenderName() + " " + chat.getType() + " " + chat.getMessage().getRoomId());

        // A non-empty url gives a NotificationWeb, and a "{}" tags field still yields a
        // NotificationTags object.
        final NotificationWeb web = (NotificationWeb) delivered(NotificationFactory.create("Events",
                push("url", "https://example.com/a", "tags", "{}")));
        assertEquals("https://example.com/a", web.getUrl());
        assertEquals(NotificationTags.class, web.getTags().getClass());

        // An empty url with inAppMessage gives a NotificationAlert, which has no tags.
        final NotificationAlert alert = (NotificationAlert) delivered(NotificationFactory.create("Events",
                push("url", "", "inAppMessage", "Longer text")));
        assertEquals("Title Longer text", alert.getTitle() + " " + alert.getLongMessage());
        assertNull(alert.getTags());
    }

    @Test
    public void oneLanguageTagIsKeptAndStored() {
        final KeyValueStorage storage = new KeyValueStorage(RuntimeEnvironment.getApplication());
        final TagStore tags = new TagStore(storage);
        // Subscribed before any change, so every emission is counted.
        final TestObserver<Set<NotificationTag>> changes = tags.observeTags().test();

        tags.addTags(Arrays.asList(new NotificationTag("platform-android"), new NotificationTag("language-en")));
        // Both replacements swap language-en for language-de. Across the add and the two identical
        // replacements, exactly two values reach the observer.
        tags.replaceTag("language-.+", new NotificationTag("language-de"));
        tags.replaceTag("language-.+", new NotificationTag("language-de"));

        changes.assertValueCount(2);
        // A fresh TagStore over the same storage reads back the platform tag and the single
        // language tag.
        assertEquals(new HashSet<>(Arrays.asList(new NotificationTag("platform-android"), new NotificationTag("language-de"))),
                new HashSet<>(new TagStore(storage).getTags()));
    }
}
