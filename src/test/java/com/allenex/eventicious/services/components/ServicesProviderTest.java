/*
 * Runs the event services from TestApp's graph against the stub server: switching events and the
 * components each one shows, opening events offline, favorite sync, questions and likes synced
 * both ways along with surveys, and a question refused for want of a sign-in. Sync runs in the
 * background, so tests drive it by calling the questions updater again and again, or by moving an
 * activity out of and back into the foreground. They then poll with await until server and
 * database agree.
 */
package com.allenex.eventicious.services.components;

import static com.allenex.eventicious.services.components.ServicesFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.api.client.AccountModels;
import com.allenex.eventicious.api.client.AccountModelsTest;
import com.allenex.eventicious.api.events.content.operations.favorites.FavoriteRequestCreate;
import com.allenex.eventicious.api.events.content.operations.favorites.FavoritesRequest;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionRequestCreate;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionsRequest;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.LikeEntity;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.db.entities.QuestionEntity;
import com.allenex.eventicious.services.app.badge.Badge;
import com.allenex.eventicious.ui.attendees.AttendeesKey;
import com.allenex.eventicious.ui.attendees.SpeakersKey;
import com.allenex.eventicious.ui.map.MapKey;
import com.allenex.eventicious.ui.schedule.ScheduleKey;
import com.allenex.eventicious.ui.web.WebKey;
import com.allenex.eventicious.ui.web.WebLinksHandlingPolicy;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ServicesProviderTest {

    /**
     * A new fixture for each test, read from the application Robolectric creates for it.
     */
    private ServicesFixture fixture;
    private EventServices.EventManager events;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture();
        events = fixture.services.eventManager();
    }

    @Test
    public void switchedEventGivesTheComponentsOfTheUsersGroupsWithBadges() throws Exception {
        events.switchEvent(1L).blockingAwait();

        final EventServices.EventData event = events.observeCurrentEvent().blockingGet();
        assertEquals(1L, event.getId());
        // The staff page is for group 7 only, which the signed-out user is not in.
        final List<EventComponent> components = event.observeComponents().blockingFirst();
        final List<String> names = new ArrayList<>();
        for (final EventComponent component : components) {
            names.add(component.getName());
            // Every component starts with a badge of 0.
            assertEquals(Badge.of(0), component.observeState().blockingFirst());
        }
        // The draft page has no bundle yet, so no screen either.
        assertEquals(Arrays.asList("Schedule", "Map", "My badge", "Tickets", "Attendees", "Speakers", "Chat", "Quiz"), names);
        // Screens are compared by value, keyed by each page's name.
        assertEquals(new ScheduleKey("schedule"), components.get(0).getScreen());
        assertEquals(new MapKey("map"), components.get(1).getScreen());
        assertEquals(new AttendeesKey("attendees"), components.get(4).getScreen());
        assertEquals(new SpeakersKey("speakers"), components.get(5).getScreen());
        // The tickets page as the server names it, at its full URL there.
        assertEquals(new WebKey("http://127.0.0.1:" + fixture.server.getPort() + "/files/tickets.html", true, WebLinksHandlingPolicy.openLinksInApp()),
                components.get(3).getScreen());
        // FirstGroupFinder turns the current event into a profile route, which is enabled here
        // even with no one signed in.
        final ProfileRoute profile = ComponentRxOperators.FirstGroupFinder.create().apply(Observable.just(event)).blockingGet();
        assertTrue(profile.isEnabled());

        ((EventManagerImpl) events).clearCurrentEvent().blockingAwait();
        assertTrue(events.observeCurrentEvent().isEmpty().blockingGet());
    }

    @Test
    public void anEventNeverStoredFailsToOpenOfflineWhileAStoredOneOpens() {
        events.switchEvent(1L).blockingAwait();
        // The stub server is stopped only after event 1 has been stored.
        fixture.server.stop();

        // Event 2 was never stored, so switching to it fails, and blockingGet returns that error.
        assertNotNull(events.switchEvent(2L).blockingGet());
        // Event 1 still opens from the database with the server gone.
        events.switchEvent(1L).blockingAwait();

        assertEquals(1L, events.observeCurrentEvent().blockingGet().getId());
    }

    @Test
    public void favoritesGoToTheServerAndComeBack() throws Exception {
        // Kept so stop and start can trigger the foreground sync later.
        final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        final EventDatabase2.FavoritesRepo favorites = fixture.database.favoritesRepo();
        final EventServices.FavoritesActions actions = fixture.services.favoritesActions();
        // A session favorite set locally before any sync has run.
        actions.setSessionFavorite(1L, 11L, true).blockingAwait();
        // One the server has for this device, as after a reinstall.
        fixture.api.favoritesApi().sync(new FavoritesRequest(Collections.singletonList(
                new FavoriteRequestCreate(102L, 1L, FavoriteRequestCreate.Type.ATTENDEE, "device-1")),
                                                             Collections.emptyList())).blockingGet();

        // Switching to event 1 makes the sync upload the session favorite and download the
        // server's attendee favorite.
        events.switchEvent(1L).blockingAwait();

        // Two favorites on the server, the session and attendee 102, and the attendee one now
        // stored locally too.
        await(() -> fixture.api.favoritesApi().getFavorites(1L, "device-1").blockingGet().size() == 2
                && favorites.isFavorite(1L, 102L, Favorite.EntityType.ATTENDEE, "device-1").blockingFirst());

        // Unset only locally; nothing is synced until the foreground return below.
        actions.setSessionFavorite(1L, 11L, false).blockingAwait();
        // Back to the foreground, the sync runs at once.
        activity.stop();
        activity.start();

        // Only the attendee favorite is left on the server.
        await(() -> fixture.api.favoritesApi().getFavorites(1L, "device-1").blockingGet().size() == 1);
    }

    @Test
    public void questionsAndLikesGoUpChangesComeDownUnderTheirSessionsAndSurveysUpdate() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        final EventDatabase2.QuestionDao questions = fixture.database.getQuestions();
        fixture.auth.operations().login(1L, pin("101")).blockingGet();
        events.switchEvent(1L).blockingAwait();

        final QuestionEntity asked = new QuestionEntity();
        asked.setEventId(1L);
        asked.setSessionId(11L);
        asked.setText("How are tracks chosen?");
        asked.setCreatedAt(new Date());
        asked.setOwn(true);
        final long askedId = questions.insertQuestion(asked).blockingGet().getId();
        // update is called on every poll, so a run that starts before the row is in place is
        // followed by another.
        await(() -> {
            fixture.services.questionsUpdater().update(1L);
            return questions.findQuestion(askedId).blockingGet().getServerId() != null;
        });

        // A like on the attendee's own question, from device-1.
        final LikeEntity like = new LikeEntity();
        like.setEventId(1L);
        like.setSessionId(11L);
        like.setQuestionId(askedId);
        like.setQuestionText(asked.getText());
        like.setUserId("device-1");
        final long likeId = questions.insertLike(like).blockingGet().getId();
        // Another attendee asks from another device.
        final AccountModels other = AccountModelsTest.createApi(500);
        other.setTokenSource(Observable.just(fixture.pinToken(1L, "102")));
        other.getQuestionsApi().sendQuestions(new QuestionsRequest(Collections.singletonList(
                new QuestionRequestCreate("Where is room B?", 12L, new Date(), "device-2", 1L)), Collections.emptyList())).blockingGet();

        // Polls until the like is on the server, no like is left to send, and the other attendee's
        // question is stored under session 12.
        await(() -> {
            fixture.services.questionsUpdater().update(1L);
            return fixture.api.getQuestionsApi().getLikes(1L).blockingGet().size() == 1
                    && questions.getLikesToSend(1L).blockingGet().isEmpty()
                    && texts(questions.observeQuestions(1L, 12L).blockingFirst()).contains("Where is room B?");
        });
        // Once surveys have synced, their last sync date is after the epoch.
        await(() -> fixture.database.getSurveys().getLastSyncDate(1L).blockingGet().getTime() > 0);
        // Session 11 holds the question asked here plus the other text, which comes from the
        // server's data.
        assertEquals(new HashSet<>(Arrays.asList("How are tracks chosen?", "Will there be a recording?")),
                new HashSet<>(texts(questions.observeQuestions(1L, 11L).blockingFirst())));

        // Taken back, the like leaves the server, and the local row with it.
        questions.deleteLike(likeId).blockingAwait();
        // The local like count drops to 0 at once, before any sync.
        assertEquals(0, (int) questions.getLikesCount(1L, 11L, askedId, asked.getText()).blockingGet());
        await(() -> {
            fixture.services.questionsUpdater().update(1L);
            return fixture.api.getQuestionsApi().getLikes(1L).blockingGet().isEmpty()
                    && questions.getLikesToDelete(1L).blockingGet().isEmpty();
        });
    }

    /**
     * No login here, so the upload has no token.
     */
    @Test
    public void aQuestionRefusedForWantOfSignInIsNotSentAgain() throws Exception {
        final EventDatabase2.QuestionDao questions = fixture.database.getQuestions();
        events.switchEvent(1L).blockingAwait();
        final QuestionEntity asked = new QuestionEntity();
        asked.setEventId(1L);
        asked.setSessionId(11L);
        asked.setText("Anyone?");
        asked.setCreatedAt(new Date());
        asked.setOwn(true);
        final long askedId = questions.insertQuestion(asked).blockingGet().getId();

        // Updates until the server's refusal marks the row failed.
        await(() -> {
            fixture.services.questionsUpdater().update(1L);
            return questions.findQuestion(askedId).blockingGet().isFailed();
        });
        // The failed question is no longer queued to create and never reached the server.
        assertTrue(questions.getQuestionsToCreate(1L).blockingGet().isEmpty());
        assertFalse(texts(fixture.api.getQuestionsApi().getQuestions(1L).blockingGet()).contains("Anyone?"));
    }

    /**
     * The PIN status is asked for before sentPin reads the PIN the server sent.
     */
    private String pin(String attendeeId) {
        fixture.api.getUserApi().getPinStatus(1L, attendeeId).blockingGet();
        return fixture.server.sentPin(attendeeId);
    }

    /**
     * Keeps the order of the given list; callers that ignore order wrap it in a set.
     */
    private static List<String> texts(List<Question> questions) {
        final List<String> texts = new ArrayList<>();
        for (final Question question : questions) {
            texts.add(question.getText());
        }
        return texts;
    }
}
