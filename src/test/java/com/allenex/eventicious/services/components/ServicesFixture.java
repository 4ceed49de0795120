package com.allenex.eventicious.services.components;

import com.allenex.eventicious.App;
import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.api.client.AccountModels;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.services.auth.AuthComponent;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The event services of the graph that App.onCreate built for this test (see TestApp).
 */
public final class ServicesFixture {

    public final TestApp context = (TestApp) RuntimeEnvironment.getApplication();
    public final App.AppComponent component = context.getComponent();
    public final StubServer server = context.server;
    public final AccountModels api = (AccountModels) component.getApiComponent();
    public final EventDatabase database = (EventDatabase) component.getDatabase();
    public final AuthComponent auth = (AuthComponent) component.getAuthComponent();
    public final ServicesProviderImpl services = (ServicesProviderImpl) component.getServicesComponent();

    /**
     * The token of the attendee after a PIN sign-in to the event, taken straight from the server.
     */
    public String pinToken(long eventId, String attendeeId) {
        api.getUserApi().getPinStatus(eventId, attendeeId).blockingGet();
        return api.getAuthApi().signIn(eventId, server.sentPin(attendeeId), "device-1").blockingGet().getToken();
    }

    /**
     * Waits up to ten seconds for work on background threads to make the condition true.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in time");
            }
            Thread.sleep(100);
        }
    }
}
