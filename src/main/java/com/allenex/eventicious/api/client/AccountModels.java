/*
 * Each BundleApi area is backed by this one object, and each area getter returns it. HTTP API
 * calls go through ApiClient.request or send, with paths relative to the API root. Attendee,
 * question and like calls go through find, save and delete on the collections named in
 * DataStoreSettings. The locale and token sources are forwarded to ApiClient, which adds them to
 * later requests. A method with its own token parameter passes it, and it replaces the source's
 * token for that call only.
 */
package com.allenex.eventicious.api.client;

import com.allenex.eventicious.api.ApiClient;
import com.allenex.eventicious.api.DataStoreSettings;
import com.allenex.eventicious.api.events.content.AttendeeRecord;
import com.allenex.eventicious.api.events.content.GlobalMap;
import com.allenex.eventicious.api.events.content.IndoorMap;
import com.allenex.eventicious.api.events.content.MapInfo;
import com.allenex.eventicious.api.events.content.Profile;
import com.allenex.eventicious.api.events.content.ScheduleData;
import com.allenex.eventicious.api.events.content.Survey;
import com.allenex.eventicious.api.events.content.operations.favorites.FavoritesRequest;
import com.allenex.eventicious.api.events.content.operations.favorites.FavoritesResponse;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionLike;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionsRequest;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionsResponse;
import com.allenex.eventicious.api.json.DateTypeAdapter;
import com.allenex.eventicious.api.user.PinStatus;
import com.allenex.eventicious.api.user.Quickstart;
import com.allenex.eventicious.api.user.QuickstartInfo;
import com.allenex.eventicious.api.user.RegistrationRequest;
import com.allenex.eventicious.api.user.RegistrationResponse;
import com.allenex.eventicious.api.user.SocialAuthResponse;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.EventInfoEntity;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.FavoriteEntity;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.db.entities.QuestionEntity;
import com.allenex.eventicious.util.EntityMapper;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's API client: every area of BundleApi over one ApiClient. The HTTP API serves events,
 * schedules, bundles, maps, surveys, favorites, questions, profiles and sign-in; the data store's
 * collections hold the attendees, questions and likes.
 */
