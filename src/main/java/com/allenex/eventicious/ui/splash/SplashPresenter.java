package com.allenex.eventicious.ui.splash;

import com.allenex.eventicious.config.ApplicationType;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.components.EventServices;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Decides where the app starts: the menu of the event chosen last when it can be restored (or the
 * screens restored with the activity), otherwise the events list. A branded app has one event, so its menu is the only screen of the
 * history; a multi-event app keeps the events list beneath the menu, for back to reach it.
 */
final class SplashPresenter {

    private final EventServices.EventManager events;
    private final ApplicationType type;
    private final SplashRouter router;

    private Disposable disposable;

    SplashPresenter(EventServices.EventManager events, ApplicationType type, SplashRouter router) {
        this.events = events;
        this.type = type;
        this.router = router;
    }

    void attachView() {
        disposable = events.restoreCurrentEvent()
                .doOnError(error -> Logger.error("SplashPresenter", "Unable to restore the event", error))
                .onErrorComplete()
                .andThen(events.observeCurrentEvent())
                .isEmpty()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noEvent -> {
                    if (noEvent) {
                        router.openEvents();
                    } else {
                        router.openMenu(type != ApplicationType.BRANDED);
                    }
                });
    }

    void detachView() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
