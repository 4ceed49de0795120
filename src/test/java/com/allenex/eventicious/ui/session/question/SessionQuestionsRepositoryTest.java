/*
 * Checks that a question sent to session 11 of event 1, where questions are premoderated, stays
 * unapproved. It is checked both as the repository returns it and after the server's list is saved
 * over the local rows. Sign-in and switching to event 1 come first.
 */
package com.allenex.eventicious.ui.session.question;

import static com.allenex.eventicious.services.components.ServicesFixture.await;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.services.components.ServicesFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SessionQuestionsRepositoryTest {

    @Test
    public void aQuestionAskedWhereQuestionsArePremoderatedStillWaitsOnceTheServerHasIt() throws Exception {
        final ServicesFixture fixture = new ServicesFixture();
        Robolectric.buildActivity(Activity.class).setup();
        fixture.api.getUserApi().getPinStatus(1L, "101").blockingGet();
        fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        fixture.services.eventManager().switchEvent(1L).blockingAwait();

        // Blocks until the repository returns the stored question.
        final Question asked = new SessionQuestionsRepository(fixture.context, 1L, 11L).sendQuestion("Is lunch included?").blockingGet();

        assertFalse(asked.isApproved());
        // Sent, then stored again with the server's moderation state, as a download does.
        final EventDatabase2.QuestionDao questions = fixture.database.getQuestions();
        // Waits until the local row has a server id, so the download below comes after the server
        // has the question.
        await(() -> questions.findQuestion(asked.getId()).blockingGet().getServerId() != null);
        // Stores every question the server lists for event 1, as a download does.
        for (final Question question : fixture.api.getQuestionsApi().getQuestions(1L).blockingGet()) {
            questions.saveServerQuestion(question).blockingAwait();
        }
        // Read again by its local id, after the server's copy was saved.
        assertFalse(questions.findQuestion(asked.getId()).blockingGet().isApproved());
    }
}
