/*
 * Renders EventsView in a plain Activity with stub presenters and feeds it the items
 * EventsPresenter.toItems builds for four events. The test checks each row's top decoration height
 * for sticky status headers and row gaps. It also checks the row order and that tapping a row
 * passes its event to the events presenter's openEvent.
 */
package com.allenex.eventicious.ui.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h1200dp-mdpi") // the part on its own, without the graph App builds
public class EventsViewTest {

    @Test
    public void eventsShowUnderStickyStatusHeadersAndOpenOnTap() {
        // Collects the key of each event the view asks to open.
        final List<String> opened = new ArrayList<>();
        final Activity activity = Robolectric.setupActivity(Activity.class);
        final EventsView view = new EventsView(activity);
        // Only openEvent records anything; every other presenter call is a no-op.
        view.setPresenter(new EventsContract.EventsPresenter() {
            @Override public void attachView(EventsContract.EventsContractView view) {}
            @Override public void detachView() {}
            @Override public void reload() {}
            @Override public void openSearch() {}
            @Override public void closeSearch() {}
            @Override public void openEvent(EventInfo event) {
                opened.add(event.getKey());
            }
        }, new SearchContract.SearchPresenter() {
            @Override public void attachView(SearchContract.SearchContractView view) {}
            @Override public void detachView() {}
            @Override public void openEvent(EventInfo event) {}
        });
        activity.setContentView(view);
        // No diff result is passed, so the items are shown as they are.
        view.showEvents(EventsPresenter.toItems(Arrays.asList(
                EventsPresenterTest.event("a", EventInfo.Status.ENDED),
                EventsPresenterTest.event("b", EventInfo.Status.NOT_STARTED),
                EventsPresenterTest.event("c", EventInfo.Status.IN_PROGRESS),
                EventsPresenterTest.event("d", EventInfo.Status.NOT_STARTED))), null);
        // Idling lets the list lay out its rows and decorations before they are measured.
        shadowOf(Looper.getMainLooper()).idle();

        final RecyclerView list = view.findViewById(R.id.events_view);
        // At mdpi one dp is one pixel, so this is the header height in pixels.
        final int header = 32;
        final int gap = 3; // half of space_6 on each side of a row
        // Worked out: c has only a header (32), b a gap and a header (3 + 32 = 35), d only a gap
        // (3), and a 35 again.
        final List<Integer> tops = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            tops.add(list.getLayoutManager().getTopDecorationHeight(list.getChildAt(i)));
        }
        // c starts "On now", b starts "Coming up" and d follows it, a starts "Past events"
        assertEquals(Arrays.asList(header, gap + header, gap, gap + header), tops);
        // Row 1 is b, the first event under "Coming up".
        assertEquals("Event b", ((TextView) list.getChildAt(1).findViewById(R.id.event_title)).getText().toString());

        // Row 3 is a, under "Past events", so its key is the one passed to openEvent.
        list.getChildAt(3).performClick();
        assertEquals(Arrays.asList("a"), opened);
    }
}
