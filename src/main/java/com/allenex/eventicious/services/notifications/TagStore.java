/*
 * Keeps the set of push tags in memory and mirrors it as JSON under the "notification_tags" key.
 * Every read and change locks the store; a change is written to storage and emitted on the subject
 * only when the set really changes, so adding or removing the same tag again causes no write and
 * no sync. The subject is a PublishSubject, so observers see only the changes made after they
 * subscribe.
 */
package com.allenex.eventicious.services.notifications;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.KeyValueStorage;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public final class TagStore {

    private final Set<NotificationTag> tags = new HashSet<>();
    private final Subject<Set<NotificationTag>> tagsSubject =
            PublishSubject.create();

    private final KeyValueStorage storage;

    TagStore(final KeyValueStorage storage) {
        this.storage = storage;

        loadTags();
    }

    public Collection<NotificationTag> getTags() {
        synchronized (this) {
            // The result is a read-only view over the live set, not a copy, so later changes show
            // through it.
            return Collections.unmodifiableSet(tags);
        }
    }

    public Observable<Set<NotificationTag>> observeTags() {
        return tagsSubject;
    }

    public void addTag(final NotificationTag tag) {
        synchronized (this) {
            if (!tags.contains(tag)) {
                tags.add(tag);
                saveTags(tags);
            }
        }
    }

    public void addTags(final Collection<NotificationTag> tagsToAdd) {
        synchronized (this) {
            // Example: with {a, b}, adding [b, c] fails containsAll, so c is added and one save
            // follows; adding [a] again saves nothing.
            if (!tags.containsAll(tagsToAdd)) {
                tags.addAll(tagsToAdd);
                saveTags(tags);
            }
        }
    }

    public void removeTag(final NotificationTag tag) {
        synchronized (this) {
            if (tags.contains(tag)) {
                tags.remove(tag);
                saveTags(tags);
            }
        }
    }

    // Removes every other tag matching the pattern and makes sure the given tag is present.
    public void replaceTag(final String pattern, final NotificationTag tag) {
        synchronized (this) {
            // Example: with {language-en, platform-android}, the pattern language-.+ and the tag
            // language-de, if language-en matches, it is removed, language-de is added and the set
            // is saved once.
            boolean hasChanges = false;

            final Iterator<NotificationTag> it = tags.iterator();
            while (it.hasNext()) {
                final NotificationTag actualTag = it.next();
                if (actualTag.matches(pattern) && !Objects.equals(actualTag, tag)) {
                    Logger.debug("NotificationTagStore", "Replacing tag %s", actualTag);
                    it.remove();
                    hasChanges = true;
                }
            }

            if (hasChanges) {
                Logger.debug("NotificationTagStore", "\t with tag %s", tag);
            }

            if (!tags.contains(tag)) {
                tags.add(tag);
                hasChanges = true;
            }

            if (hasChanges) {
                saveTags(tags);
            }
        }
    }

    private void loadTags() {
        try {
            // A missing key gives "[]", so a fresh install starts empty; a parse failure is logged
            // and leaves the set as it was.
            final String json = storage.getString("notification_tags", "[]");
            Logger.debug("NotificationTagStore", "Tags loaded from disk: %s", json);
            final TypeToken<Set<NotificationTag>> typeToken = new TypeToken<Set<NotificationTag>>() {};
            final Set<NotificationTag> actualTags = new Gson().fromJson(json, typeToken.getType());

            tags.clear();
            tags.addAll(actualTags);

            tagsSubject.onNext(Collections.unmodifiableSet(actualTags));

        } catch (final Exception e) {
            Logger.error("NotificationTagStore", "Unable to load tags from disk", e);
        }
    }

    private void saveTags(final Set<NotificationTag> tagsToSave) {
        try {
            final String json = new Gson().toJson(tagsToSave);
            storage.putString("notification_tags", json);

            // Emitted only after the write succeeds; a failed write is logged and announced to no
            // one, though the in-memory set keeps the change.
            tagsSubject.onNext(Collections.unmodifiableSet(tagsToSave));
            Logger.debug("NotificationTagStore", "Tags saved to disk %s", json);

        } catch (final Exception e) {
            Logger.error("NotificationTagStore", "Unable to save tags to disk", e);
        }
    }
}
