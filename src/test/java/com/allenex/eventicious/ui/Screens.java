package com.allenex.eventicious.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Waits on the main looper and reads the screen, for the tests that drive the app's screens.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Runs the main looper and its clock while background loads finish: until the condition holds
     * (or ten seconds pass), then a little longer for the animations it starts.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10_000;
        int after = 10;
        while (after > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            if (condition.getAsBoolean()) {
                after--;
            }
        }
    }

    /**
     * Runs the main looper and its clock while background work goes on, until the condition holds;
     * fails after ten seconds.
     */
    public static void idleUntilOrFail(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The texts of the shown views with the id under root, in layout order.
     */
    public static List<String> texts(View root, int id) {
        final List<String> texts = new ArrayList<>();
        if (root != null && root.isShown() && root.getId() == id) {
            texts.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return texts;
    }
}
