package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatMessageEntity;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.ChatRoomEntity;
import com.allenex.eventicious.db.entities.ChatUser;
import com.allenex.eventicious.db.entities.ChatUserEntity;
import com.allenex.eventicious.db.entities.ContactItem;
import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.db.entities.CurrentLocaleEntity;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.db.entities.EventEntity2;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.EventMap;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.IndoorMapEntry;
import com.allenex.eventicious.db.entities.Like;
import com.allenex.eventicious.db.entities.LikeEntity;
import com.allenex.eventicious.db.entities.Link;
import com.allenex.eventicious.db.entities.LinkItem;
import com.allenex.eventicious.db.entities.MapInfoEntry;
import com.allenex.eventicious.db.entities.MapMarker;
import com.allenex.eventicious.db.entities.PhotoEntity;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.db.entities.QuestionEntity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.SessionLocation;
import com.allenex.eventicious.db.entities.Track;
import com.allenex.eventicious.services.components.EventComponent;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The data sources of the event database. EventDatabase builds one implementation of each over
 * the same entity store; DatabaseComponent hands them out.
 */
public interface EventDatabase2 {

    /**
     * Runs Completables in one transaction on the database scheduler (BatchWriter).
     */
    interface Transactions {
        Completable run(Completable batch);

        Completable runAll(List<Completable> batches);

        Scheduler getScheduler();
    }

    /**
     * Stored events per locale, their content locales and the current locale of each event
     * (FeedbackDataSource). Other data sources take it to find an event's current locale.
     */
    interface EventQuery {
        Maybe<EventEntity2> getEvent(long eventId, String locale);

        Completable deleteEvent(long eventId, String locale);

        Completable insertEvent(EventEntity2 event);

        Maybe<ContentLocaleEntity> findContentLocale(long eventId, String locale);

        Maybe<ContentLocaleEntity> findByAppLocale(long eventId, String language);

        Single<List<ContentLocaleEntity>> getContentLocales(long eventId);

        /**
         * Deletes the event's content locales of the language whose locale is not the given one.
         */
        Completable deleteOtherContentLocales(long eventId, String language, String locale);

        Completable upsertContentLocale(ContentLocaleEntity locale);

        /**
         * Emits the event's current locale, and again whenever it changes.
         */
        Observable<CurrentLocaleEntity> getCurrentLocale(long eventId);

        Maybe<CurrentLocaleEntity> findCurrentLocale(long eventId);

        Completable saveCurrentLocale(CurrentLocaleEntity locale);
    }

    /**
     * The list of known events (EventInfoStore).
     */
    interface MembershipStore {
        Completable saveEvents(List<EventInfo> events);

        Single<List<EventInfo>> loadEvents(List<EventInfo> events);

        Single<List<EventInfo>> getAllEvents();

        Maybe<EventInfo> findById(long id);

        Single<List<EventInfo>> getEventsByIds(Set<String> ids);

        Single<List<EventInfo>> searchEvents(long localeId, String languageCode, String text);
    }

    /**
     * Dated records of event ids (RecordStore).
     */
    interface AttendeeDao2 {
        Completable insert(long eventId);

        /**
         * The event ids of all records, in date order.
         */
        Single<List<Long>> queryIds();
    }

    /**
     * Looks up the signed-in user's profile in an event by the event's id.
     */
    interface EventDAO {
        Maybe<EventEntity> findById(long eventId);
    }

    /**
     * The signed-in user's profile in each event, keyed by event id (ContactDataSource).
     */
    interface EventDao extends EventDAO {
        Maybe<EventEntity> findById(long eventId);

        /**
         * The same as findById.
         */
        default Maybe<EventEntity> getProfile(long eventId) {
            return findById(eventId);
        }

        default Maybe<EventEntity> findEvent(long eventId) {
            return findById(eventId);
        }

        default Maybe<EventEntity> getById(long eventId) {
            return findById(eventId);
        }

        default Maybe<EventEntity> loadById(long eventId) {
            return findById(eventId);
        }

        /**
         * The profile stored for the event, such as the one a sign-in just saved.
         */
        default Maybe<EventEntity> fetchProfile(long eventId) {
            return findById(eventId);
        }

        Observable<EventEntity> observe(long eventId);

        Observable<List<EventEntity>> observeEvents();

        /**
         * The attendee id of the event's stored profile at each change, 0 while none is stored (a
         * guest, or after a sign-out), for whom no chat room and so no unread message is stored.
         */
        default Observable<Long> observeAttendeeId(long eventId) {
            return observeEvents().map(stored -> {
                for (final EventEntity profile : stored) {
                    if (profile.getId() == eventId) {
                        return profile.getAttendeeId();
                    }
                }
                return 0L;
            });
        }

