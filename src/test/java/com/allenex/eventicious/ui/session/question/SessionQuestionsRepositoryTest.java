package com.allenex.eventicious.ui.session.question;

import static com.allenex.eventicious.services.components.ServicesFixture.await;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.allenex.eventicious.TestApp;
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
    public void aQuestionAskedOnAnEventWhoseQuestionsArePremoderatedWaitsHereAndOnTheServer() throws Exception {
        final ServicesFixture fixture = new ServicesFixture();
        Robolectric.buildActivity(Activity.class).setup();
        fixture.api.getUserApi().getPinStatus(2L, "201").blockingGet();
        fixture.auth.operations().login2(2L, fixture.server.sentPin("201")).blockingGet();
        fixture.services.eventManager().switchEvent(2L).blockingAwait();

        final Question asked = new SessionQuestionsRepository(fixture.context, 2L, 21L).sendQuestion("Is lunch included?").blockingGet();

        assertFalse(asked.isApproved());
        await(() -> fixture.database.getQuestions().findQuestion(asked.getId()).blockingGet().getServerId() != null);
        assertFalse(fixture.api.getQuestionsApi().getQuestions(2L).blockingGet().get(0).isApproved());
    }
}
