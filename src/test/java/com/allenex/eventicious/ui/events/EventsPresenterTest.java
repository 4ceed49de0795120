/*
 * Drives EventsPresenter against a stub model and a RecordingView. The model returns a fixed
 * colour, emits the stored list once, and returns the given load Completable. The view logs each
 * call by name and keeps the last items shown. The tests check the order of the grouped events,
 * the exact sequence of view calls, and which call ends a load for each mix of stored events and
 * load result. A plain Application keeps the app's component graph out of the test.
 */
package com.allenex.eventicious.ui.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.EventInfoEntity;
import com.allenex.eventicious.ui.events.adapter.item.EventItem;
import com.allenex.openplant1.mercurydevelios.R;
import com.minyushov.android.adapter2recyclerx.DiffUtil;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part on its own, without the graph App builds
public class EventsPresenterTest {

    static EventInfo event(String key, EventInfo.Status status) {
        // Builds only key, title ("Event " plus the key) and status; EventsViewTest reuses it.
        final EventInfoEntity event = new EventInfoEntity();
        event.setKey(key);
        event.setTitle("Event " + key);
        event.setStatus(status);
        return event;
    }

    @Test
    public void storedEventsShowGroupedOnNowThenComingThenPast() {
        // Expected order: in progress first (c), then not started in stored order (b, d), then
        // ended (a).
        final RecordingView view = show(Arrays.asList(
                event("a", EventInfo.Status.ENDED),
                event("b", EventInfo.Status.NOT_STARTED),
                event("c", EventInfo.Status.IN_PROGRESS),
                event("d", EventInfo.Status.NOT_STARTED)), Completable.complete());

        final List<String> keys = new ArrayList<>();
        for (RecyclerItem item : view.items) {
            keys.add(((EventItem) item).event.getKey());
        }
        assertEquals(Arrays.asList("c", "b", "d", "a"), keys);
        // Stored events are shown before the load ends, so showEvents precedes the final
        // hideProgress.
        assertEquals(Arrays.asList("color", "hideError", "hideEmpty", "showProgress", "hideEmpty", "hideError",
                "showEvents", "hideProgress"), view.calls);
    }

    @Test
    public void failedLoadShowsTheErrorOnlyWhenNothingIsStored() {
        final Completable failure = Completable.error(new RuntimeException("offline"));

        // Nothing stored and a failed load: the last call is showError with the string's resource
        // id appended.
        assertEquals("showError " + R.string.events_error,
                last(show(Collections.emptyList(), failure).calls));
        // With one stored event the same failure ends on hideProgress, with no error shown.
        assertEquals("hideProgress",
                last(show(Collections.singletonList(event("a", EventInfo.Status.ENDED)), failure).calls));
        // Nothing stored and a successful load ends on showEmpty.
        assertEquals("showEmpty", last(show(Collections.emptyList(), Completable.complete()).calls));
    }

    private static RecordingView show(List<EventInfo> stored, Completable load) {
        // The second constructor argument is a no-op handler for opening an event.
        final EventsPresenter presenter = new EventsPresenter(new EventsContract.Model() {
            @Override
            public int getColor() {
                return 0xFFFFFFFF;
            }

            @Override
            public Observable<List<EventInfo>> observeEvents() {
                return Observable.just(stored);
            }

            @Override
            public Completable loadEvents() {
                return load;
            }
        }, event -> {
        });
        final RecordingView view = new RecordingView();
        presenter.attachView(view);
        // Runs anything the presenter posted to the main looper, so calls is complete when
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static String last(List<String> calls) {
        // Throws on an empty list; every test here expects at least one call.
        return calls.get(calls.size() - 1);
    }

    /**
     * The search methods complete at once and are not logged; only the other view calls are
     * recorded.
     */
    private static final class RecordingView implements EventsContract.EventsContractView {
        final List<String> calls = new ArrayList<>();
        List<RecyclerItem> items;

        @Override
        public void setColor(int color) {
            calls.add("color");
        }

        @Override
        public void showProgress() {
            calls.add("showProgress");
        }

        @Override
        public void hideProgress() {
            calls.add("hideProgress");
        }

        @Override
        public void showEvents(List<RecyclerItem> items, DiffUtil.DiffResult preUpdateAction) {
            calls.add("showEvents");
            // The diff result is ignored; only the items are kept for the order check.
            this.items = items;
        }

        @Override
        public void hideEvents() {
            calls.add("hideEvents");
        }

        @Override
        public void showEmptyView() {
            calls.add("showEmpty");
        }

        @Override
        public void hideEmptyView() {
            calls.add("hideEmpty");
        }

        @Override
        public void showError(int message) {
            calls.add("showError " + message);
        }

        @Override
        public void hideError() {
            calls.add("hideError");
        }

        @Override
        public Completable showSearchView() {
            return Completable.complete();
        }

        @Override
        public Completable hideSearchView() {
            return Completable.complete();
        }
    }
}
