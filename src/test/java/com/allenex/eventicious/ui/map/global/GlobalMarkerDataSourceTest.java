/*
 * Checks the global map's markers for event 1. The fixture's event manager switches to that event
 * and the switch is awaited. A data source built from the fixture's event manager, photo
 * repository and app state then gives its first marker list, which must hold one marker with the
 * expected title and ARGB colour.
 */
package com.allenex.eventicious.ui.map.global;

import static org.junit.Assert.assertEquals;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.services.components.ServicesFixture;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GlobalMarkerDataSourceTest {

    @Test
    public void theEventsMapHasItsMarkerInTheMapsColour() {
        final ServicesFixture fixture = new ServicesFixture();
        fixture.services.eventManager().switchEvent(1L).blockingAwait();

        final List<MapContract.MarkerDataSource.ClusterMarkerItem> markers = new GlobalMarkerDataSource(
                fixture.services.eventManager(), fixture.database.getPhotoRepository(), fixture.component.getAppState())
                .observeMarkers().blockingFirst();

        assertEquals(1, markers.size());
        assertEquals("Expo centre", markers.get(0).getTitle());
        assertEquals(0xff6f58fb, markers.get(0).getColor());
    }
}
