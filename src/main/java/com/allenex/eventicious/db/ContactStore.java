package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ContactItem;
import com.allenex.eventicious.db.entities.ContactItemEntity;
import com.allenex.eventicious.db.entities.CurrentLocaleEntity;
import com.allenex.eventicious.db.entities.EventEntity2;
import com.allenex.eventicious.db.entities.EventRecord;
import com.allenex.eventicious.db.entities.Link;
import com.allenex.eventicious.db.entities.LinkEntity;
import com.allenex.eventicious.db.entities.LinkItem;
import com.allenex.eventicious.db.entities.LinkItemEntity;
import com.allenex.eventicious.db.entities.PhotoEntity;
import com.allenex.eventicious.db.entities.PhotoRecord;
import com.allenex.eventicious.db.entities.SessionLocationEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.internal.functions.Functions;
import io.reactivex.l;
import io.reactivex.s;
import io.requery.b.b;
import io.requery.b.d;
import io.requery.query.ae;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Reads and removes contacts, photos, links and link items. Reads are scoped to the locale from
 * eventQuery.
 */
public class ContactStore implements EventDatabase2.PhotoRepository {
	private final b<Object> store;
	private final EventDatabase2.EventQuery eventQuery;

	ContactStore(final b<Object> store, final EventDatabase2.EventQuery eventQuery) {
		this.store = store;
		this.eventQuery = eventQuery;
	}

	@Override
	public io.reactivex.i<EventEntity2> getEvent(final long localeId, final String version) {
		// localeId is matched against EVENT_ID and version against LOCALE.
		return store
			.a(EventRecord.class)
			.a_(EventRecord.EVENT_ID.b(Long.valueOf(localeId)))
			.a(EventRecord.LOCALE.b(version))
			.a()
			.f()
			.e(Functions.a());
	}

	@Override
	public io.reactivex.a_2 removeLink(final Link link) {
		return s
			.a(link)
			.a(LinkEntity.class)
			.a(LinkWriteFunction.create(store))
			.b();
	}

	@Override
	public io.reactivex.a_2 removeLinkById(final long linkId) {
		return store
			.b(LinkEntity.class)
			.a_(LinkEntity.ID.b(Long.valueOf(linkId)))
			.a()
			.a()
			.b();
	}

	@Override
	public io.reactivex.a_2 removeLinkItems(final List<LinkItem> linkItems) {
		return s
			.a((Object) EntityMapper.downcast(linkItems))
			.a(LinkItemsWriteFunction.create(store))
			.b();
	}

	/**
	 * linkId is matched against EVENT_ID and itemId against LOCALE.
	 */
	@Override
	public io.reactivex.a_2 removeItem(long linkId, String itemId) {
		return store
			.b(LinkItemEntity.class)
			.a_(LinkItemEntity.EVENT_ID.b(Long.valueOf(linkId)))
			.a(LinkItemEntity.LOCALE.b(itemId))
			.a()
			.a()
			.b();
	}

	@Override
	public io.reactivex.a_2 removePhotos(final List<PhotoEntity> photos) {
		return s
			.a((Object) EntityMapper.downcast(photos))
			.a(PhotosWriteFunction.create(store))
			.b();
	}

	@Override
	public io.reactivex.a_2 removePhoto(final long photoId, final String version) {
		return store
			.b(PhotoRecord.class)
			.a_(SessionLocationEntity.EVENT_ID.b(Long.valueOf(photoId)))
			.a(SessionLocationEntity.LOCALE.b(version))
			.a()
			.a()
			.b();
	}

	@Override
	public io.reactivex.a_2 removeContacts(final List<ContactItem> contacts) {
		return s
			.a((Object) EntityMapper.downcast(contacts))
			.a(ContactsWriteFunction.create(store))
			.b();
	}

	@Override
	public io.reactivex.a_2 removeEntry(final long contactId, final String version) {
	return store
			.b(ContactItemEntity.class)
			.a_(SessionLocationEntity.EVENT_ID.b(Long.valueOf(contactId)))
			.a(SessionLocationEntity.LOCALE.b(version))
			.a()
			.a()
			.b();
	}

	@Override
	public l<List<EventDatabase2.PhotoRepository.Contact>> getContacts(final long eventId) {
		// Contacts and photos are read for the same current locale and joined in the lambda below.
		return eventQuery
			.getCurrentLocale(eventId)
			.b(localeInfo -> l.a(
				store
					.a(ContactItemEntity.class)
					.a_(ContactItemEntity.EVENT_ID.b(Long.valueOf(eventId)))
					.a(ContactItemEntity.LOCALE.b(localeInfo.getLocale()))
					.a()
					.h(),
				store
					.a(PhotoRecord.class)
					.a_(PhotoRecord.EVENT_ID.b(Long.valueOf(eventId)))
					.a(PhotoRecord.LOCALE.b(localeInfo.getLocale()))
					.a()
					.h(),
				(contacts, photos) -> {
					// The result keeps contact order.
					final List<EventDatabase2.PhotoRepository.Contact> result = new ArrayList<>();
					// Photos are keyed by PhotoRecord.ID so each contact's photo is found through
					// getPhotoId.
					final Map photoMap = photos.a(PhotoRecord.ID);

					// Only contacts with a matching photo are returned.
					for (final ContactItem contact : contacts.a()) {
						final PhotoEntity photoEntity = (PhotoEntity) photoMap.get(contact.getPhotoId());

						if (photoEntity != null) {
							// The photo URL becomes the contact's subtitle.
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
	public l<PhotoEntity> getPhoto(final long eventId, final long photoId) {
		return eventQuery
			.getCurrentLocale(eventId)
			.b(localeInfo -> store
				.a(PhotoRecord.class)
				.a_(PhotoRecord.EVENT_ID.b(Long.valueOf(eventId)))
				.a(PhotoRecord.ID.b(Long.valueOf(photoId)))
				.a(PhotoRecord.LOCALE.b(localeInfo.getLocale()))
				.a()
				.h()
				.g(ae::b));

	}

	/**
	 * localeId is matched against LinkEntity.ID.
	 */
	@Override
	public l<Link> getLink(long localeId) {
		return store
			.a(LinkEntity.class)
			.a_(LinkEntity.ID.b(Long.valueOf(localeId)))
			.a()
			.h()
			.b(d::g);
	}

	@Override
	public l<List<LinkItem>> getLinkItems(final long localeId) {
		// localeId serves both to look up the current locale and as the EVENT_ID filter.
		return eventQuery
			.getCurrentLocale(localeId)
			.g(CurrentLocaleEntity::getLocale)
			.j(currentLocale -> store
				.a(LinkItemEntity.class)
				.a_(LinkItemEntity.EVENT_ID.b(Long.valueOf(localeId)))
				.a(LinkItemEntity.LOCALE.b(currentLocale))
				.a()
				.h()
				.g(ae::a)
				.g(DatabaseTransactions::castList));
	}

	/**
	 * Equality and hash use key, title and subtitle. toString shows only the title.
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
