/*
 * Drives the main activity from the events list to the event's map screens and checks four things:
 * the floor plan, a session's location map, the pin panel that a tap on the global map's marker
 * opens, and the floor selector above a failed plan. Each map test calls setup on the shared
 * controller, taps labels in order and waits with idleUntilOrFail on conditions read from the live
 * view tree. Touches go through the window's decor view, so the views' own hit-testing decides
 * which view gets them. Image views and the sliding panel change as they draw, so shown and panel
 * draw into a scratch bitmap before reading state.
 */
package com.allenex.eventicious.ui.map;

import static com.allenex.eventicious.ui.Screens.idleUntilOrFail;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.eventicious.ui.pager.PagerTabView;
import com.allenex.openplant1.mercurydevelios.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;


import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The event's floor plans and a session's location map, opened from the events list as a person
 * would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h1200dp-mdpi")
public class MapsTest {

    /**
     * Built but not yet created; each test calls setup, which takes the activity to resumed so its
     * window and decor view exist for find, tap and touch.
     */
    private final ActivityController<MainActivity> activity =
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

    @Test
    public void theFloorsTabShowsTheFloorPlan() {
        activity.setup();
        // tap waits for each label to show before clicking it, so the screens have to appear in
        // this order.
        tap("Spring Expo", "Open", "Skip", "Map", "Floors");

        // shown stays false until the view is laid out and has decoded its image, so this waits
        // out the load.
        idleUntilOrFail(() -> shown(R.id.indoor_map_image));
    }

    @Test
    public void aSessionsPlaceOpensTheMapOfItsLocation() {
        activity.setup();
        tap("Spring Expo", "Open", "Skip", "Schedule", "Opening keynote");
        // performClick before the header has its click listener would return false and open
        // nothing, so the wait checks for the listener too.
        idleUntilOrFail(() -> find(R.id.session_header_place) != null && find(R.id.session_header_place).hasOnClickListeners());
        find(R.id.session_header_place).performClick();

        idleUntilOrFail(() -> shown(R.id.location_map_image));
    }

    @Test
    public void aTapOnTheEventsMarkerShowsItsPinAndATapBesideItHidesIt() {
        activity.setup();
        tap("Spring Expo", "Open", "Skip", "Map");
        // The marker is polled along with the map so the point read next exists; touch uses that
        // point as an offset inside the map view.
        idleUntilOrFail(() -> find(R.id.global_map) != null && find(R.id.global_map).isShown()
                && this.<MapView>find(R.id.global_map).findMarker("Expo centre") != null);
        final MapView map = find(R.id.global_map);
        final Point marker = map.findMarker("Expo centre");

        touch(map, marker.x, marker.y);
        // panel draws a frame on each poll, since the panel moves only as the screen draws.
        idleUntilOrFail(() -> panel() == PanelState.ANCHORED);
        assertEquals("Expo centre", ((TextView) find(R.id.pin_info_title)).getText().toString());
        assertEquals("Halls 1-3, entrance from the north gate", ((TextView) find(R.id.pin_info_text)).getText().toString());

        // Halving x keeps the height and moves left of the marker, e.g. a marker at x 240 gives a
        // tap at x 120, beside it.
        touch(map, marker.x / 2, marker.y);
        idleUntilOrFail(() -> panel() == PanelState.COLLAPSED);
    }

    /**
     * The served data gets a second indoor plan before the activity is set up, so the floor popup
     * has an item at index 1 for it.
     */
    @Test
    public void aFloorWhosePlanFailsToLoadLeavesTheFloorSelectorAboveTheError() throws IOException {
        ((TestApp) RuntimeEnvironment.getApplication()).serveChanged(data -> data.getAsJsonObject("maps").getAsJsonObject("expo-hall")
                .getAsJsonArray("indoor").add(new JsonParser().parse("{\"id\": 2, \"title\": \"First floor\", \"imageUrl\": \"/files/first-floor.png\"}")));
        activity.setup();
        tap("Spring Expo", "Open", "Skip", "Map", "Floors", "Choose map");
        idleUntilOrFail(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        final PopupMenu floors = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's own listener is called with item 1, which picks the added floor without
        // touching the popup's window.
        shadowOf(floors).getOnMenuItemClickListener().onMenuItemClick(floors.getMenu().getItem(1));
        idleUntilOrFail(() -> find(R.id.indoor_error_container).isShown());

        // A finger on the selector reaches it, not the error's retry beneath it.
        final View select = find(R.id.indoor_select_map_button);
        touch(select, select.getWidth() / 2, select.getHeight() / 2);
        // A popup other than the one picked from shows that the selector, not the retry beneath
        // it, took the touch.
        idleUntilOrFail(() -> ShadowPopupMenu.getLatestPopupMenu() != floors);
    }

    /**
     * A finger's tap at the point of the view, through the window as on a phone.
     */
    private void touch(View view, int x, int y) {
        // getLocationInWindow gives the view's origin in the decor view's coordinates, so x and y
        // are offsets inside the view.
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        // Down then up at one point, with zero times, reads as a tap to the views under it.
        for (final int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.get().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
        }
    }

    /**
     * The pin panel's state after a frame is drawn: the panel slides as the screen draws.
     */
    private PanelState panel() {
        final View root = activity.get().getWindow().getDecorView();
        // The root has to be laid out first, or a zero width or height makes createBitmap throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((SlidingUpPanelLayout) find(R.id.global_map_slide_up)).getPanelState();
    }

    /**
     * Taps each shown text in turn, once it shows: the view around it that takes the click.
     */
    private void tap(String... texts) {
        for (final String text : texts) {
            idleUntilOrFail(() -> find(activity.get().getWindow().getDecorView(), text) != null);
            View view = find(activity.get().getWindow().getDecorView(), text);
            // Climbs to the nearest ancestor whose performClick returns true, one with a click
            // listener, since a label found by its text may have none of its own.
            while (!view.performClick()) {
                view = (View) view.getParent();
            }
        }
    }

    /**
     * Whether the image view with the id has its image, once drawn: it loads its image as it
     * draws.
     */
    private boolean shown(int id) {
        final SubsamplingScaleImageView view = find(id);
        // A zero width means no layout yet, and createBitmap would reject the size.
        if (view == null || view.getWidth() == 0) {
            return false;
        }
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view.isImageLoaded();
    }

    private <V extends View> V find(int id) {
        return activity.get().getWindow().getDecorView().findViewById(id);
    }

    /**
     * The last shown text view with the text under the view, or null.
     */
    private static View find(View view, String text) {
        // Children are searched after the view and each match replaces the one before, so the
        // deepest and latest in drawing order wins.
        View found = view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View child = find(((ViewGroup) view).getChildAt(i), text);
            found = child != null ? child : found;
        }
        return found;
    }

    /**
     * A badge hidden as it starts to grow (its tab selected then) shows again with the next value.
     */
    @Test
    public void aTabsBadgeHiddenAsItAppearsShowsItsNextValue() {
        final PagerTabView tab = new PagerTabView(RuntimeEnvironment.getApplication());
        final Runnable layout = () -> {
            // Exactly 200 by 100, so the tab lays out the same way both times.
            tab.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            tab.layout(0, 0, 200, 100);
        };
        tab.setBadgeValue("1");
        tab.showBadge();
        layout.run();
        // Hidden right after its first layout, while it is still growing, then shown again with a
        // new value.
        tab.hideBadge();
        tab.setBadgeValue("2");
        tab.showBadge();
        layout.run();
        // Advancing the main looper's clock two seconds lets posted animation steps run to their
        // end before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        final View badge = tab.findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(1f, badge.getAlpha(), 0f);
    }
}
