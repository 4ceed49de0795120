/*
 * Stand-in for the phone (a device, which these machines lack): Robolectric hosts the app; the class
 * comment tells what it does and its steps.
 */
package driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.notifications.NotificationService;
import com.allenex.eventicious.ui.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone: Robolectric is the host. Starts MainActivity through App as the launcher
 * does, then carries out the steps given on the command line, then those read from standard input
 * until it ends, and after each step prints the screen as text (each shown view: class, id name,
 * text or {hint} while it has none, [content description], whether it is disabled; then the popup
 * window and each dialog that show), the notifications posted since, the toasts shown, the activities started (another app's,
 * such as a browser's), the permission request that waits for an answer, the pages that web views
 * loaded and the lines that the app logged (its cache/app.log), and saves a PNG of it to
 * target/screens.
 * <p>
 * Steps: {@code tap:NAME} (a view by its id name, its text or a line of it, the hint of an empty
 * one, or its content description, else by its class name; a popup's (a popup menu's) or a
 * dialog's first; a list row is picked; a disabled view takes the tap and does nothing, which is said),
 * {@code touch:NAME} (a finger's touch near the view's right end, which the views there take), {@code type:NAME=TEXT}
 * (text into a view), {@code scroll:NAME} (a list shows further
 * rows), {@code wait:NAME} (until a view with that id name or text shows), {@code push:KEY=VALUE;...}
 * (a push as the system delivers it), {@code open-notification} (the newest posted),
 * {@code chat:FROM>TO=TEXT} (a second attendee writes through the chat server), {@code grant} and
 * {@code deny} (answer the permission request that waits), {@code leave} (the home button: the
 * activity is paused and stopped), {@code return} (back to the app: it is restarted, started and
 * resumed), {@code back} (a popup closes first, else the topmost dialog), {@code idle} (wait until
 * the app is idle).
 * On a shown map, {@code tap:NAME} with a marker's title or the map's id name is a finger's touch there (tapMap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Phone {

    private ActivityController<MainActivity> controller;
    private int screen;

    /**
     * The chat server's sessions of the second attendees, by user name.
     */
    private final Map<String, String> chatSessions = new HashMap<>();

    private final Map<WebView, String> loadedPages = new IdentityHashMap<>();

    private final Set<Notification> printedNotifications = Collections.newSetFromMap(new IdentityHashMap<>());

    private int printedToasts;

    /**
     * What the render loop draws each frame into.
     */
    private Bitmap frame;

    /**
     * The last permission request printed, and the one that waits for grant or deny (null once answered).
     */
    private ShadowActivity.PermissionsRequest printedRequest;
    private ShadowActivity.PermissionsRequest waitingRequest;

    /**
     * How much of the app's log file is printed.
     */
    private long printedLog;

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
        screen++;
        System.out.println("== " + screen + ": start");
        print();
        final List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("phone.steps", "").split("\n")));
        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // After the command line's steps come those typed on standard input, one a line, until it ends.
        for (String step = next(steps, input); step != null; step = next(steps, input)) {
            if (step.isEmpty()) {
                continue;
            }
            screen++;
            System.out.println("== " + screen + ": " + step);
            try {
                step(step);
            } catch (IllegalArgumentException e) {
                System.out.println("!! " + e.getMessage());
            }
            if (!step.startsWith("wait:")) {
                idle();
            }
            print();
        }
    }

    private static String next(final List<String> steps, final BufferedReader input) throws IOException {
        if (!steps.isEmpty()) {
            return steps.remove(0);
        }
        final String line = input.readLine();
        return line == null ? null : line.trim();
    }

    private void step(final String step) throws Exception {
        if (step.startsWith("tap:") && tapMap(step.substring(4))) {
            return;
        }
        if (step.startsWith("tap:")) {
            tap(find(step.substring(4)));
        } else if (step.startsWith("touch:")) {
            // A finger's touch near the view's end: 4 px in from its right edge, half way down.
            final android.graphics.Rect shown = new android.graphics.Rect();
            find(step.substring(6)).getGlobalVisibleRect(shown);
            touch(new android.graphics.Point(shown.right - 4, shown.centerY()));
        } else if (step.startsWith("type:")) {
            final String[] parts = step.substring(5).split("=", 2);
            ((TextView)find(parts[0])).setText(parts[1]);
        } else if (step.startsWith("scroll:")) {
            final View view = find(step.substring(7));
            if (view instanceof AbsListView) {
                ((AbsListView)view).scrollListBy(view.getHeight() / 2);
            } else {
                view.scrollBy(0, view.getHeight() / 2);
            }
        } else if (step.startsWith("wait:")) {
            waitFor(step.substring(5));
        } else if (step.startsWith("push:")) {
            push(step.substring(5));
        } else if (step.equals("open-notification")) {
            openNotification();
        } else if (step.startsWith("chat:")) {
            chat(step.substring(5));
        } else if (step.equals("grant") || step.equals("deny")) {
            answerPermissions(step.equals("grant"));
        } else if (step.equals("leave")) {
            // The home button: the activity is paused and stopped, then its state is saved; the app is
            // in the background.
            controller.pause().stop().saveInstanceState(new Bundle());
        } else if (step.equals("return")) {
            // Back to the app (from the recent apps): the activity is restarted, started and resumed.
            controller.restart().resume();
        } else if (step.equals("back")) {
            // A popup window that shows takes the back press and closes, else the topmost dialog
            // takes it (a cancelable one closes).
            if (popupWindow() != null) {
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            } else if (!shownDialogs().isEmpty()) {
                shownDialogs().get(0).onBackPressed();
            } else {
                controller.get().onBackPressed();
            }
        } else if (!step.equals("idle")) {
            throw new IllegalArgumentException("Unknown step: " + step);
        }
    }

    /**
     * A tap lands on the view, or on the nearest clickable view that holds it; a row of a list is
     * picked as a finger picks it. A disabled view (or row) takes the tap and does nothing.
     */
    private static void tap(final View view) {
        for (View target = view; target != null;
             target = target.getParent() instanceof View ? (View)target.getParent() : null) {
            if ((target.getParent() instanceof AdapterView || target.isClickable()) && !target.isEnabled()) {
                throw new IllegalArgumentException("Disabled: " + target.getClass().getSimpleName()
                        + (idName(target).isEmpty() ? "" : " #" + idName(target)) + " takes the tap and does nothing");
            }
            if (target.getParent() instanceof AdapterView) {
                final AdapterView<?> list = (AdapterView<?>)target.getParent();
                final int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            if (target.isClickable()) {
                target.performClick();
                return;
            }
        }
        view.performClick();
    }

    /**
     * The content of the popup window that shows (a popup menu, the toolbar's overflow menu, a list's
     * drop-down), laid out here: Robolectric keeps a popup window out of the window manager, so
     * nothing else lays it out.
     */
    private static View popupWindow() {
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing() || popup.getContentView() == null) {
            return null;
        }
        final View content = popup.getContentView();
        if (content.isLayoutRequested() || content.getWidth() == 0) {
            final int screenWidth = content.getResources().getDisplayMetrics().widthPixels;
            final int screenHeight = content.getResources().getDisplayMetrics().heightPixels;
            content.measure(popup.getWidth() > 0
                            ? View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        return content;
    }

    /**
     * Answers the permission request that waits, as the system's dialog does: each permission that
     * it asked for is granted (or denied), then the activity gets the result.
     */
    private void answerPermissions(final boolean grant) {
        if (waitingRequest == null) {
            throw new IllegalArgumentException("No permission request waits for an answer");
        }
        final String[] permissions = waitingRequest.requestedPermissions;
        final int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        final int requestCode = waitingRequest.requestCode;
        waitingRequest = null;
        controller.get().onRequestPermissionsResult(requestCode, permissions, results);
    }

    /**
     * Runs the app until a view with that id name or text shows, for up to a minute.
     */
    private void waitFor(final String name) throws InterruptedException {
        final long end = System.currentTimeMillis() + 60_000;
        while (true) {
            idle();
            try {
                find(name);
                return;
            } catch (IllegalArgumentException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /**
     * Delivers a push as the system does: the intent that starts the messaging service, with the
     * step's pairs (KEY=VALUE;KEY=VALUE) as extras.
     */
    private static void push(final String pairs) {
        final Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (final String pair : pairs.split(";")) {
            final String[] parts = pair.split("=", 2);
            intent.putExtra(parts[0], parts.length > 1 ? parts[1] : "");
        }
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Opens the newest posted notification, as a tap on it in the notification shade does.
     */
    private void openNotification() {
        StatusBarNotification newest = null;
        for (final StatusBarNotification posted : notifications().getActiveNotifications()) {
            if (newest == null || posted.getPostTime() >= newest.getPostTime()) {
                newest = posted;
            }
        }
        if (newest == null) {
            throw new IllegalArgumentException("No notification is posted");
        }
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notifications().cancel(newest.getTag(), newest.getId());
        }
        controller.newIntent(shadowOf(newest.getNotification().contentIntent).getSavedIntent());
    }

    private NotificationManager notifications() {
        return (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A second attendee, FROM, sends TEXT to the attendee TO through the chat server stand-in, as
     * that attendee's own phone would (FROM&gt;TO=TEXT), then the room's messages are printed;
     * without =TEXT only the messages are printed.
     */
    private void chat(final String spec) throws IOException {
        final String[] parts = spec.split("=", 2);
        final String[] users = parts[0].split(">", 2);
        if (users.length < 2) {
            throw new IllegalArgumentException("A chat step is chat:FROM>TO=TEXT");
        }
        String session = chatSessions.get(users[0]);
        if (session == null) {
            session = chatCall("connect", new JsonObject()).getAsJsonObject().get("session").getAsString();
            final JsonObject login = new JsonObject();
            login.addProperty("session", session);
            login.addProperty("user", users[0]);
            login.addProperty("password", String.format("%032x", new BigInteger(1, md5(users[0]))));
            chatCall("login", login);
            chatSessions.put(users[0], session);
        }
        final JsonObject direct = new JsonObject();
        direct.addProperty("session", session);
        direct.addProperty("username", users[1]);
        final String room = chatCall("createDirectMessage", direct).getAsJsonObject().get("rid").getAsString();
        if (parts.length > 1) {
            final JsonObject message = new JsonObject();
            message.addProperty("session", session);
            message.addProperty("rid", room);
            message.addProperty("msg", parts[1]);
            chatCall("sendMessage", message);
        }
        final JsonObject history = new JsonObject();
        history.addProperty("session", session);
        history.addProperty("rid", room);
        history.addProperty("since", 0);
        for (final JsonElement message : chatCall("history", history).getAsJsonArray()) {
            System.out.println("chat " + room + ": " + message.getAsJsonObject().get("u").getAsString() + ": "
                    + message.getAsJsonObject().get("msg").getAsString());
        }
    }

    private static JsonElement chatCall(final String method, final JsonObject request) throws IOException {
        final HttpURLConnection http = (HttpURLConnection)new URL(
                System.getProperty("server.host", "http://127.0.0.1:8080") + "/chat/" + method).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        final boolean ok = http.getResponseCode() == 200;
        try (Reader reader = new InputStreamReader(ok ? http.getInputStream() : http.getErrorStream(), StandardCharsets.UTF_8)) {
            final JsonElement reply = new JsonParser().parse(reader);
            if (!ok) {
                throw new IllegalArgumentException("Chat server: " + reply);
            }
            return reply;
        }
    }

    private static byte[] md5(final String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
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
            drawFrame();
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

    /**
     * Draws the screen as the phone's render loop draws each frame: a view that goes on with its work
     * when it is drawn (the photo viewer loads its image then) does so while the app runs.
     */
    private void drawFrame() {
        final View root = root();
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(frame));
    }

    private View root() {
        final Activity activity = controller.get();
        return activity.isFinishing() ? null : activity.getWindow().getDecorView();
    }

    /**
     * Robolectric's WebView renders nothing: the phone's web engine is stood in for by fetching
     * each new page that a shown WebView is told to load, and printing its status.
     */
    private void loadWebPages(final View view) {
        if (view instanceof WebView) {
            final String url = shadowOf((WebView)view).getLastLoadedUrl();
            if (url != null && !url.equals(loadedPages.put((WebView)view, url))) {
                try {
                    final HttpURLConnection page = (HttpURLConnection)new URL(url).openConnection();
                    System.out.println("WebView " + url + " -> " + page.getResponseCode());
                    page.disconnect();
                } catch (IOException e) {
                    System.out.println("WebView " + url + " -> " + e);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
            loadWebPages(((ViewGroup)view).getChildAt(i));
        }
    }

    /**
     * The dialogs that show, topmost first.
     */
    private static List<Dialog> shownDialogs() {
        final List<Dialog> shown = new ArrayList<>();
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(0, dialog);
            }
        }
        return shown;
    }

    /**
     * The decor views of the dialogs that show, topmost first.
     */
    private static List<View> dialogs() {
        final List<View> roots = new ArrayList<>();
        for (final Dialog dialog : shownDialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    private View find(final String name) {
        final List<View> views = new ArrayList<>();
        // A popup window takes the taps while it shows, else a dialog does.
        collect(popupWindow(), views);
        if (views.isEmpty()) {
            for (final View dialog : dialogs()) {
                collect(dialog, views);
            }
        }
        if (views.isEmpty()) {
            collect(root(), views);
        }
        // Of the views that match, the last drawn is on top.
        for (int i = views.size() - 1; i >= 0; i--) {
            final View view = views.get(i);
            // A text matches whole, or one of its lines does.
            if (name.equals(idName(view)) || view instanceof TextView
                    && Arrays.asList(((TextView)view).getText().toString().split("\n")).contains(name)
                    || view.getContentDescription() != null && name.equals(view.getContentDescription().toString())
                    || view instanceof TextView && ((TextView)view).length() == 0 && ((TextView)view).getHint() != null
                    && name.equals(((TextView)view).getHint().toString())) {
                return view;
            }
        }
        // A view with no id, text or description (an image) goes by its class name.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (name.equals(views.get(i).getClass().getSimpleName())) {
                return views.get(i);
            }
        }
        throw new IllegalArgumentException("No shown view with id name, text, description or class: " + name);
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
        final StringBuilder text = new StringBuilder();
        describe(root, text);
        if (popupWindow() != null) {
            text.append("-- popup\n");
            describe(popupWindow(), text);
        }
        for (final View dialog : dialogs()) {
            text.append("-- dialog\n");
            describe(dialog, text);
        }
        return text.toString();
    }

    private void describe(final View root, final StringBuilder text) {
        final List<View> views = new ArrayList<>();
        collect(root, views);
        for (final View view : views) {
            text.append(view.getClass().getSimpleName());
            final String id = idName(view);
            if (!id.isEmpty()) {
                text.append(" #").append(id);
            }
            if (view instanceof TextView && ((TextView)view).length() > 0) {
                text.append(" \"").append(((TextView)view).getText()).append('"');
            }
            if (view instanceof TextView && ((TextView)view).length() == 0 && ((TextView)view).getHint() != null
                    && ((TextView)view).getHint().length() > 0) {
                text.append(" {").append(((TextView)view).getHint()).append('}');
            }
            if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
                text.append(" [").append(view.getContentDescription()).append(']');
            }
            if (view.isClickable() && !view.isEnabled()) {
                text.append(" (disabled)");
            }
            text.append('\n');
        }
    }

    private void print() throws IOException {
        loadWebPages(root());
        System.out.print(describe());
        for (final StatusBarNotification posted : notifications().getActiveNotifications()) {
            if (printedNotifications.add(posted.getNotification())) {
                System.out.println("Notification: " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        printToasts();
        printStartedActivities();
        printPermissionRequest();
        printLog();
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

    private void printToasts() {
        final List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; printedToasts < toasts.size(); printedToasts++) {
            // ShadowToast keeps each toast's text; only the latest one's has a getter.
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(printedToasts)), "text"));
        }
    }

    /**
     * The activities that the app started (Robolectric starts none): another app's, such as a
     * browser or a maps app, by the intent's action, data and type; a chooser with the intent that it
     * offers.
     */
    private static void printStartedActivities() {
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); intent != null;
             intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            // The system's permission dialog is printed as the request (printPermissionRequest).
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                System.out.println("Started activity: " + describe(intent));
            }
        }
    }

    private static String describe(final Intent intent) {
        final Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                + (intent.getType() != null ? " " + intent.getType() : "")
                + (intent.getComponent() != null ? " " + intent.getComponent().flattenToShortString() : "")
                + (offered != null ? " offering " + describe(offered) : "");
    }

    private void printPermissionRequest() {
        final ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null && request != printedRequest) {
            printedRequest = request;
            waitingRequest = request;
            System.out.println("Permission request: " + String.join(", ", request.requestedPermissions) + " (grant or deny)");
        }
    }

    /**
     * The lines that the app logged (its Logger writes them to cache/app.log) since the last print.
     */
    private void printLog() throws IOException {
        final File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.log");
        if (log.length() < printedLog) {
            // The app started the file over.
            printedLog = 0;
        }
        if (log.length() == printedLog) {
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(log, "r")) {
            final byte[] bytes = new byte[(int)(file.length() - printedLog)];
            file.seek(printedLog);
            file.readFully(bytes);
            // Only whole lines: the app may be writing the last one.
            int end = bytes.length;
            while (end > 0 && bytes[end - 1] != '\n') {
                end--;
            }
            for (final String line : new String(bytes, 0, end, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    System.out.println("log: " + line);
                }
            }
            printedLog += end;
        }
    }

    /**
     * A tap on a shown map's marker by its title (the middle of its image), or on the map by its
     * id name a quarter in from the top left corner of its part that shows: a finger's touch (down,
     * then up) at that point of the window, which the views there take as on a phone, so the map
     * decides what was hit.
     */
    private boolean tapMap(final String name) {
        final List<View> views = new ArrayList<>();
        // A popup's or a dialog's views take the taps while one shows.
        collect(popupWindow() == null && dialogs().isEmpty() ? root() : null, views);
        for (final View view : views) {
            if (view instanceof com.google.android.gms.maps.MapView) {
                final android.graphics.Rect shown = new android.graphics.Rect();
                view.getGlobalVisibleRect(shown);
                final int[] window = new int[2];
                view.getLocationInWindow(window);
                final android.graphics.Point marker = ((com.google.android.gms.maps.MapView)view).findMarker(name);
                final android.graphics.Point point = name.equals(idName(view))
                        ? new android.graphics.Point(shown.left + shown.width() / 4, shown.top + shown.height() / 4)
                        : marker == null ? null : new android.graphics.Point(window[0] + marker.x, window[1] + marker.y);
                if (point != null) {
                    touch(point);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A finger's touch (down, then up) at the point of the window, which the views there take as on a
     * phone.
     */
    private void touch(final android.graphics.Point point) {
        final long time = android.os.SystemClock.uptimeMillis();
        for (final int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            final android.view.MotionEvent touch = android.view.MotionEvent.obtain(time, time, action, point.x, point.y, 0);
            root().dispatchTouchEvent(touch);
            touch.recycle();
        }
    }
}