        Completable saveProfile(EventEntity profile);

        /**
         * Saves a profile fetched from the server. The auth key and salt of the stored profile stay,
         * so the user stays signed in.
         */
        Completable saveFetchedProfile(EventEntity profile);

        /**
         * Removes the profile, as a sign-out leaves the event: as if the user had never signed in.
         */
        Completable deleteProfile(EventEntity profile);
    }

    /**
     * Attendees and speakers of an event in its current locale (AttendeeDataSource).
     */
    interface AttendeeDao {
        /**
         * The newest update time of the event's attendees in the locale, 0 when there are none.
         */
        Single<Long> getLatestUpdate(long eventId, String locale);

        Observable<Attendee> observeAttendee(long eventId, long attendeeId);

        Maybe<Attendee> findAttendee(long eventId, long attendeeId);

        /**
         * The same as findAttendee.
         */
        default Maybe<Attendee> getAttendee(long eventId, long attendeeId) {
            return findAttendee(eventId, attendeeId);
        }

        Maybe<Attendee> findById(long attendeeId);

        Maybe<Attendee> findAttendeeByLocale(long attendeeId, String locale);

        Observable<Iterator<AttendeeRecordView>> observeAttendees(long eventId, String userId);

        Observable<Iterator<AttendeeRecordView>> observeSpeakers(long eventId, String userId);

        Observable<Iterator<AttendeeRecordView>> observeFavoriteAttendees(long eventId, String userId);

        Observable<Iterator<AttendeeRecordView>> observeFavoriteSpeakers(long eventId, String userId);

        /**
         * Deletes the attendees with these external ids.
         */
        Completable deleteAll(List<String> externalIds);

        Completable insertAll(List<Attendee> attendees);

        /**
         * The first letters of the attendees' first names, for the fast scroller.
         */
        Observable<String> observeAttendeeIndex(long eventId);

        Observable<String> observeSpeakerIndex(long eventId);

        Observable<Iterator<AttendeeRecordView>> searchAttendees(long eventId, Collection<String> terms, String userId);

        Observable<Iterator<AttendeeRecordView>> searchAttendeesExcept(long eventId, Collection<String> terms, String userId,
                                                                      long attendeeId);

        Observable<Iterator<AttendeeRecordView>> searchSpeakers(long eventId, Collection<String> terms, String userId);

        Single<Boolean> isFavorite(Attendee attendee, String userId);

        /**
         * One row of an attendee list.
         */
        interface AttendeeRecordView {
            long getEventId();

            /**
             * The attendee's id.
             */
            long getUserId();

            String getEmail();

            String getFirstName();

            String getLastName();

            String getCompany();

            String getPosition();

            String getPhoto();

            Attendee.Role getRole();

            boolean isFlagged();

            boolean isAuthorized();

            boolean isFavorite();
        }
    }

    /**
     * Sessions of an event (ScheduleDataSource).
     */
    interface SessionRows {
        Observable<List<Session>> observeSessions(long eventId);

        Observable<Session> getSession(long eventId, long sessionId);

        /**
         * Deletes the event's sessions in the locale whose ids are not among the given ones.
         */
        Completable deleteMissing(Collection<Long> sessionIds, long eventId, String locale);

        Completable insertAll(Collection<Session> sessions);

        /**
         * One row of a session list.
         */
        interface SessionRow {
            Session getSession();
        }
    }

    /**
     * Session locations of an event (LinkStore).
     */
    interface ScheduleDao {
        Observable<List<SessionLocation>> getLocations(long eventId);

        /**
         * Deletes the event's locations in the locale whose ids are not among the given ones.
         */
        Completable deleteMissing(Collection<Long> locationIds, long eventId, String locale);

        Completable insertAll(Collection<SessionLocation> locations);
    }

    /**
     * Surveys of an event (PollDataSource).
     */
    interface SurveyDao {
        Single<Integer> countSurveys(long eventId, long sessionId);

        Single<Date> getLastSyncDate(long eventId);

        Completable markHidden(long eventId, Set<String> surveyIds);

        Completable saveSurveys(String surveyId, String data);

        /**
         * The titles of the session's surveys that are not hidden, as their stored data holds them;
         * emitted again whenever the stored surveys change.
         */
        Observable<List<String>> getSurveyTitles(long eventId, long sessionId);
    }

    /**
     * Tracks of an event (NoteDataSource).
     */
    interface TrackDao {
        /**
         * Deletes the event's tracks in the locale whose ids are not among the given ones.
         */
        Completable deleteMissing(Collection<Long> trackIds, long eventId, String locale);