public final class AccountModels implements BundleApi.Client, BundleApi.AuthApi, BundleApi.UserApi,
        BundleApi.UserSearchApi, BundleApi.RegistrationApi, BundleApi.ProfileApi, BundleApi.MapApi,
        BundleApi.FavoritesApi, BundleApi.QuestionsApi, BundleApi.SurveysApi, BundleApi.BundleDownloader {

    /**
     * Shared by every area, so the locale and token set once apply to all of them.
     */
    private final ApiClient client;

    /**
     * Only the collection names are read here; ApiClient reads the page size from its own
     * settings.
     */
    private final DataStoreSettings collections;

    public AccountModels(ApiClient client, DataStoreSettings collections) {
        this.client = client;
        this.collections = collections;
    }

    @Override
    public void setLocaleSource(Observable<String> localeSource) {
        client.setLocaleSource(localeSource);
    }

    @Override
    public void setTokenSource(Observable<String> tokenSource) {
        client.setTokenSource(tokenSource);
    }

    /**
     * This getter and the area getters after it return this same object, so each area shares one
     * ApiClient.
     */
    @Override
    public BundleApi.AuthApi getAuthApi() {
        return this;
    }

    @Override
    public BundleApi.UserApi getUserApi() {
        return this;
    }

    @Override
    public BundleApi.UserSearchApi getUserSearch() {
        return this;
    }

    @Override
    public BundleApi.RegistrationApi getRegistrationApi() {
        return this;
    }

    @Override
    public BundleApi.FavoritesApi favoritesApi() {
        return this;
    }

    @Override
    public BundleApi.MapApi getMapApi() {
        return this;
    }

    @Override
    public BundleApi.ProfileApi getProfileApi() {
        return this;
    }

    @Override
    public BundleApi.BundleDownloader getBundleDownloader() {
        return this;
    }

    @Override
    public BundleApi.QuestionsApi getQuestionsApi() {
        return this;
    }

    @Override
    public BundleApi.SurveysApi getSurveysApi() {
        return this;
    }

    /**
     * Gson parses into the concrete EventInfoEntity class. EntityMapper.upcast then exposes the
     * list as the EventInfo interface type.
     */
    @Override
    public Single<List<EventInfo>> getEvents() {
        return client.<List<EventInfoEntity>>request("GET", "events", null, null, new TypeToken<List<EventInfoEntity>>() {}.getType())
                .map(EntityMapper::upcast);
    }

    @Override
    public Single<List<AttendeeRecord>> getAttendees(long eventId) {
        // find sends the long eventId as its decimal string and pages through until a short page
        // comes back.
        return client.find(collections.getAttendeesCollection(), "eventId", eventId, AttendeeRecord.class);
    }

    @Override
    public Single<ScheduleData> loadSchedule(String eventId) {
        return client.request("GET", "events/" + eventId + "/schedule", null, null, ScheduleData.class);
    }

    @Override
    public Single<Map<String, String>> headers(String url) {
        return client.headers(url);
    }

    @Override
    public Observable<Float> download(String url, String path) {
        return client.download(url, path);
    }

    @Override
    public Single<Quickstart> signIn(long eventId, String pin, String deviceId) {
        // The map is serialized as a JSON object with the keys pin and deviceId. A null token
        // argument leaves the source's token in place.
        final Map<String, String> body = new HashMap<>();
        body.put("pin", pin);
        body.put("deviceId", deviceId);
        return client.request("POST", "events/" + eventId + "/signin", body, null, Quickstart.class);
    }

    @Override
    public Single<SocialAuthResponse> signInSocial(long eventId, String provider, String token, String userId,
                                                   String email, String deviceId) {
        final Map<String, String> body = new HashMap<>();
        body.put("provider", provider);
        body.put("token", token);
        body.put("userId", userId);
        body.put("email", email);
        body.put("deviceId", deviceId);
        return client.request("POST", "events/" + eventId + "/signin/social", body, null, SocialAuthResponse.class);
    }

    @Override
    public Single<Quickstart> quickSignIn(long eventId, String token, String deviceId) {
        // Here the token argument is passed to request. It is sent as the Bearer token in place of
        // the current event's token, which is what lets another event's sign-in be reused.
        final Map<String, String> body = new HashMap<>();
        body.put("deviceId", deviceId);
        return client.request("POST", "events/" + eventId + "/quickstart", body, token, Quickstart.class);
    }

    @Override
    public Single<PinStatus> getPinStatus(long eventId, String attendeeId) {
        // A null body on a POST is still serialized, and Gson turns null into the JSON text null.
        return client.request("POST", "events/" + eventId + "/attendees/" + attendeeId + "/pin", null, null, PinStatus.class);
    }

    @Override
    public Single<QuickstartInfo> getQuickstartInfo(long currentEventId, long eventId, String token) {
        // The query is part of the relative path, so for example currentEventId 5 and eventId 7
        // resolve to events/5/quickstart?eventId=7 under the API root.
        return client.request("GET", "events/" + currentEventId + "/quickstart?eventId=" + eventId, null, token, QuickstartInfo.class);
    }

    /**
     * Reads all attendees of the event and keeps the registered ones, which the phone lists (as
     * AttendeeMapper keeps them), whose full name contains name, in any case.
     */
    @Override
    public Single<List<Long>> searchUsers(long eventId, String name) {
        // Lowercasing with Locale.ROOT makes the match independent of the device language. Both
        // sides are lowered the same way, so "ann" matches "Anna Smith".
        final String search = name.toLowerCase(Locale.ROOT);
        // The filtering happens on the client, after every page of the event's attendees has been
        // read.
        return client.<AttendeeRecord>find(collections.getAttendeesCollection(), "eventId", eventId, AttendeeRecord.class)
                .map(attendees -> {
                    final List<Long> ids = new ArrayList<>();
                    for (final AttendeeRecord attendee : attendees) {
                        final String fullName = attendee.getFirstName() + " " + attendee.getLastName();
                        // The constant comes first, so an attendee with a null status is skipped
                        // rather than throwing.
                        if ("registered".equals(attendee.getStatus()) && fullName.toLowerCase(Locale.ROOT).contains(search)) {
                            ids.add(attendee.getId());
                        }
                    }
                    // Empty when no attendee matches or the event has none.
                    return ids;
                });
    }

    @Override
    public Single<RegistrationResponse> register(RegistrationRequest request) {
        return client.request("POST", "registrations", request, null, RegistrationResponse.class);
    }

    @Override
    public Single<Profile> getProfile(String token) {
        return client.request("GET", "profile", null, token, Profile.class);
    }

    @Override
    public Completable hideProfile() {
        // Completes once the response body has been read; its content is ignored.
        return client.send("POST", "profile/hide", null);
    }

    @Override
    public Single<Profile> updateProfile(JsonObject changes) {
        // The JsonObject is serialized as it is, so only the fields it holds are sent.
        return client.request("POST", "profile", changes, null, Profile.class);
    }

    @Override
    public Single<GlobalMap> getGlobalMap(String mapId) {
        return client.request("GET", "maps/" + mapId + "/global", null, null, GlobalMap.class);
    }

    @Override
    public Single<List<IndoorMap>> getIndoorMaps(String mapId) {
        // The TypeToken keeps the element type, so Gson builds IndoorMap objects and not plain
        // maps.
        return client.request("GET", "maps/" + mapId + "/indoor", null, null, new TypeToken<List<IndoorMap>>() {}.getType());
    }

    @Override
    public Single<List<MapInfo>> getMapInfos(String mapId) {
        return client.request("GET", "maps/" + mapId + "/infos", null, null, new TypeToken<List<MapInfo>>() {}.getType());
    }

    @Override
    public Single<FavoritesResponse> sync(FavoritesRequest request) {
        return client.request("POST", "favorites", request, null, FavoritesResponse.class);
    }

    @Override
    public Single<List<Favorite>> getFavorites(long eventId, String userId) {
        // userId is concatenated into the path without escaping, as eventId is.
        return client.<List<FavoriteEntity>>request("GET", "events/" + eventId + "/favorites/" + userId, null, null,
                new TypeToken<List<FavoriteEntity>>() {}.getType())
                .map(EntityMapper::upcast);
    }

    @Override
    public Single<QuestionsResponse> sendQuestions(QuestionsRequest request) {
        return client.request("POST", "questions", request, null, QuestionsResponse.class);
    }

    @Override
    public Single<List<Question>> getQuestions(long eventId) {
        // Parsed as QuestionEntity, then upcast to the Question interface like getEvents.
        return client.<QuestionEntity>find(collections.getQuestionsCollection(), "eventId", eventId, QuestionEntity.class)
                .map(EntityMapper::upcast);
    }

    @Override
    public Single<QuestionLike> like(QuestionLike like) {
        // save posts the like and parses the store's answer, so the returned like carries the
        // server id that unlike later takes.
        return client.save(collections.getQuestionLikesCollection(), like, QuestionLike.class);
    }

    @Override
    public Single<List<QuestionLike>> getLikes(long eventId) {
        return client.find(collections.getQuestionLikesCollection(), "eventId", eventId, QuestionLike.class);
    }

    @Override
    public Completable unlike(String objectId) {
        // addPathSegment encodes objectId, so characters such as a slash cannot change the path.
        return client.delete(collections.getQuestionLikesCollection(), objectId);
    }

    /**
     * A null lastSyncDate asks for all surveys.
     */
    @Override
    public Single<List<Survey>> getSurveys(long eventId, Date lastSyncDate) {
        // With a null date the path is plain, for example events/3/surveys. Otherwise the date is
        // added as the since query, formatted by DateTypeAdapter.formatDate.
        final String since = lastSyncDate != null ? "?since=" + DateTypeAdapter.formatDate(lastSyncDate, true, true) : "";
        return client.request("GET", "events/" + eventId + "/surveys" + since, null, null, new TypeToken<List<Survey>>() {}.getType());
    }
}
