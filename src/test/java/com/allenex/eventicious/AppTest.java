/*
 * Checks the graph that TestApp's start builds and how the app answers a configuration change.
 * Each getter of App.AppComponent must return a non-null service and the same instance when called
 * twice. After a locale is saved, a change to a French configuration must leave the app's
 * resources and the JVM default locale on the saved locale, while the configuration object passed
 * in stays French. The JVM default locale is restored after the test because the test changes it.
 */
package com.allenex.eventicious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.res.Configuration;

import com.allenex.eventicious.services.locale.AppLocale;

import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AppTest {

    /**
     * Read when the test instance is built, before the test changes the default, so that
     * restoreLocale can put back the locale the JVM started with.
     */
    private final Locale systemLocale = Locale.getDefault();
    private final App app = App.get(RuntimeEnvironment.getApplication());

    @After
    public void restoreLocale() {
        Locale.setDefault(systemLocale);
    }

    @Test
    public void startBuildsEveryServiceOnceAndAConfigurationChangeTakesTheAppLocale() throws Exception {
        for (final Method getter : App.AppComponent.class.getMethods()) {
            final Object service = getter.invoke(app.getComponent());
            assertNotNull(getter.getName(), service);
            // A second call must give the very same object, which shows that each service is built
            // once and then reused.
            assertSame(getter.getName(), service, getter.invoke(app.getComponent()));
        }

        app.getComponent().getConfigComponent().saveLocale(new AppLocale("en-GB"));
        final Configuration french = new Configuration(app.getResources().getConfiguration());
        french.setLocale(Locale.FRANCE);
        app.onConfigurationChanged(french);

        assertEquals(new Locale("en", "GB"), app.getResources().getConfiguration().getLocales().get(0));
        assertEquals(new Locale("en", "GB"), Locale.getDefault());
        // The argument keeps its French locale, so the saved locale is not written into the
        // caller's configuration.
        assertEquals(Locale.FRANCE, french.getLocales().get(0));
    }
}
