/*
 * Exercises QuestionsUploader on its own against a StubServer fed from a JSON file, with its own
 * EventDatabase and an API client that reaches the stub through a system property. Tests insert
 * the attendee's own questions into the question DAO, run upload for event 1 one or more times,
 * and compare the local rows with what the server's questions endpoint lists. signIn gives the
 * uploads a token, and the last test leaves it unset to see the refusal.
 */
package com.allenex.eventicious.services.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.allenex.eventicious.api.client.AccountModels;
import com.allenex.eventicious.api.client.AccountModelsTest;
import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.config.ServerConfig;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.db.entities.QuestionEntity;

import io.reactivex.Observable;

import java.io.File;
import java.util.Date;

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
public class QuestionsUploaderTest {

    private StubServer server;
    private AccountModels api;
    private EventDatabase database;
    private EventDatabase2.QuestionDao questions;
    private QuestionsUploader uploader;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub take a free port, which getPort then reports.
        server = new StubServer(new File("stubs/server/data.json"), 0);
        System.setProperty(ServerConfig.HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        api = AccountModelsTest.createApi(500);
        database = new EventDatabase(RuntimeEnvironment.getApplication());
        questions = database.getQuestions();
        // "device-1" is the same device id that signIn uses.
        uploader = new QuestionsUploader(database, questions, api.getQuestionsApi(), "device-1");
    }

    @After
    public void tearDown() {
        database.close();
        server.stop();
        // Cleared so the host does not carry over into later tests in the same JVM.
        System.clearProperty(ServerConfig.HOST_PROPERTY);
    }

    @Test
    public void askedQuestionGoesUpOnceAndGetsItsServerId() {
        signIn();
        final long id = ask("How are tracks chosen?");

        uploader.upload(1L).blockingAwait();
        // A second upload must not create the question again; the server's count stays at 1.
        uploader.upload(1L).blockingAwait();

        assertNotNull(questions.findQuestion(id).blockingGet().getServerId());
        assertEquals(1, count(api.getQuestionsApi().getQuestions(1L).blockingGet(), "How are tracks chosen?"));
    }

    @Test
    public void deletedQuestionGoesFromTheServerAndAListFetchedBeforeDoesNotBringItBack() {
        signIn();
        final long id = ask("Is there a recording?");
        uploader.upload(1L).blockingAwait();
        // Fetched while the question is still on the server, so it can be saved back later as a
        // stale list.
        final java.util.List<Question> fetched = api.getQuestionsApi().getQuestions(1L).blockingGet();

        // The local delete leaves the question to be deleted, and the next upload removes it from
        // the server.
        questions.deleteQuestion(id).blockingAwait();
        uploader.upload(1L).blockingAwait();
        // Saving the stale list back must not bring the deleted question back into session 11's
        // local list.
        for (final Question question : fetched) {
            questions.saveServerQuestion(question).blockingAwait();
        }

        assertEquals(0, count(api.getQuestionsApi().getQuestions(1L).blockingGet(), "Is there a recording?"));
        assertEquals(0, count(questions.observeQuestions(1L, 11L).blockingFirst(), "Is there a recording?"));
        assertTrue(questions.getQuestionsToDelete(1L).blockingGet().isEmpty());
    }

    @Test
    public void questionRefusedForWantOfSignInIsMarkedFailedAndNotSentAgain() {
        // No signIn here, so the upload carries no token.
        final long id = ask("Anyone?");

        // On a Completable, blockingGet returns the error rather than throwing it, and null on
        // success.
        final Throwable error = uploader.upload(1L).blockingGet();

        assertTrue(ApiException.isUnauthorized(error));
        assertTrue(questions.findQuestion(id).blockingGet().isFailed());
        // Once marked failed, the question is no longer among those to create, so a later upload
        // will not send it again.
        assertTrue(questions.getQuestionsToCreate(1L).blockingGet().isEmpty());
        assertEquals(0, count(api.getQuestionsApi().getQuestions(1L).blockingGet(), "Anyone?"));
    }

    /**
     * Signs attendee 101 in with the PIN the server sent, so the uploads carry their token.
     */
    private void signIn() {
        // The PIN status is asked for before sentPin reads the PIN the server sent to attendee
        // 101.
        api.getUserApi().getPinStatus(1L, "101").blockingGet();
        // The token source always gives the one token from this sign-in.
        api.setTokenSource(Observable.just(
                api.getAuthApi().signIn(1L, server.sentPin("101"), "device-1").blockingGet().getToken()));
    }

    private long ask(String text) {
        final QuestionEntity asked = new QuestionEntity();
        asked.setEventId(1L);
        asked.setSessionId(11L);
        asked.setText(text);
        asked.setCreatedAt(new Date());
        asked.setOwn(true);
        // Returns the local row id, which findQuestion and deleteQuestion take.
        return questions.insertQuestion(asked).blockingGet().getId();
    }

    /**
     * Counts exact text matches: 0 when the question is absent, and more than 1 would show a
     * duplicate upload.
     */
    private static int count(java.util.List<Question> all, String text) {
        int count = 0;
        for (final Question question : all) {
            if (text.equals(question.getText())) {
                count++;
            }
        }
        return count;
    }
}
