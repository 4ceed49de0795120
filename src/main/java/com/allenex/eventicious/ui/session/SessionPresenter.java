/*
 * Drives the session screen: on attach it subscribes, off the main thread, to the loaded session
 * and to the favorite flag, and pushes results to the display on the main thread; detach drops the
 * display and both subscriptions. Favorite changes and tab analytics are one-off calls whose
 * subscriptions are not kept.
 */
package com.allenex.eventicious.ui.session;

import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.components.FlagStore;
import com.allenex.eventicious.ui.session.SessionContract.SessionDataSource.SessionData;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.List;

final class SessionPresenter implements SessionContract.SessionPresenterContract {

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Null outside attach and detach; onSessionLoaded checks it before use.
     */
    private SessionContract.SessionDisplay view;

    private final SessionContract.SessionDataSource dataSource;
    private final SessionContract.BackPressHandler backHandler;
    private final FlagStore favoriteService;

    SessionPresenter(SessionContract.SessionDataSource dataSource, SessionContract.BackPressHandler backHandler, FlagStore favoriteService) {

        this.dataSource = dataSource;
        this.backHandler = backHandler;
        this.favoriteService = favoriteService;
    }

    @Override
    public void attach(SessionContract.SessionDisplay view) {

        this.view = view;

        // Load errors are only logged, so the display keeps whatever it already shows.
        disposables.add(dataSource.loadSession()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<SessionData>) this::onSessionLoaded, (Consumer<Throwable>) throwable -> {
                    Logger.error("SessionPresenter", "Unable to load event", throwable);
                }));

        // The flag goes to the view passed to attach rather than to the field, and stops only when
        // the subscriptions are cleared.
        disposables.add(favoriteService.observeFlag()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) view::showFavoriteButton, (Consumer<Throwable>) throwable -> {
                    Logger.error("SessionPresenter", "Unable to observe favorite flag", throwable);
                }));
    }

    private void onSessionLoaded(SessionContract.SessionDataSource.SessionData data) {

        // Guards against a result that arrives after detach.
        if (view == null) {
            return;
        }

        final List<SessionTab> tabs = data.tabs;
        int def = 0;

        // Picks the index of the first INFO tab as the initial one, or 0 when there is none or
        // tabs is null; for [Surveys, Info] it is 1.
        for (int i = 0; tabs != null && i < tabs.size(); i++) {

            if (tabs.get(i).getType() == SessionTab.Type.INFO) {
                def = i;
                break;
            }
        }

        view.showTabs(data.tabs, def);
        view.showSession(data.session);
    }

    @Override
    public void detach() {
        view = null;
        // Disposes both subscriptions started in attach.
        disposables.clear();
    }

    @Override
    public void setFavorite(boolean isFavorite) {

        // Completion and errors are both ignored; the view learns of the change only through the
        // flag stream.
        favoriteService.setFlag(isFavorite).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    @Override
    public void onTabSelected(SessionTab.Type type) {

        // Loads the session again just to read its title, takes the first emission and reports the
        // tab under that title.
        dataSource.loadSession()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .firstElement()
                .map(it -> it.session.getTitle())
                .subscribe(res -> dataSource.trackTab(type, res), throwable -> {
                    Logger.error("SessionPresenter", "Unable to track tab", throwable);
                });
    }

    @Override
    public boolean onBackPressed() {
        return backHandler.onBackPressed();
    }
}
