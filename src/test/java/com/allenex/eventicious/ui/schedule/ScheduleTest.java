/*
 * Drives the main activity from the events list through the schedule's days and halls, the
 * favourites tab with its server sync, the session screen and an advertisement; setUp makes a
 * ServicesFixture before setting up the activity. Navigation uses tap pairs: each clicks the
 * clickable view around one text and waits for the next text to show, so steps run in order. texts
 * and collect gather text views by id under a view, and headers reads the headers a list draws
 * rather than holds as views, by drawing the list into a recording Canvas. idleUntil waits through
 * Screens.idleUntilOrFail and then idles half a second more.
 */
package com.allenex.eventicious.ui.schedule;

import com.allenex.eventicious.ui.Screens;

import static com.allenex.eventicious.services.components.ServicesFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.services.components.ServicesFixture;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.eventicious.ui.pager.TabPagerAdapter;
import com.allenex.eventicious.ui.photo.PhotoKey;
import com.allenex.eventicious.ui.session.SessionTab;
import com.allenex.openplant1.mercurydevelios.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import flow.Flow;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The schedule, its favourites and the session screen, opened from the events list and the event's
 * menu as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h1200dp-mdpi")
public class ScheduleTest {

    /**
     * Built but not yet created; setUp calls setup on it once the fixture exists, so its window
     * and decor view are there for find and tap.
     */
    private final ActivityController<MainActivity> activity =
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

    /**
     * Made before the activity so tests can read its server, API and database; the server's port
     * builds the advertisement's URL.
     */
    private ServicesFixture fixture;

    @Before
    public void setUp() {
        fixture = new ServicesFixture();
        activity.setup();
    }

    @Test
    public void eachHallOfEachDayShowsItsSessionsUnderTheirStartBelowThePagersBar() {
        open("Spring Expo", "Schedule", "Opening keynote");
        final View list = find(R.id.schedule_list);
        // The list's grandparent is padded by the toolbar's bottom, so the first row starts under
        // the pager's bar.
        assertEquals(find(R.id.pager_view_toolbar).getBottom(), ((View) list.getParent().getParent()).getPaddingTop());
        assertEquals(Arrays.asList("Opening keynote"), texts(list, R.id.session_title));
        // Expected headers are formatted with the device's time format, so the check holds in any
        // locale.
        assertEquals(Arrays.asList(time("2026-04-20T09:00:00Z")), headers(list));

        // Tapping the hall tab waits for that hall's session to show.
        tap("Room B", "Scaling the schedule");
        // The header of the first row is made again for the other hall's time.
        assertEquals(Arrays.asList(time("2026-04-20T10:30:00Z")), headers(list));

        ((RecyclerView) find(R.id.schedule_days)).getChildAt(1).performClick();
        // The second day chip shows only its workshop.
        idleUntil(() -> texts(list, R.id.session_title).equals(Arrays.asList("Hands-on workshop")));
    }

    /**
     * The served session at index 2 of the first event loses its hall before the event is opened.
     */
    @Test
    public void aDayWhoseSessionsHaveNoHallListsThemAll() throws Exception {
        ((TestApp) RuntimeEnvironment.getApplication()).serveChanged(data -> data.getAsJsonArray("events").get(0).getAsJsonObject()
                .getAsJsonObject("schedule").getAsJsonArray("sessions").get(2).getAsJsonObject().remove("locationId"));
        open("Spring Expo", "Schedule", "Opening keynote");
        ((RecyclerView) find(R.id.schedule_days)).getChildAt(1).performClick();
        // That day still lists the session even though it has no hall.
        idleUntil(() -> texts(find(R.id.schedule_list), R.id.session_title).equals(Arrays.asList("Hands-on workshop")));
    }

