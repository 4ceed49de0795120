/*
 * Runs AccountModels against a StubServer that serves stubs/server/data.json, covering the event
 * list, schedule and bundle download, favorites, questions and likes, registration, PIN sign-in,
 * profile edits, attendee search, and how errors are mapped. Each test gets a fresh server on a
 * free port and a fresh API, built by createApi the same way the app builds its API component. A
 * system property holds the server's address. signIn walks the PIN flow against the server, and
 * error collects the first failure of a Single. Calls that need a user get their token either as
 * an argument or from the token source set on the API, so that source must be set before those
 * calls.
 */
package com.allenex.eventicious.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.allenex.eventicious.api.ApiClient;
import com.allenex.eventicious.api.DataStoreSettings;
import com.allenex.eventicious.api.HttpSettings;
import com.allenex.eventicious.api.events.content.ScheduleData;
import com.allenex.eventicious.api.events.content.operations.OperationRequestDelete;
import com.allenex.eventicious.api.events.content.operations.favorites.FavoriteRequestCreate;
import com.allenex.eventicious.api.events.content.operations.favorites.FavoritesRequest;
import com.allenex.eventicious.api.events.content.operations.favorites.FavoritesResponse;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionLike;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionRequestCreate;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionResponseCreate;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionsRequest;
import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.api.user.PinStatus;
import com.allenex.eventicious.api.user.QuickstartInfo;
import com.allenex.eventicious.api.user.RegistrationRequest;
import com.allenex.eventicious.api.user.RegistrationResponse;
import com.allenex.eventicious.api.user.RegistrationStatus;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.config.ServerConfig;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.Question;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountModelsTest {

    private StubServer server;

    private AccountModels api;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port. getPort then reports the port it actually took,
        // and the host property is built from that port.
        server = new StubServer(new File("stubs/server/data.json"), 0);
        System.setProperty(ServerConfig.HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        // A page size of 500 is used for most calls. The search test repeats a query with a page
        // size of 1 to show that paging does not change the result.
        api = createApi(500);
    }

    @After
    public void stopServer() {
        server.stop();
        // The property is cleared so that no later test reaches the address of the server that was
        // just stopped.
        System.clearProperty(ServerConfig.HOST_PROPERTY);
    }

    /**
     * Built as AppComponentImpl.createApiComponent builds it, with the given page size.
     */
    public static AccountModels createApi(int pageSize) {
        final AppConfig config = new AppConfig();
        final HttpSettings cacheSettings = new HttpSettings();
        cacheSettings.setHost(config.getServerConfig().getHost());
        cacheSettings.setApiVersion(config.getServerConfig().getApiVersion());
        cacheSettings.setCacheDir(RuntimeEnvironment.getApplication().getCacheDir());
        // The collection names end in the environment in upper case, so an environment of "dev"
        // gives "AttendeesDEV". Locale.US keeps the upper-casing of letters such as "i" the same
        // whatever the default locale is.
        final String collectionSuffix = config.getServerConfig().getEnvironment().toUpperCase(Locale.US);
        final DataStoreSettings collections = new DataStoreSettings();
        collections.setHost(config.getServerConfig().getHost());
        collections.setApplicationId(config.getServerConfig().getApplicationId());
        collections.setApiKey(config.getServerConfig().getApiKey());
        collections.setAttendeesCollection("Attendees" + collectionSuffix);
        collections.setQuestionsCollection("Questions" + collectionSuffix);
        collections.setQuestionLikesCollection("QuestionLikes" + collectionSuffix);
        collections.setPageSize(pageSize);
        // The same DataStoreSettings object goes to both the client and the models, so both see
        // the same collection names and page size.
        return new AccountModels(new ApiClient(cacheSettings, collections), collections);
    }

    /**
     * The attendee must be one to whom the server sends a PIN; for attendees awaiting approval or
     * removed, the first assertion fails. The PIN is taken from what the server recorded as sent,
     * and it is exchanged for a token with the device id "device".
     */
    private String signIn(long eventId, String attendeeId) {
        assertEquals(PinStatus.Status.SENT, api.getUserApi().getPinStatus(eventId, attendeeId).blockingGet().getStatus());
        return api.getAuthApi().signIn(eventId, server.sentPin(attendeeId), "device").blockingGet().getToken();
    }

    private static Throwable error(Single<?> call) throws InterruptedException {
        // The call fails the test if it succeeded, because get(0) on an empty error list throws.
        return call.test().await().errors().get(0);
    }

    @Test
    public void listsEventsAndDownloadsTheirBundles() throws Exception {
        final List<EventInfo> events = api.getEvents().blockingGet();
        // The events are expected in the order the data lists them.
        assertEquals(Arrays.asList("spring-expo", "autumn-forum", "winter-gala"), events.stream().map(EventInfo::getKey).collect(Collectors.toList()));
        assertEquals(EventInfo.Status.IN_PROGRESS, events.get(0).getStatus());

        final ScheduleData schedule = api.getBundleDownloader().loadSchedule(events.get(0).getEventId()).blockingGet();
        assertEquals(Arrays.asList(101L, 102L), schedule.getSessions().get(0).getAttendeeIds());
        assertEquals(2, schedule.getLocations().size());
        // The image URL is expected to be absolute, on the stub server's own address and port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/lounge.png", schedule.getAdvertisements().get(0).getImageUrl());

        final String url = "/api/v1/events/" + events.get(0).getEventId() + "/bundle.zip";
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bundle");
        // The download emits progress as fractions. The last value collected must be 1, which
        // marks a complete download.
        final List<Float> progress = api.getBundleDownloader().download(url, file.getPath()).toList().blockingGet();
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        // Header names are looked up ignoring case, so "Content-MD5" is found whatever case the
        // response uses.
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(api.getBundleDownloader().headers(url).blockingGet());
        // Content-MD5 is the Base64 form of the body's MD5 digest. It matches the digest of the
        // saved file only if every byte was written.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))),
                headers.get("Content-MD5"));
        try (ZipFile zip = new ZipFile(file)) {
            final ScheduleData bundled = new Gson().fromJson(new InputStreamReader(zip.getInputStream(zip.getEntry("schedule.json"))),
                    ScheduleData.class);
            // The schedule inside the downloaded zip must agree with the schedule loaded over the
            // API, checked here by the id of the second session.
            assertEquals(schedule.getSessions().get(1).getId(), bundled.getSessions().get(1).getId());
        }
    }

    @Test
    public void keepsFavoritesQuestionsAndLikes() {
        // The favorites and questions calls below take their token from this source, here the
        // token of attendee 101 in event 1.
        api.setTokenSource(Observable.just(signIn(1, "101")));

        // The sync creates two favorites in event 1: session 11 and attendee 102.
        final FavoritesResponse created = api.favoritesApi().sync(new FavoritesRequest(Arrays.asList(
                new FavoriteRequestCreate(11, 1, FavoriteRequestCreate.Type.SESSION, "device"),
                new FavoriteRequestCreate(102, 1, FavoriteRequestCreate.Type.ATTENDEE, "device")),
                Collections.emptyList())).blockingGet();
        final String sessionFavorite = created.getCreates().get(0).getId();
        final FavoritesResponse deleted = api.favoritesApi().sync(new FavoritesRequest(Collections.emptyList(),
                Arrays.asList(new OperationRequestDelete(sessionFavorite), new OperationRequestDelete("unknown")))).blockingGet();
        assertEquals(sessionFavorite, deleted.getDeletes().get(0).getId());
        assertNull(deleted.getDeletes().get(1).getId());
        final List<Favorite> favorites = api.favoritesApi().getFavorites(1, "device").blockingGet();
        // Only the attendee favorite remains after the session favorite is deleted.
        assertEquals(1, favorites.size());
        assertEquals(created.getCreates().get(1).getId(), favorites.get(0).getRemoteId());
        assertEquals(Favorite.EntityType.ATTENDEE, favorites.get(0).getEntityType());

        final QuestionResponseCreate asked = api.getQuestionsApi().sendQuestions(new QuestionsRequest(
                Collections.singletonList(new QuestionRequestCreate("Will the slides be shared?", 11, new Date(), "device", 7)),
                Collections.emptyList())).blockingGet().getCreates().get(0);
        assertEquals(QuestionResponseCreate.Status.SUCCESS, asked.getStatus());
        // Questions are read by event; event 1 now holds the question sent above.
        final List<Question> questions = api.getQuestionsApi().getQuestions(1).blockingGet();
        // After the one that another attendee asked before.
        assertEquals(asked.getServerId(), questions.get(1).getServerId());
        // The request carries no author name, so this name comes from the server's attendee data.
        assertEquals("Anna Sokolova", questions.get(1).getAuthorName());
        // Event 2 has no questions, so questions of one event don't leak into another.
        assertTrue(api.getQuestionsApi().getQuestions(2).blockingGet().isEmpty());

        final QuestionLike like = api.getQuestionsApi().like(new QuestionLike(1, asked.getServerId(), "device")).blockingGet();
        final List<QuestionLike> likes = api.getQuestionsApi().getLikes(1).blockingGet();
        assertEquals(like.getObjectId(), likes.get(0).getObjectId());
        // The like is tied to the question through the server id that the create returned.
        assertEquals(asked.getServerId(), likes.get(0).getQuestionId());
    }

    @Test
    public void registersSignsInAndEditsTheProfile() {
        final RegistrationResponse registration = api.getRegistrationApi().register(
                new RegistrationRequest("Olga", "Orlova", null, "olga@example.org", Collections.emptyMap(), 1)).blockingGet();
        // A registration with an email for event 1 is accepted at once, while the phone-only
        // registration for event 2 goes to premoderation.
        assertEquals(RegistrationStatus.REGISTERED, registration.getStatus());
        assertEquals(RegistrationStatus.PREMODERATION, api.getRegistrationApi().register(
                new RegistrationRequest("Oleg", "Popov", "+15550199", null, Collections.emptyMap(), 2)).blockingGet().getStatus());
        assertEquals(PinStatus.Status.PREMODERATION, api.getUserApi().getPinStatus(1, "103").blockingGet().getStatus());
        // Attendee 103 awaits approval and attendee 201 was removed. Neither gets a PIN, so signIn
        // can't be used for them.
        assertEquals(PinStatus.Status.REMOVED, api.getUserApi().getPinStatus(1, "201").blockingGet().getStatus());

        final String token = signIn(1, registration.getAttendeeId());
        // getProfile takes its token as an argument. updateProfile below takes it from the token
        // source, which is why the source is set in between.
        api.getProfileApi().getProfile(token).blockingGet();
        api.setTokenSource(Observable.just(token));
        final JsonObject changes = new JsonObject();
        changes.addProperty("company", "Tailspin");
        api.getProfileApi().updateProfile(changes).blockingGet();
        // The quick-start info reflects both the registered first name and the company changed
        // just before.
        final QuickstartInfo info = api.getUserApi().getQuickstartInfo(2, 1, token).blockingGet();
        assertEquals("Olga", info.getFirstName());
        assertEquals("Tailspin", info.getCompany());

        // Maria Orlova (103) awaits approval: the phone lists registered attendees alone.
        final List<Long> found = Arrays.asList(102L, Long.valueOf(registration.getAttendeeId()));
        // The query matches the surname inside the name, so "orlov" finds "Orlova". The results
        // are attendee ids in the order the server returns them.
        assertEquals(found, api.getUserSearch().searchUsers(1, "orlov").blockingGet());
        // The upper-case query with a page size of 1 gives the same ids, so the search ignores
        // case and reads every page.
        assertEquals(found, createApi(1).getUserSearch().searchUsers(1, "ORLOV").blockingGet());
    }

    @Test
    public void errorsReachTheCallerAsTheirExceptions() throws Exception {
        assertTrue(ApiException.isUnauthorized(error(api.getProfileApi().getProfile("unknown"))));
        assertTrue(ApiException.isUnauthorized(error(api.getAuthApi().signIn(1, "no pin", "device"))));
        // This test never sets a token source, so sending questions is rejected as unauthorized.
        assertTrue(ApiException.isUnauthorized(error(api.getQuestionsApi().sendQuestions(
                new QuestionsRequest(Collections.emptyList(), Collections.emptyList())))));
        // Event 99 is not in the data, so loading its schedule reports not found.
        assertTrue(ApiException.isNotFound(error(api.getBundleDownloader().loadSchedule("99"))));

        server.stop();
        // With the server stopped, a failed connection surfaces as NetworkException and not as an
        // API error.
        assertTrue(error(api.getEvents()) instanceof NetworkException);
        // The request fails before anything would be written, so the target path is never used.
        assertTrue(api.getBundleDownloader().download("/api/v1/events/1/bundle.zip", "unused").test().await().errors().get(0)
                instanceof NetworkException);
    }
}