        Completable insertAll(Collection<Track> tracks);
    }

    /**
     * Speakers of an event's schedule, kept as attendees of the speaker role (SpeakerStore).
     */
    interface SpeakerDao {
        /**
         * Deletes the event's speakers in the locale whose ids are not among the given ones.
         */
        Completable deleteMissing(Collection<Long> speakerIds, long eventId, String locale);

        Completable insertAll(Collection<Attendee> speakers);
    }

    /**
     * The maps of an event: where it is on the world map, its markers, floor plans and map infos
     * (PlaceDataSource).
     */
    interface MapDao {
        Completable deleteGlobalMap(long eventId);

        Completable insertGlobalMap(EventMap map);

        Completable deleteGlobalMapEntries(long eventId, String locale);

        Completable insertGlobalMapEntries(List<MapMarker> markers);

        Completable deleteMapInfos(long eventId, String locale);

        Completable insertMapInfos(List<MapInfoEntry> infos);

        Completable deleteIndoorMaps(long eventId, String locale);

        Completable insertIndoorMaps(List<IndoorMapEntry> maps);
    }

    /**
     * Advertisements of an event in its current locale (AdvertisementStore).
     */
    interface Advertisements {
        Observable<List<Advertisement>> getAdvertisements(long eventId);

        /**
         * Deletes the event's advertisements in the locale whose advertisement ids are not among
         * the given ones.
         */
        Completable delete(Collection<Long> advertisementIds, long eventId, String locale);

        Completable save(Collection<Advertisement> advertisements);
    }

    /**
     * Questions to sessions and their likes (QuestionDataSource).
     */
    interface QuestionDao {
        Observable<List<Question>> observeQuestions(long eventId, long sessionId);

        Observable<Integer> observeUnreadCount(long eventId, long sessionId);

        Single<Integer> getLikesCount(long eventId, long sessionId, long questionId, String questionText);

        /**
         * The like of the device user, or of the attendee when attendeeId is not null.
         */
        Maybe<Like> getLike(long eventId, long sessionId, long questionId, String questionText, String userId,
                            Long attendeeId);

        Maybe<Question> getLastQuestion(long eventId, long sessionId);

        Single<Question> insertQuestion(QuestionEntity question);

        Completable deleteQuestion(long questionId);

        Single<Like> insertLike(LikeEntity like);

        Completable deleteLike(long likeId);

        Completable markAsRead(long eventId, long sessionId);

        Single<List<Question>> getQuestionsToCreate(long eventId);

        Single<List<Question>> getQuestionsToDelete(long eventId);

        Completable markCreated(Question question, String serverId, String remoteUrl);

        Completable markFailed(Question question);

        Completable markDeleted(Question question, String serverId);

        QuestionEntity convert(Question question);

        Maybe<Question> findQuestion(long questionId);

        /**
         * Stores a question from the server. A stored copy, found by server id, keeps its session
         * and flags and takes the server's text and moderation state; otherwise the question is
         * added as someone else's.
         */
        Completable saveServerQuestion(Question question);

        /**
         * The device's likes not yet sent.
         */
        Single<List<Like>> getLikesToSend(long eventId);

        Completable markLikeSent(Like like, String remoteId);

        /**
         * The device's sent likes that were taken back.
         */
        Single<List<Like>> getLikesToDelete(long eventId);

        Completable markLikeDeleted(Like like);

        /**
         * Stores a like from the server unless it is stored already or its question, found by
         * server id, is not on the device.
         */
        Completable saveServerLike(long eventId, String remoteId, String questionServerId, String userId);
    }

    /**
     * Favorite sessions and attendees of a device, and their sync state (FavoriteStore).
     */
    interface FavoritesRepo {
        Observable<Boolean> isFavorite(long eventId, long entityId, Favorite.EntityType entityType, String deviceId);

        Completable sendFavorite(long eventId, long entityId, Favorite.EntityType entityType, String deviceId,
                                 boolean isFavorite);

        /**
         * Favorites not yet sent to the server.
         */
        Single<List<Favorite>> getFavoritesToCreate(long eventId, String deviceId);

        /**
         * Sent favorites that were removed locally.
         */
        Single<List<Favorite>> getFavoritesToDelete(long eventId, String deviceId);

        Completable markCreated(Favorite favorite, String remoteId);

        Completable markDeleted(Favorite favorite, String remoteId);