    @Test
    public void aFavouriteShowsInItsTabGoesToTheServerAndIsRemovedThere() throws Exception {
        open("Spring Expo", "Schedule", "Opening keynote");
        // The empty tab shows its placeholder before any favourite is set.
        tap("Favorites", "No favorite sessions yet");

        tap("Schedule", "Opening keynote");
        // findViewById returns the first favourite button in the list's tree.
        find(R.id.schedule_list).findViewById(R.id.session_favorite).performClick();
        tap("Favorites", "Favorites");
        final View favorites = find(R.id.favorites_list);
        // The favourites list is captured once and polled until its row appears.
        idleUntil(() -> texts(favorites, R.id.session_title).equals(Arrays.asList("Opening keynote")));
        // The session opened from the tab, back shows the tab's rows, and the schedule's at once.
        tap("Opening keynote", "Anna Sokolova");
        activity.get().onBackPressed();
        // Back rebuilds the screen, so the list is found again on each poll instead of reusing the
        // old view.
        idleUntil(() -> find(R.id.favorites_list) != null && texts(find(R.id.favorites_list), R.id.session_title).size() == 1);
        assertEquals(Arrays.asList("Opening keynote"), texts(find(R.id.favorites_list), R.id.session_title));
        tap("Schedule", "Room B");
        assertEquals(Arrays.asList("Opening keynote"), texts(find(R.id.schedule_list), R.id.session_title));
        tap("Favorites", "Opening keynote");
        // Back to the foreground, the favourites go to the server at once.
        activity.pause().stop().restart().resume();
        // await polls until the server holds one favourite for event 1 and device-1 and nothing is
        // left locally waiting to be created.
        await(() -> fixture.api.favoritesApi().getFavorites(1L, "device-1").blockingGet().size() == 1
                && fixture.database.favoritesRepo().getFavoritesToCreate(1L, "device-1").blockingGet().isEmpty());

        // Removing the only favourite brings the placeholder back; the next foreground sync must
        // clear it on the server too.
        find(R.id.favorites_list).findViewById(R.id.session_favorite).performClick();
        idleUntil(() -> find("No favorite sessions yet") != null);
        activity.pause().stop().restart().resume();
        await(() -> fixture.api.favoritesApi().getFavorites(1L, "device-1").blockingGet().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favouritesOnTwoDaysShowEachDaysHeaderAboveItsTimes() throws Exception {
        open("Spring Expo", "Schedule", "Opening keynote");
        find(R.id.schedule_list).findViewById(R.id.session_favorite).performClick();
        // The stored favourite reloads the schedule and its halls' tabs.
        idleUntil(() -> fixture.database.favoritesRepo().getFavoritesToCreate(1L, "device-1").blockingGet().size() == 1);
        Screens.idleUntil(() -> true);
        // A session in the other hall on day one and the workshop on day two are added as well,
        // three favourites in all.
        tap("Room B", "Scaling the schedule");
        find(R.id.schedule_list).findViewById(R.id.session_favorite).performClick();
        ((RecyclerView) find(R.id.schedule_days)).getChildAt(1).performClick();
        idleUntil(() -> texts(find(R.id.schedule_list), R.id.session_title).equals(Arrays.asList("Hands-on workshop")));
        find(R.id.schedule_list).findViewById(R.id.session_favorite).performClick();
        tap("Favorites", "Favorites");
        final View favorites = find(R.id.favorites_list);
        idleUntil(() -> texts(favorites, R.id.session_title).size() == 3);

        // headers fills this with the top and bottom of each drawn header, in the order they are
        // drawn.
        final List<float[]> lines = new ArrayList<>();
        // Each day header comes before its own time headers, then the next day follows.
        assertEquals(Arrays.asList(day("2026-04-20T09:00:00Z"), time("2026-04-20T09:00:00Z"), time("2026-04-20T10:30:00Z"),
                day("2026-04-21T09:00:00Z"), time("2026-04-21T09:00:00Z")), headers(favorites, lines));
        // Each day's time header starts below the day's line, not over it, and each row below its
        // time header.
        assertTrue(lines.get(1)[0] >= lines.get(0)[1]);
        // Entries 0 and 3 are day headers and 1 and 4 the first time under each, so each time
        // header's top must be no higher than its day header's bottom.
        assertTrue(lines.get(4)[0] >= lines.get(3)[1]);
        // Each row's top is compared with the bottom of its own time header.
        assertTrue(row(favorites, "Opening keynote").getTop() >= lines.get(1)[1]);
        assertTrue(row(favorites, "Scaling the schedule").getTop() >= lines.get(2)[1]);
        assertTrue(row(favorites, "Hands-on workshop").getTop() >= lines.get(4)[1]);

        // Removed before its first sync, its row goes and stays gone.
        row(favorites, "Hands-on workshop").findViewById(R.id.session_favorite).performClick();
        // Only two titles remain after the removal.
        idleUntil(() -> texts(favorites, R.id.session_title).equals(Arrays.asList("Opening keynote", "Scaling the schedule")));
        Screens.idleUntil(() -> true);
        // Checked again after more idling, so a later reload must not bring the removed row back.
        assertEquals(Arrays.asList("Opening keynote", "Scaling the schedule"), texts(favorites, R.id.session_title));
    }

    /**
     * The row of the list that shows the session's title.
     */
    private static View row(View list, String title) {
        // Only rows attached to the list are searched; a title with no laid-out row ends in the
        // AssertionError.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            final TextView text = ((ViewGroup) list).getChildAt(i).findViewById(R.id.session_title);
            if (text != null && text.getText().toString().equals(title)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        throw new AssertionError("No row " + title);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSessionScreenShowsItsInfoSpeakersFavouriteStatePollsAndQuestions() {
        open("Spring Expo", "Schedule", "Opening keynote");
        tap("Opening keynote", "Anna Sokolova");
        idleUntil(() -> find("Questions") != null);
        // Tab titles are the text1 views under the tab layout, in tab order.
        assertEquals(Arrays.asList("Live polls", "Info", "Questions"), texts(find(R.id.session_header_tab_layout), android.R.id.text1));
        // The event's settings title the polls, which the page lists by their stored titles.
        tap("Live polls", "Keynote feedback");
        // Id 0 gathers every text view under the titles' parent, so the list must hold exactly
        // these two titles.
        assertEquals(Arrays.asList("Keynote feedback", "Which topic next?"), texts((View) find("Keynote feedback").getParent(), 0));

        final Toolbar toolbar = find(R.id.session_toolbar);
        // GradientDrawable.getColor gives null when no solid colour is set, so the star starts
        // without a fill.
        assertNull(((GradientDrawable) toolbar.getMenu().findItem(R.id.menu_favorite).getIcon()).getColor());
        // Toggling the menu item sets the fill; the wait covers the update.
        toolbar.getMenu().performIdentifierAction(R.id.menu_favorite, 0);
        idleUntil(() -> ((GradientDrawable) toolbar.getMenu().findItem(R.id.menu_favorite).getIcon()).getColor() != null);
        assertEquals(0xFFFFC107, ((GradientDrawable) toolbar.getMenu().findItem(R.id.menu_favorite).getIcon()).getColor().getDefaultColor());

        // Questions collapse the header under the toolbar, whose title then shows; the toolbar's
        // navigation icon (white) and star (amber) are drawn over the collapsed header.
        tap("Questions", "Will there be a recording?");
        // The toolbar's title shows once the header has collapsed.
        idleUntil(() -> find(R.id.session_toolbar_title).getVisibility() == View.VISIBLE);
        final View window = activity.get().getWindow().getDecorView();
        final Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The whole window is drawn into one bitmap whose pixels are then read at the icons'
        // centres.
        window.draw(new Canvas(screen));
        final ArrayList<View> navigation = new ArrayList<>();
        // The navigation button is found by its content description rather than by id.
        toolbar.findViewsWithText(navigation, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(0xFFFFFFFF, pixelAtTheMiddleOf(screen, navigation.get(0)));
        assertEquals(0xFFFFC107, pixelAtTheMiddleOf(screen, find(R.id.menu_favorite)));
    }

    private static int pixelAtTheMiddleOf(Bitmap screen, View view) {
        // Window coordinates match the bitmap's, since the bitmap was drawn from the decor view at
        // its origin.
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        return screen.getPixel(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }

    @Test
    public void aSessionWithoutSettingsOfItsOwnHasQuestionsOnlyWhereItsEventHasThem() {
        open("Autumn Forum", "Programme", "Welcome");
        tap("Welcome", "Welcome");
        final ViewPager tabs = find(R.id.session_viewpager);
        // The adapter fills after the screen opens, so its count is awaited.
        idleUntil(() -> tabs.getAdapter().getCount() > 0);
        // The single tab must be the info tab.
        assertEquals(SessionTab.Type.INFO, ((TabPagerAdapter<SessionTab>) tabs.getAdapter()).getTab(0).getType());
        assertEquals(1, tabs.getAdapter().getCount());
    }

    @Test
    public void anAdvertisementEndsTheDayAndATapShowsItsImage() {
        open("Spring Expo", "Schedule", "Opening keynote");
        // The wait covers the load of the advertisement's image into the view.
        idleUntil(() -> ((ImageView) find(R.id.schedule_advertisement)).getDrawable() != null);

        find(R.id.schedule_advertisement).performClick();
        idleUntil(() -> Flow.get(activity.get()).getHistory().top() instanceof PhotoKey);
        // The expected key uses the test server's address and port, with the image URL given for
        // both arguments.
        final String image = "http://127.0.0.1:" + fixture.server.getPort() + "/files/lounge.png";
        assertEquals(new PhotoKey(image, image), Flow.get(activity.get()).getHistory().top());
        // The viewer loads the image as it draws.
        idleUntil(() -> {
            final SubsamplingScaleImageView viewer = find(R.id.location_map_image);
            // The extra pixel keeps the bitmap size nonzero before the viewer is laid out, as
            // createBitmap rejects a zero size.
            viewer.draw(new Canvas(Bitmap.createBitmap(viewer.getWidth() + 1, viewer.getHeight() + 1, Bitmap.Config.ARGB_8888)));
            return viewer.isImageLoaded();
        });
    }

    /**
     * Opens the event from the events list and its page, skips the sign-in, taps the menu item
     * and waits for the text.
     */
    private void open(String event, String menuItem, String shown) {
        // Each tap names the text the next one needs, so the chain waits at every step.
        tap(event, "Open");
        tap("Open", "Skip");
        tap("Skip", menuItem);
        tap(menuItem, shown);
    }

    /**
     * Taps the clickable view around the shown text and waits for the other text to show.
     */
    private void tap(String text, String then) {
        idleUntil(() -> find(text) != null);
        View view = find(text);
        // Climbs from the text to the nearest clickable ancestor, which gets the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idleUntil(() -> find(then) != null && find(then).isShown());
    }

    private <V extends View> V find(int id) {
        return activity.get().getWindow().getDecorView().findViewById(id);
    }

    /**
     * The topmost shown text view with the text, or null.
     */
    private TextView find(String text) {
        final List<TextView> views = new ArrayList<>();
        // Id 0 gathers every text view in the window, in depth-first order.
        collect(activity.get().getWindow().getDecorView(), 0, views);
        // Scanning from the end returns the last shown match, which draws on top of earlier ones.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getText().toString().equals(text) && views.get(i).isShown()) {
                return views.get(i);
            }
        }
        return null;
    }

    /**
     * The texts of the text views under the view with the id, or of all when the id is 0.
     */
    private static List<String> texts(View root, int id) {
        final List<TextView> views = new ArrayList<>();
        collect(root, id, views);
        final List<String> texts = new ArrayList<>();
        for (final TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static void collect(View view, int id, List<TextView> views) {
        // Id 0 takes any text view; children are visited whatever the parent's visibility, so
        // callers check isShown where it matters.
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            views.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, views);
        }
    }

    /**
     * The time headers the list draws over its rows.
     */
    private static List<String> headers(View list) {
        return headers(list, new ArrayList<>());
    }

    /**
     * The headers the list draws over its rows; lines gets the top and the bottom of each in the
     * list, in the same order.
     */
    private static List<String> headers(View list, List<float[]> lines) {
        // Texts that exist as views are rows; any other text drawn on the list comes from the
        // list's decorations.
        final List<String> rows = texts(list, 0);
        final List<String> drawn = new ArrayList<>();
        // The list draws into a Canvas whose drawText for char sequences records each line; only
        // this overload is captured.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                final String line = text.subSequence(start, end).toString();
                if (!line.isEmpty() && !rows.contains(line)) {
                    final float[] matrix = new float[9];
                    // The canvas matrix's Y translation plus the baseline places the line, and
                    // ascent is negative: a translation of 100, baseline 20, ascent -15 and
                    // descent 4 record 105 to 124.
                    getMatrix().getValues(matrix);
                    drawn.add(line);
                    lines.add(new float[] {matrix[Matrix.MTRANS_Y] + y + paint.ascent(), matrix[Matrix.MTRANS_Y] + y + paint.descent()});
                }
            }
        });
        return drawn;
    }

    private String day(String instant) {
        // Weekday and date in the device's format, as the day headers are expected to read.
        return DateUtils.formatDateTime(activity.get(), Instant.parse(instant).toEpochMilli(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
    }

    private String time(String instant) {
        return DateFormat.getTimeFormat(activity.get()).format(Date.from(Instant.parse(instant)));
    }

    /**
     * Runs the main looper and its clock while background work goes on, until the condition holds
     * or ten seconds pass, then half a second more.
     */
    private static void idleUntil(BooleanSupplier condition) {
        // The half second after the condition lets work posted by the change run before the next
        // step reads the views.
        Screens.idleUntilOrFail(condition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
