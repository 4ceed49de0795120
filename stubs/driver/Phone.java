package driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone: Robolectric is the host. Starts MainActivity through App as the launcher
 * does, then carries out the steps given on the command line, and after each step prints the
 * screen as text (each shown view: class, id name, text) and saves a PNG of it to target/screens.
 * <p>
 * Steps: {@code tap:NAME} (a view by its id name or its text), {@code type:NAME=TEXT} (text into
 * a view), {@code back}, {@code idle} (wait until the app is idle).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Phone {

    private ActivityController<MainActivity> controller;
    private int screen;

    public static void main(final String[] args) {
        // Robolectric loads this class again in its sandbox, so the steps go by a system property.
        System.setProperty("phone.steps", String.join("\n", args));
        final Result result = new JUnitCore().run(Phone.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The phone's device id, set before the app starts (the application is made lazily, at the launch).
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "phone-0001");
        final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        print("start");
        for (final String step : System.getProperty("phone.steps", "").split("\n")) {
            if (step.isEmpty()) {
                continue;
            }
            if (step.startsWith("tap:")) {
                // A tap lands on the view, or on the nearest clickable view that holds it.
                View target = find(step.substring(4));
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View)target.getParent();
                }
                target.performClick();
            } else if (step.startsWith("type:")) {
                final String[] parts = step.substring(5).split("=", 2);
                ((TextView)find(parts[0])).setText(parts[1]);
            } else if (step.equals("back")) {
                controller.get().onBackPressed();
            } else if (!step.equals("idle")) {
                throw new IllegalArgumentException("Unknown step: " + step);
            }
            idle();
            print(step);
        }
    }

    /**
     * Runs the main looper (and its clock) until the screen stays the same for half a second (background work
     * posts its results to it), or ten seconds pass.
     */
    private void idle() throws InterruptedException {
        final long end = System.currentTimeMillis() + 10_000;
        String last = null;
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock too, so that animations and delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            final String now = describe();
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 500) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private View root() {
        final Activity activity = controller.get();
        return activity.isFinishing() ? null : activity.getWindow().getDecorView();
    }

    private View find(final String name) {
        final List<View> views = new ArrayList<>();
        collect(root(), views);
        for (final View view : views) {
            if (name.equals(idName(view))
                    || view instanceof TextView && name.contentEquals(((TextView)view).getText())) {
                return view;
            }
        }
        throw new IllegalArgumentException("No shown view with id name or text: " + name);
    }

    private static void collect(final View view, final List<View> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(final View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    private String describe() {
        final View root = root();
        if (root == null) {
            return "(the app is closed)\n";
        }
        final List<View> views = new ArrayList<>();
        collect(root, views);
        final StringBuilder text = new StringBuilder();
        for (final View view : views) {
            text.append(view.getClass().getSimpleName());
            final String id = idName(view);
            if (!id.isEmpty()) {
                text.append(" #").append(id);
            }
            if (view instanceof TextView && ((TextView)view).length() > 0) {
                text.append(" \"").append(((TextView)view).getText()).append('"');
            }
            text.append('\n');
        }
        return text.toString();
    }

    private void print(final String step) throws IOException {
        screen++;
        System.out.println("== " + screen + ": " + step);
        System.out.print(describe());
        final View root = root();
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File file = new File("target/screens/" + screen + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }
}
