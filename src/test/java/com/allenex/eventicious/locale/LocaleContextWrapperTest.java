/*
 * Checks that wrapping a context with a locale gives resources configured for that locale while
 * the base context keeps its own. The wrapper is closed by try-with-resources before the base
 * locale is compared again.
 */
package com.allenex.eventicious.locale;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part on its own, without the graph App builds
public class LocaleContextWrapperTest {

    @Test
    public void wrappedContextUsesTheGivenLocaleAndLeavesTheBaseAlone() {
        final Context base = RuntimeEnvironment.getApplication();
        // Taken before wrapping, so the base can be compared once the wrapper is closed.
        final Locale before = base.getResources().getConfiguration().getLocales().get(0);
        try (LocaleContextWrapper wrapper = LocaleContextWrapper.wrap(base, Locale.FRANCE)) {
            // The wrapper's resources report the given locale first in their list.
            assertEquals(Locale.FRANCE, wrapper.getResources().getConfiguration().getLocales().get(0));
        }
        assertEquals(before, base.getResources().getConfiguration().getLocales().get(0));
    }
}
