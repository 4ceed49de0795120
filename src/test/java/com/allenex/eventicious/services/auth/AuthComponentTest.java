/*
 * Runs the auth component against a real database and key-value storage with a fake sign-in API,
 * covering PIN sign-in and sign-out, the token stream, wrong PINs and skipped registration. The
 * fake accepts only PIN 1234 from device-1 and answers with token-<event id>, else fails with code
 * 401. The component is built with device-1, so the right PIN succeeds, and the database is closed
 * after each test.
 */
package com.allenex.eventicious.services.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.api.user.Quickstart;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.auth.core.AuthStore;
import com.allenex.eventicious.api.user.SocialAuthResponse;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part on its own, without the graph App builds
public class AuthComponentTest {

    private static final long EVENT = 7;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Made with each test instance and closed in close().
     */
    private final EventDatabase database = new EventDatabase(context);
    private final KeyValueStorage storage = new KeyValueStorage(context);

    /**
     * Accepts the PIN 1234 from the device "device-1" and answers as the server does.
     */
    private final BundleApi.AuthApi api = new BundleApi.AuthApi() {
        @Override
        public Single<Quickstart> signIn(long eventId, String pin, String deviceId) {
            // Any other PIN or device gets an ApiException with code 401, which comes out of login
            // as AuthException, as the wrong-PIN test shows.
            return "1234".equals(pin) && "device-1".equals(deviceId)
                    ? Single.just(new Gson().fromJson("{\"token\":\"token-" + eventId + "\"}", Quickstart.class))
                    : Single.error(new ApiException.Builder().setCode(401).build());
        }

        @Override
        public Single<SocialAuthResponse> signInSocial(long eventId, String provider, String token, String userId,
                                                       String email, String deviceId) {
            // The tests never call social or quick sign-in, so an unexpected call fails the test.
            throw new UnsupportedOperationException();
        }

        @Override
        public Single<Quickstart> quickSignIn(long eventId, String token, String deviceId) {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * The component and its AuthStore get the same storage instance.
     */
    private final AuthComponent auth =
            new AuthComponent(database.eventDao(), api, storage, "device-1", new AuthStore(storage));

    @After
    public void close() {
        database.close();
    }

    @Test
    public void signedInTokenReachesTheApiTokenSourceAndSignOutClearsIt() {
        // Bound as AppComponentImpl binds BundleApi.Client.setTokenSource: the current event's token.
        final TestObserver<String> tokenSource = Observable.just(EVENT).switchMap(auth.users()::observeToken).test();

        // login emits the event that was signed into, and the current user stored for it is the
        // token from the fake.
        assertEquals(EVENT, auth.operations().login(EVENT, "1234").blockingGet().getId());
        assertEquals("token-7", auth.users().getCurrentUser(EVENT));

        auth.operations().logout(EVENT, false).blockingAwait();

        // The stream starts empty before sign-in, gets the token, then falls back to empty after
        // logout.
        tokenSource.assertValues("", "token-7", "");
        assertFalse(auth.users().hasCurrentUser(EVENT));
    }

    @Test
    public void wrongPinFailsWithAuthExceptionAndSignsNobodyIn() {
        // test() collects the error instead of throwing, so the first one can be checked for its
        // type.
        final Throwable error = auth.operations().login(EVENT, "0000").test().errors().get(0);

        assertTrue(error instanceof AuthException);
        // A failed sign-in leaves no current user at all: null, not an empty token.
        assertNull(auth.users().getCurrentUser(EVENT));
    }

    @Test
    public void leavingRegistrationSkipsItUntilTheNextSignIn() {
        // Before any sign-in, registration is not skipped.
        assertFalse(auth.registration().isSkipped(EVENT).blockingGet());

        auth.operations().login(EVENT, "1234").blockingGet();
        // Leaving registration signs the user out and marks it skipped for this event only, as the
        // next checks show.
        auth.registration().logout(EVENT).blockingAwait();
        assertTrue(auth.registration().isSkipped(EVENT).blockingGet());
        assertFalse(auth.users().hasCurrentUser(EVENT));
        assertFalse(auth.registration().isSkipped(EVENT + 1).blockingGet());

        // A new sign-in clears the skipped mark.
        auth.operations().login(EVENT, "1234").blockingGet();
        assertFalse(auth.registration().isSkipped(EVENT).blockingGet());
    }
}
