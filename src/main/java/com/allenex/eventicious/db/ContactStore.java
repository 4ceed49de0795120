/*
 * Reads and deletes an event's contacts, photos, links, link items, map markers, map settings and
 * indoor maps through the shared reactive entity store. Several reads start from
 * EventQuery.getCurrentLocale and switchMap into a live requery result filtered by event id and
 * that locale. A change of current locale drops the old query, and a change to the table re-emits
 * the list. Deletes either hand a caller's entity list to a write function or run a delete query
 * and discard its row count. Contacts are joined with photos in memory by photo id.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ContactItem;
import com.allenex.eventicious.db.entities.ContactItemEntity;
import com.allenex.eventicious.db.entities.CurrentLocaleEntity;
import com.allenex.eventicious.db.entities.EventEntity2;
import com.allenex.eventicious.api.events.components.MapComponent;
import com.allenex.eventicious.db.entities.EventMap;
import com.allenex.eventicious.db.entities.EventMapRecord;
import com.allenex.eventicious.db.entities.EventRecord;
import com.allenex.eventicious.db.entities.IndoorMapEntry;
import com.allenex.eventicious.db.entities.IndoorMapRecord;
import com.allenex.eventicious.db.entities.MapEntity;
import com.allenex.eventicious.db.entities.MapMarker;
import com.allenex.eventicious.db.entities.Link;
import com.allenex.eventicious.db.entities.LinkEntity;
import com.allenex.eventicious.db.entities.LinkItem;
import com.allenex.eventicious.db.entities.LinkItemEntity;
import com.allenex.eventicious.db.entities.PhotoEntity;
import com.allenex.eventicious.db.entities.PhotoRecord;
import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.services.components.MapRoute;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveResult;
import io.requery.query.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ContactStore implements EventDatabase2.PhotoRepository {
	private final ReactiveEntityStore<Object> store;
	private final EventDatabase2.EventQuery eventQuery;

	ContactStore(final ReactiveEntityStore<Object> store, final EventDatabase2.EventQuery eventQuery) {
		this.store = store;
		this.eventQuery = eventQuery;
	}

	/**
	 * Matches EVENT_ID against localeId and LOCALE against version. maybe() completes empty when
	 * no row matches, and the identity map only changes the element type to EventEntity2.
	 */
	@Override
	public io.reactivex.Maybe<EventEntity2> observeEvent(final long localeId, final String version) {
		return store
			.select(EventRecord.class)
			.where(EventRecord.EVENT_ID.eq(Long.valueOf(localeId)))
			.and(EventRecord.LOCALE.eq(version))
			.get()
			.maybe()
			.map(Functions.identity());
	}

	@Override
	public io.reactivex.Completable removeLink(final Link link) {
		// The cast fails with ClassCastException for a Link that is not a LinkEntity. Whatever
		// LinkWriteFunction yields is discarded, so only completion or error reaches the caller.
		return Single
			.just(link)
			.cast(LinkEntity.class)
			.flatMap(LinkWriteFunction.create(store))
			.ignoreElement();
	}

	@Override
	public io.reactivex.Completable removeLinkById(final long linkId) {
		// single() emits the deleted row count and ignoreElement drops it, so the call completes
		// even when no row has this id.
		return store
			.delete(LinkEntity.class)
			.where(LinkEntity.ID.eq(Long.valueOf(linkId)))
			.get()
			.single()
			.ignoreElement();
	}

	@Override
	public io.reactivex.Completable removeLinkItems(final List<LinkItem> linkItems) {
		// The downcast list is passed as one value, so LinkItemsWriteFunction receives the whole
		// list at once rather than item by item.
		return Single
			.just((Object) EntityMapper.downcast(linkItems))
			.flatMap(LinkItemsWriteFunction.create(store))
			.ignoreElement();
	}

	@Override
	public io.reactivex.Completable removeItem(long linkId, String itemId) {
		// Deletes link items whose EVENT_ID equals linkId and whose LOCALE equals itemId. As in
		// removeLinkById, the row count is dropped.
		return store
			.delete(LinkItemEntity.class)
			.where(LinkItemEntity.EVENT_ID.eq(Long.valueOf(linkId)))
			.and(LinkItemEntity.LOCALE.eq(itemId))
			.get()
			.single()
			.ignoreElement();
	}

	@Override
	public io.reactivex.Completable removePhotos(final List<PhotoEntity> photos) {
		return Single
			.just((Object) EntityMapper.downcast(photos))
			.flatMap(PhotosWriteFunction.create(store))
			.ignoreElement();
	}

	@Override
	public io.reactivex.Completable removePhoto(final long photoId, final String version) {
		// Deletes by EVENT_ID = photoId and LOCALE = version, and completes whether or not a row
		// matched.
		return store
			.delete(PhotoRecord.class)
			.where(PhotoRecord.EVENT_ID.eq(Long.valueOf(photoId)))
			.and(PhotoRecord.LOCALE.eq(version))
			.get()
			.single()
			.ignoreElement();
	}

	@Override
	public io.reactivex.Completable removeContacts(final List<ContactItem> contacts) {
		return Single
			.just((Object) EntityMapper.downcast(contacts))
			.flatMap(ContactsWriteFunction.create(store))
			.ignoreElement();
	}

	@Override
	public io.reactivex.Completable removeEntry(final long contactId, final String version) {
	return store
			.delete(ContactItemEntity.class)
			.where(ContactItemEntity.EVENT_ID.eq(Long.valueOf(contactId)))
			.and(ContactItemEntity.LOCALE.eq(version))
			.get()
			.single()
			.ignoreElement();
	}

	@Override
	public Observable<List<EventDatabase2.PhotoRepository.Contact>> getContacts(final long eventId) {
		// combineLatest waits until both the contacts result and the photos result have emitted
		// once. After that it rebuilds the list whenever either table changes. switchMap discards
		// both queries when the current locale changes.
		return eventQuery
			.getCurrentLocale(eventId)
			.switchMap(localeInfo -> Observable.combineLatest(
				store
					.select(ContactItemEntity.class)
					.where(ContactItemEntity.EVENT_ID.eq(Long.valueOf(eventId)))
					.and(ContactItemEntity.LOCALE.eq(localeInfo.getLocale()))
					.get()
					.observableResult(),
				store
					.select(PhotoRecord.class)
					.where(PhotoRecord.EVENT_ID.eq(Long.valueOf(eventId)))
					.and(PhotoRecord.LOCALE.eq(localeInfo.getLocale()))
					.get()
					.observableResult(),
				(contacts, photos) -> {
					final List<EventDatabase2.PhotoRepository.Contact> result = new ArrayList<>();
					// Photos are keyed by their ID column, so each contact's photo is a single map
					// lookup.
					final Map photoMap = photos.toMap(PhotoRecord.ID);

					// Only contacts with a matching photo are returned.
					for (final ContactItem contact : contacts.toList()) {
						// Example: contacts pointing at photos 5 and 7, with only photo 5 stored
						// in this locale, yield one record whose subtitle is photo 5's URL.
						final PhotoEntity photoEntity = (PhotoEntity) photoMap.get(contact.getPhotoId());

						if (photoEntity != null) {
							result.add(new ContactRecord(
								contact.getKey(),
								contact.getTitle(),
								photoEntity.getUrl()));
						}
					}

					return result;
				}
			));
	}

	@Override
	public Observable<PhotoEntity> getPhoto(final long eventId, final long photoId) {
		// When no photo matches, that emission becomes nothing rather than an error, so
		// subscribers keep the last photo they saw. With several matches only the first is used.
		return eventQuery
			.getCurrentLocale(eventId)
			.switchMap(localeInfo -> store
				.select(PhotoRecord.class)
				.where(PhotoRecord.EVENT_ID.eq(Long.valueOf(eventId)))
				.and(PhotoRecord.ID.eq(Long.valueOf(photoId)))
				.and(PhotoRecord.LOCALE.eq(localeInfo.getLocale()))
				.get()
				.observableResult()
				.map(Result::toList)
				.flatMap(photos -> photos.isEmpty()
					? Observable.<PhotoEntity>empty()
					: Observable.<PhotoEntity>just(photos.get(0))));

	}

	@Override
	public Observable<Link> getLink(long localeId) {
		// Not filtered by locale. Each time the result re-emits, every matching link is emitted
		// again as a separate item.
		return store
			.select(LinkEntity.class)
			.where(LinkEntity.ID.eq(Long.valueOf(localeId)))
			.get()
			.observableResult()
			.flatMap(ReactiveResult::observable);
	}

	@Override
	public Observable<List<LinkItem>> getLinkItems(final long localeId) {
		return eventQuery
			.getCurrentLocale(localeId)
			.map(CurrentLocaleEntity::getLocale)
			.switchMap(currentLocale -> store
				.select(LinkItemEntity.class)
				.where(LinkItemEntity.EVENT_ID.eq(Long.valueOf(localeId)))
				.and(LinkItemEntity.LOCALE.eq(currentLocale))
				.get()
				.observableResult()
				.map(Result::toList)
				.map(DatabaseTransactions::castList));
	}

	@Override
	public Observable<EventMap> getMapSettings(final long eventId) {
		// Unlike the other map reads, this one ignores the locale. The first matching row is
		// emitted, and an empty result emits nothing.
		return store
			.select(EventMapRecord.class)
			.where(EventMapRecord.EVENT_ID.eq(Long.valueOf(eventId)))
			.get()
			.observableResult()
			.map(Result::toList)
			.flatMap(maps -> maps.isEmpty()
				? Observable.<EventMap>empty()
				: Observable.<EventMap>just(maps.get(0)));
	}

	@Override
	public Observable<List<MapMarker>> getMapMarkers(final long eventId) {
		return eventQuery
			.getCurrentLocale(eventId)
			.map(CurrentLocaleEntity::getLocale)
			.switchMap(currentLocale -> store
				.select(MapEntity.class)
				.where(MapEntity.EVENT_ID.eq(Long.valueOf(eventId)))
				.and(MapEntity.LOCALE.eq(currentLocale))
				.get()
				.observableResult()
				.map(Result::toList)
				.map(DatabaseTransactions::castList));
	}

	@Override
	public Observable<List<IndoorMap>> toIndoorMaps(final Observable<List<EventComponent>> components) {
		// switchMap cancels the indoor-map query for the previous component list as soon as a new
		// list arrives.
		return components.switchMap(list -> {
			// The first MapRoute whose settings enable an indoor map decides the event id, and
			// later components are not examined. A list without such a component yields an empty
			// list.
			for (final EventComponent component : list) {
				if (component instanceof MapRoute) {
					final MapComponent.Settings settings = ((MapRoute) component).getMapSettings();
					if (settings != null && settings.getIndoorMap() != null && settings.getIndoorMap().isEnabled()) {
						return indoorMaps(component.getEventId());
					}
				}
			}
			return Observable.just(Collections.<IndoorMap>emptyList());
		});
	}

	private Observable<List<IndoorMap>> indoorMaps(final long eventId) {
		// Each emission of the live result is copied into new IndoorMapItem wrappers, so the list
		// is rebuilt on every table change.
		return eventQuery
			.getCurrentLocale(eventId)
			.map(CurrentLocaleEntity::getLocale)
			.switchMap(currentLocale -> store
				.select(IndoorMapRecord.class)
				.where(IndoorMapRecord.EVENT_ID.eq(Long.valueOf(eventId)))
				.and(IndoorMapRecord.LOCALE.eq(currentLocale))
				.get()
				.observableResult()
				.map(result -> {
					final List<IndoorMap> maps = new ArrayList<>();
					for (final IndoorMapEntry entry : result.toList()) {
						maps.add(new IndoorMapItem(entry));
					}
					return maps;
				}));
	}

	/**
	 * A floor plan as the indoor map screen lists it, by the server's id of the plan.
	 */
	private static final class IndoorMapItem implements IndoorMap {
		private final IndoorMapEntry entry;

		IndoorMapItem(final IndoorMapEntry entry) {
			this.entry = entry;
		}

		@Override
		public String getId() {
			// getMapId is turned into its decimal string, e.g. 42 gives "42".
			return String.valueOf(entry.getMapId());
		}

		@Override
		public String getName() {
			return entry.getTitle();
		}

		@Override
		public String getImageUrl() {
			return entry.getImageUrl();
		}

		@Override
		public boolean equals(final Object o) {
			// Equality and hashCode use the entry's row id, not the map id returned by getId, so
			// two items are equal only when their entries share a row id.
			return o instanceof IndoorMapItem && ((IndoorMapItem) o).entry.getId() == entry.getId();
		}

		@Override
		public int hashCode() {
			return Long.hashCode(entry.getId());
		}
	}

	/**
	 * Value object for one contact row joined with its photo. The subtitle carries the photo URL,
	 * toString shows the title, and equality compares all three strings.
	 */
	private static class ContactRecord implements EventDatabase2.PhotoRepository.Contact {
		final String key;
		final String title;
		final String subtitle;

		ContactRecord(final String key, final String title, final String subtitle) {
			this.key = key;
			this.title = title;
			this.subtitle = subtitle;
		}

		@Override
		public String key() {
			return key;
		}

		@Override
		public String title() {
			return title;
		}

		@Override
		public String subtitle() {
			return subtitle;
		}

		@Override
		public String toString() {
			return title;
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
			final ContactRecord that = (ContactRecord) o;
			return Objects.equals(key, that.key) &&
				Objects.equals(title, that.title) &&
				Objects.equals(subtitle, that.subtitle);
		}

		@Override
		public int hashCode() {
			return Objects.hash(key, title, subtitle);
		}
	}
}
