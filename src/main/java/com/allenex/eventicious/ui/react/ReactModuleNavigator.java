/*
 * Lets JavaScript drive native navigation as the module "Navigator". open routes a path such as
 * "attendee/42" to a handler registered in presenters, openUrl shows a network URL in a web screen
 * after link resolution, and close leaves the React screen. Screens change through the Flow of the
 * stored context, and open and openUrl report their outcome through a Promise. Asynchronous
 * lookups share one CompositeDisposable, cleared when the React instance is destroyed.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.utils.TextUtils2;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.contact.ContactKey;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.web.WebKey;
import com.allenex.eventicious.ui.web.resources.WebResourceUtils;

import flow.Flow;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ReactModuleNavigator extends ReactContextBaseJavaModule {

    private static final String ERROR_INCORRECT_ARGUMENT = "ev_navigator_incorrect_arguments";
    private static final String ERROR_UNSUPPORTED_PATH = "ev_navigator_unsupported_path";

    private final Context context;
    private final EventServices.EventManager events;

    /**
     * Maps the first path segment to its handler; "attendee" is the only entry the constructor
     * registers.
     */
    private final Map<String, PathHandler> presenters;

    private final CompositeDisposable disposable = new CompositeDisposable();

    ReactModuleNavigator(ReactApplicationContext reactContext,
                         Context context,
                         EventServices.EventManager events,
                         EventDatabase2.AttendeeDao attendeeDao) {
        super(reactContext);
        this.context = context;
        this.events = events;

        presenters = new HashMap<>();
        presenters.put("attendee", (parameters, promise) -> {
            if (parameters.isEmpty()) {
                promise.reject(ERROR_INCORRECT_ARGUMENT, "Attendee ID is missing");
                return;
            }

            long id;
            try {
                // Example: "42" parses to 42, while "abc" or "" throws NumberFormatException and
                // rejects with "Malformed Attendee ID".
                id = Long.valueOf(parameters.get(0));
            } catch (NumberFormatException e) {
                promise.reject(ERROR_INCORRECT_ARGUMENT, "Malformed Attendee ID", e);
                return;
            }

            // The attendee is looked up within the current event. No current event or no such
            // attendee ends in the completion branch and rejects with "Attendee not found".
            disposable.add(events.getCurrentEvent()
                    .map(EventServices.EventData::getId)
                    .flatMap(id1 -> attendeeDao.getAttendee(id1, id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(attendee -> {
                                final ContactKey contactKey = new ContactKey(attendee.getEventId(),
                                        attendee.getId(),
                                        ContactFormatter.format(attendee),
                                        ContactKey.Source.ATTENDEE);
                                // The contact screen is opened on the main thread, and then the
                                // promise resolves with null.
                                Flow.get(context).set(contactKey);
                                promise.resolve(null);
                            },
                            throwable -> promise.reject(ERROR_INCORRECT_ARGUMENT, "Attendee not found", throwable),
                            () -> promise.reject(ERROR_INCORRECT_ARGUMENT, "Attendee not found")));
        });
    }

    @Override
    public String getName() {
        return "Navigator";
    }

    @ReactMethod
    public void open(String path, Promise promise) {
        // appendEncodedPath keeps the path as given and splits it on "/". Example: "attendee/42"
        // gives the segments ["attendee", "42"], so the handler receives ["42"]; "attendee" alone
        // has one segment and is rejected.
        final Uri url = new Uri.Builder().appendEncodedPath(path).build();
        final List<String> parts = url.getPathSegments();
        if (parts.size() < 2) {
            promise.reject(ERROR_INCORRECT_ARGUMENT, "Path should have at least 2 segment");
            return;
        }

        final PathHandler handler = presenters.get(parts.get(0));
        if (handler == null) {
            promise.reject(ERROR_UNSUPPORTED_PATH, "Unsupported path");
            return;
        }

        final List<String> arguments = parts.subList(1, parts.size());
        handler.handle(arguments, promise);
    }

    @ReactMethod
    public void openUrl(String url, Promise promise) {
        if (TextUtils2.isEmpty(url)) {
            promise.reject(ERROR_INCORRECT_ARGUMENT, "Url cannot be empty");
            return;
        }

        // Parse, LinkResolver.resolve and toString run in one Single, so an exception from any
        // step reaches the error callback and rejects with the same message.
        disposable.add(Single.just(url)
                .map(Uri::parse)
                .map(com.allenex.eventicious.links.LinkResolver::resolve)
                .map(Uri::toString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // Only http and https results open a web screen; any other scheme rejects.
                    if (URLUtil.isNetworkUrl(s)) {
                        Flow.get(context).set(new WebKey(WebResourceUtils.fromUrl(s, null)));
                        promise.resolve(null);
                    } else {
                        promise.reject(ERROR_INCORRECT_ARGUMENT, "Url address is not valid");
                    }
                }, e -> promise.reject(ERROR_INCORRECT_ARGUMENT, "Url address is not valid")));
    }

    @ReactMethod
    public void close() {
        // A current event with an id other than -1 makes the menu the new root. An id of -1, or no
        // current event (through toSingle(false)), falls back to the navigation service's back
        // handling.
        disposable.add(events.getCurrentEvent()
                .map(EventServices.EventData::getId)
                .map(id -> id != -1L)
                .toSingle(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    if (b) {
                        MenuKey.setAsRoot(Flow.get(context));
                    } else {
                        com.allenex.eventicious.ui.UiServices.from(context).getNavigationService().onBackPressed();
                    }
                }));
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        disposable.clear();
    }

    /**
     * Receives the path segments after the first and must settle the promise itself.
     */
    private interface PathHandler {
        void handle(List<String> parameters, Promise promise);
    }
}
