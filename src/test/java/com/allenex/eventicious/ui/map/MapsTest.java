package com.allenex.eventicious.ui.map;

import static com.allenex.eventicious.ui.Screens.idleUntilOrFail;


import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.openplant1.mercurydevelios.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The event's floor plans and a session's location map, opened from the events list as a person
 * would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h1200dp-mdpi")
public class MapsTest {

    private final ActivityController<MainActivity> activity =
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

    @Test
    public void theFloorsTabShowsTheFloorPlan() {
        tap("Spring Expo", "Open", "Skip", "Map", "Floors");

        idleUntilOrFail(() -> shown(R.id.indoor_map_image));
    }

    @Test
    public void aSessionsPlaceOpensTheMapOfItsLocation() {
        tap("Spring Expo", "Open", "Skip", "Schedule", "Opening keynote");
        idleUntilOrFail(() -> find(R.id.session_header_place) != null && find(R.id.session_header_place).hasOnClickListeners());
        find(R.id.session_header_place).performClick();

        idleUntilOrFail(() -> shown(R.id.location_map_image));
    }

    /**
     * Taps each shown text in turn, once it shows: the view around it that takes the click.
     */
    private void tap(String... texts) {
        for (final String text : texts) {
            idleUntilOrFail(() -> find(activity.get().getWindow().getDecorView(), text) != null);
            View view = find(activity.get().getWindow().getDecorView(), text);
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
        View found = view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View child = find(((ViewGroup) view).getChildAt(i), text);
            found = child != null ? child : found;
        }
        return found;
    }

}
