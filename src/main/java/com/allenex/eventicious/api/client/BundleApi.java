package com.allenex.eventicious.api.client;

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
import com.allenex.eventicious.api.rest.RestApi;
import com.allenex.eventicious.api.user.Quickstart;
import com.allenex.eventicious.api.user.QuickstartInfo;
import com.allenex.eventicious.api.user.RegistrationRequest;
import com.allenex.eventicious.api.user.RegistrationResponse;
import com.allenex.eventicious.api.user.SocialAuthResponse;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.Question;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The event platform's API as the app sees it: one client that hands out the API of each area.
 * Calls that need the user's token or the content locale take them from the sources set on the
 * client, unless they have a token parameter of their own.
 */
public interface BundleApi {

    /**
     * The one API object of the app, built by AppComponentImpl.createApiComponent. It is also the
     * EventApi that the event services take.
     */
    interface Client extends EventApi {

        AuthApi getAuthApi();

        UserApi getUserApi();

        UserSearchApi getUserSearch();

        RegistrationApi getRegistrationApi();

        /**
         * Locale codes, such as "ru-RU", sent with every later request.
         */
        void setLocaleSource(Observable<String> localeSource);

        /**
         * The token of the user in the current event, sent with every later request.
         */
        void setTokenSource(Observable<String> tokenSource);
    }

    /**
     * The APIs that the question and survey updaters sync with.
     */
    interface Apis {

        QuestionsApi getQuestionsApi();

        SurveysApi getSurveysApi();
    }

    /**
     * The APIs of the event services and of the event content sync.
     */
    interface EventApi extends Apis {

        /**
         * The events of the platform, as the events list stores them.
         */
        Single<List<EventInfo>> getEvents();

        /**
         * The attendees of the event in the data store.
         */
        Single<List<AttendeeRecord>> getAttendees(long eventId);

        FavoritesApi favoritesApi();

        MapApi getMapApi();

        ProfileApi getProfileApi();

        BundleDownloader getBundleDownloader();
    }

    /**
     * The sign-in calls of AuthComponent.
     */
    interface AuthApi {

        /**
         * Signs in to the event with the PIN the attendee was sent, from the device deviceId. The answer carries the
         * attendee's id, registration status and token, as the quickstart sign-in's does.
         */
        Single<Quickstart> signIn(long eventId, String pin, String deviceId);

        /**
         * Signs in to the event with an account of a social network, from the device deviceId.
         */
        Single<SocialAuthResponse> signInSocial(long eventId, String provider, String token, String userId,
                                                String email, String deviceId);

        /**
         * Signs in to the event as the user whom the token of another event belongs to, from the
         * device deviceId. The answer carries the attendee's registration status and token.
         */
        Single<Quickstart> quickSignIn(long eventId, String token, String deviceId);
    }

    interface UserApi extends RestApi.UserApi {

        /**
         * The profile of the user that the token of the event eventId belongs to, as shown on
         * the quickstart screen of the event currentEventId.
         */
        Single<QuickstartInfo> getQuickstartInfo(long currentEventId, long eventId, String token);
    }

    interface UserSearchApi {

        /**
         * Ids of the attendees of the event whose name matches; empty when there are none.
         */
        Single<List<Long>> searchUsers(long eventId, String name);
    }

    interface RegistrationApi {

        Single<RegistrationResponse> register(RegistrationRequest request);
    }

    interface ProfileApi {

        Single<Profile> getProfile(String token);

        /**
         * Hides the current user's profile from the other attendees.
         */
        Completable hideProfile();

        /**
         * Saves the changed fields of the current user's profile and answers with the profile.
         */
        Single<Profile> updateProfile(JsonObject changes);
    }

    interface MapApi {

        Single<GlobalMap> getGlobalMap(String mapId);

        Single<List<IndoorMap>> getIndoorMaps(String mapId);

        Single<List<MapInfo>> getMapInfos(String mapId);
    }

    interface FavoritesApi {

        /**
         * Sends favorite creates and deletes in one request. The response lists answer the
         * request lists item by item, in the same order.
         */
        Single<FavoritesResponse> sync(FavoritesRequest request);

        /**
         * The favorites that the user, a device id, has on the server in the event.
         */
        Single<List<Favorite>> getFavorites(long eventId, String userId);
    }

    interface QuestionsApi {

        /**
         * Sends question creates and deletes in one request. The response lists answer the
         * request lists item by item, in the same order.
         */
        Single<QuestionsResponse> sendQuestions(QuestionsRequest request);

        /**
         * The questions of the event in the data store, with their server ids.
         */
        Single<List<Question>> getQuestions(long eventId);

        /**
         * Stores the like in the data store and answers with it and its server id.
         */
        Single<QuestionLike> like(QuestionLike like);

        Single<List<QuestionLike>> getLikes(long eventId);

        /**
         * Deletes the like of that server id from the data store.
         */
        Completable unlike(String objectId);
    }

    interface SurveysApi {

        /**
         * The surveys of the event changed since lastSyncDate, hidden ones included.
         */
        Single<List<Survey>> getSurveys(long eventId, Date lastSyncDate);
    }

    /**
     * Files of an event: its schedule and content archives.
     */
    interface BundleDownloader {

        Single<ScheduleData> loadSchedule(String eventId);

        /**
         * The response headers of url, without its body.
         */
        Single<Map<String, String>> headers(String url);

        /**
         * Writes url to the file at path and emits the progress, from 0 to 1.
         */
        Observable<Float> download(String url, String path);
    }
}