        /**
         * Stores the favorites the server has for the device: a favorite the device lacks is added
         * as synced, and a synced one the server no longer has is removed.
         */
        Completable saveServerFavorites(long eventId, String deviceId, List<Favorite> favorites);
    }

    /**
     * Chat rooms, their users and messages (ChatRoomRepository).
     */
    interface ChatDao extends Transactions {
        /**
         * Stores a new pending message, and its room when there is none yet.
         */
        Single<ChatSnapshot> createMessage(String roomId, long userId, long fromUserId, String text);

        /**
         * Sets the message pending again and returns it with its room and user.
         */
        Single<ChatSnapshot> getSnapshot(String messageId);

        Single<List<ChatRoom>> getDirectRooms(long userId);

        Observable<List<ChatRoom>> observeDirectRooms(long userId);

        Observable<Integer> observeUnreadCount(long userId);

        Completable updateRoom(ChatRoom room);

        Completable replaceRoom(ChatRoomEntity room, List<ChatUserEntity> users);

        Completable updateInvitationStatus(String roomId, ChatRoom.InvitationStatus status);

        Completable deleteRoom(String roomId);

        Maybe<ChatRoom> findRoom(String roomId);

        Observable<List<Attendee>> observeAttendees(String roomId);

        Single<ChatMessage> updateMessageStatus(ChatMessage message, ChatMessage.Status status);

        Completable replaceMessage(ChatMessage outdated, ChatMessage actual);

        Completable insert(List<ChatMessageEntity> messages);

        Completable increaseUnreadCount(String roomId);

        /**
         * Moves the room's updated date to the time of its newest message.
         */
        Completable updateLastMessage(String roomId, String messageId, Date date);

        /**
         * Deletes the message while it is not yet synced.
         */
        Completable deleteMessage(String messageId);

        Completable deleteMessages(List<String> messageIds);

        Completable deleteMessagesBetween(String roomId, Date timeFrom, Date timeTo, boolean includeFrom,
                                          List<String> excludeIds);

        Single<List<ChatMessage>> getPendingMessages(long userId);

        Observable<List<ChatUser>> observeRoomUsers(String roomId);

        Observable<ChatMessage> observeLastMessage(String roomId);

        Maybe<ChatMessage> getFirstUnreadMessage(String roomId, long fromUserId);

        Observable<List<ChatMessage>> observeMessages(String roomId);

        Observable<ChatRoom> observeDirectRoom(long userId1, long userId2);

        Maybe<ChatRoom> findDirectRoom(long userId1, long userId2);

        Completable createRoomIfAbsent(String roomId, long userId1, long userId2);

        /**
         * A pending direct room with the id, as a new one is stored: no unread messages, waiting
         * for the other user. Nothing is written.
         */
        ChatRoom resetRoom(String roomId);

        /**
         * Completes once the writes queued on the database thread before it have run.
         */
        Completable refresh();

        /**
         * A message together with its room and user.
         */
        interface ChatSnapshot {
            ChatRoom getRoom();

            ChatUser getUser();

            ChatMessage getMessage();
        }
    }

    /**
     * Maps, photos, contacts and links of an event (ContactStore).
     */
    interface PhotoRepository {
        /**
         * The stored event row of the locale, empty when there is none.
         */
        Maybe<EventEntity2> observeEvent(long eventId, String locale);

        Completable removeLink(Link link);

        Completable removeLinkById(long linkId);

        Completable removeLinkItems(List<LinkItem> linkItems);

        Completable removeItem(long eventId, String locale);

        Completable removePhotos(List<PhotoEntity> photos);

        Completable removePhoto(long eventId, String locale);

        Completable removeContacts(List<ContactItem> contacts);

        Completable removeEntry(long eventId, String locale);

        Observable<List<Contact>> getContacts(long eventId);

        Observable<PhotoEntity> getPhoto(long eventId, long photoId);

        Observable<Link> getLink(long linkId);

        Observable<List<LinkItem>> getLinkItems(long eventId);

        /**
         * The event's place on the world map; nothing while none is stored.
         */
        Observable<EventMap> getMapSettings(long eventId);

        /**
         * The markers of the event's world map in its current locale.
         */
        Observable<List<MapMarker>> getMapMarkers(long eventId);

        /**
         * The floor plans, in the current locale, of the event whose components show an indoor
         * map; an empty list while none does.
         */
        Observable<List<IndoorMap>> toIndoorMaps(Observable<List<EventComponent>> components);

        /**
         * A contact with its photo URL as subtitle.
         */
        interface Contact {
            String key();

            String title();

            String subtitle();
        }

        interface IndoorMap {
            String getId();

            String getName();

            String getImageUrl();
        }
    }
}
