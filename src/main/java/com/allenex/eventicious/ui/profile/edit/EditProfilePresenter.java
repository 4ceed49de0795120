/*
 * Drives the profile editor screen: attachView loads the profile sections, keeps the raw list for
 * progress scoring, turns it into recycler rows for the view, and subscribes to country code
 * changes, the completion percent and field edits from the view. Each field edit runs the model's
 * updaters for that field and then recomputes the percent. The percent reaches the view through a
 * BehaviorRelay, so a re-attached view gets the latest value. Subscriptions made in attachView
 * share one CompositeDisposable that detachView clears, while saveProfile is untracked and checks
 * for a detached view before every view call. Navigation goes through the router, and unsaved
 * changes and saved instance state go through the model.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.profile.edit.EditProfileContract.EditProfilePresenterContract;
import com.allenex.eventicious.ui.profile.edit.EditProfileContract.EditProfileView;
import com.allenex.eventicious.ui.profile.edit.EditProfileContract.ProfileDataSource;
import com.allenex.eventicious.ui.profile.edit.EditProfileContract.ProfileRouterContract;
import com.allenex.eventicious.ui.profile.edit.data.ProfileChanges;
import com.allenex.eventicious.ui.profile.edit.data.ProfileField;
import com.allenex.eventicious.ui.profile.edit.module.ProfileRowsModule;
import com.allenex.eventicious.utils.TextUtils2;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

final class EditProfilePresenter
        implements EditProfilePresenterContract {

    private static final String TAG = "EditProfilePresenter";

    private final ProfileDataSource model;
    private final ProfileRouterContract router;
    private final AuthFactory.AuthSettings authSettings;

    /**
     * Holds the subscriptions tied to an attached view; clear() in detachView disposes them but
     * leaves the container usable for the next attachView.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * A BehaviorRelay keeps the last percent and replays it to each new subscriber, so a view
     * attached after a computation still receives the value.
     */
    private final com.jakewharton.rxrelay2.Relay<Integer> progressRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();

    /**
     * Raw sections from the last successful load, written on the io thread and read by
     * updateProgress on the main thread; it stays null until a load succeeds, which updateProgress
     * treats as 0 percent.
     */
    private AtomicReference<List<ProfileSection>> sections = new AtomicReference<>();

    private EditProfileView view;

    EditProfilePresenter(ProfileDataSource model,
                         ProfileRouterContract router,
                         AuthFactory.AuthSettings authSettings) {
        this.model = model;
        this.router = router;
        this.authSettings = authSettings;
    }

    @Override
    public void attachView(EditProfileView view) {
        this.view = view;

        // The back button is shown only when the model mode equals 1.
        this.view.setBackButtonVisible(model.getMode() == 1);

        // sections::set runs before the row mapping and before updateProgress, so progress is
        // computed from the freshly loaded list; a failed load sends the user to the menu instead
        // of showing an empty form.
        disposables.add(
                model.loadSections()
                        .doOnSuccess(sections::set)
                        .compose(new RowsMapper(new ProfileRowsModule()))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSuccess(profileFields -> {
                            // Runs on the main thread before the rows reach the view, so section
                            // progress labels and the percent are updated before ViewRowsConsumer
                            // gets the rows.
                            updateProgress();
                        })
                        .subscribe(ViewRowsConsumer.create(view), throwable -> router.openMenu())
        );

        disposables.add(
                model.countryCodeChanges()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::setCountry)
        );

        disposables.add(
                progressRelay.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(ViewProgressConsumer.create(view))
        );

        // No schedulers here, so applyFieldChange runs on whatever thread the view emits field
        // changes from.
        disposables.add(view.fieldChanges().subscribe(this::applyFieldChange));
    }

    @Override
    public void detachView() {
        // The view is nulled after disposal so that saveProfile callbacks and the other methods
        // skip their view calls.
        disposables.clear();
        view = null;
    }

    @Override
    public boolean onBackPressed() {
        // With unsaved changes the press is consumed and the view is asked to confirm closing;
        // true is returned even with no view attached, so back never navigates while changes are
        // pending.
        if (model.hasChanges()) {
            if (view != null) {
                view.requestClose();
            }
            return true;
        }

        return goBack();
    }

    @Override
    public boolean goBack() {
        return router.goBack();
    }

    private void applyFieldChange(ProfileField changedField) {
        // Updaters may change field state such as validity flags, so all of them run before
        // progress is recomputed from the shared section list.
        for (final FieldUpdater updater : model.getUpdaters(changedField)) {
            updater.update();
        }

        updateProgress();
    }

    /**
     * Считает процент заполненности профиля по секциям с обязательными полями и помечает
     * незаполненные секции прибавкой, которую даст их заполнение.
     */
    private void updateProgress() {
        final List<ProfileSection> allSections = sections.get();

        if (allSections == null || allSections.isEmpty()) {
            progressRelay.accept(0);
            return;
        }

        // A section with required fields starts out as empty and is removed once a filled required
        // field is found, so at the end the set holds the sections whose required fields are all
        // blank.
        Set<ProfileSection> sectionEmpty = new HashSet<>();

        // Both counters count sections, not fields: one per section with a required field, and one
        // per such section that has at least one filled required field.
        float requiredFieldsCount = 0;
        float fieldsFilledCount = 0;

        for (final ProfileSection section : allSections) {
            for (final ProfileField field : section.getFields()) {
                if (!field.isRequired()) {
                    continue;
                }

                // Only the first required field of a section adds it and bumps the count, so a
                // section with three required fields counts once.
                if (!sectionEmpty.contains(section)) {
                    sectionEmpty.add(section);
                    requiredFieldsCount++;
                }

                if (!TextUtils2.isEmpty(field.getValue())) {
                    fieldsFilledCount++;
                    if (sectionEmpty.contains(section)) {
                        sectionEmpty.remove(section);
                    }
                    // One filled required field settles the whole section, so its remaining fields
                    // are skipped.
                    break;
                }
            }
        }

        // A truncated share per section: with 3 scored sections, (int)(100 / 3) = 33, shown as
        // "+33%" on each section that is still empty.
        final int scoreForField = (int) ((float) 100 / requiredFieldsCount);

        for (final ProfileSection section : allSections) {
            if (sectionEmpty.contains(section)) {
                section.setProgressLabel(String.format(Locale.US, "+%d%%", scoreForField));
            } else {
                section.setProgressLabel(null);
            }
        }

        // With 2 of 3 sections filled, (int)(100 * 2 / 3) = 66, so truncation can leave a
        // complete-looking total short of 100 only when not all sections are filled.
        final int percent = (int) ((float) 100 * fieldsFilledCount / requiredFieldsCount);
        progressRelay.accept(percent);
    }

    @Override
    public void onFieldAction(ProfileField field) {
        // Missing or unknown actions map to null and are ignored.
        final EditProfileModel.ButtonAction action =
                EditProfileModel.ButtonAction.of(field.getAction());

        if (action == null) {
            return;
        }

        switch (action) {
            case EDIT:
                // The notification settings screen opens only after its title and message load; a
                // failure is logged and nothing opens.
                disposables.add(model.loadNotificationsSettings()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(result -> router.openNotificationsSettings(result.title, result.message),
                                throwable -> Logger.error(TAG, "Failed to load notifications settings: %s", throwable)));
                break;
            case HIDE:
                router.openHideProfile();
                break;
            case LOGOUT:
                if (view != null) {
                    view.showLogoutConfirmation();
                }
                break;
        }
    }

    @Override
    public void onCountryCodeClick() {
        router.openCountrySelector();
    }

    @Override
    public void saveState(Bundle out) {
        // Pending changes are stored as a JSON string under "changes", the key restoreState reads
        // back.
        out.putString("changes", model.getChanges().getJson().toString());
    }

    @Override
    public void restoreState(Bundle in) {
        final JsonObject json = new JsonParser().parse(in.getString("changes"))
                .getAsJsonObject();

        model.setChanges(new ProfileChanges(json));
    }

    @Override
    @SuppressLint("CheckResult")
    public void saveProfile() {
        // The save is not added to disposables, so it continues after detachView; the editor is
        // closed on success only if a view is still attached.
        model.saveProfile()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (view != null) {
                        view.showProgress();
                    }
                })
                .subscribe(() -> {
                    if (view != null) {
                        view.hideProgress();
                        router.closeEditor();
                    }
                }, throwable -> {
                    Logger.error(TAG, "Failed to update profile: %s", throwable);

                    if (view == null) {
                        return;
                    }

                    view.hideProgress();

                    // Network failures and invalid-field failures get their own messages, the
                    // latter using the string resource carried by the exception; anything else
                    // shows the generic API error.
                    if (throwable instanceof NetworkException) {
                        view.showError(R.string.error_network);
                        return;
                    }

                    if (throwable instanceof InvalidFieldException) {
                        view.showError(
                                InvalidFieldException.class.cast(throwable).messageRes
                        );
                        return;
                    }

                    view.showError(R.string.error_api);
                });
    }

    @Override
    public void logout() {
        // The session is invalidated as soon as the chain is subscribed, before the logout request
        // finishes, and the auth logout callback runs only on successful completion; failures are
        // only logged.
        disposables.add(
                model.logout()
                        .doOnSubscribe(disposable -> model.getSession().invalidate())
                        .doOnComplete(authSettings.logoutCallback())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                        }, throwable -> Logger.error(TAG, "Failed to logout: %s", throwable))
        );
    }

    private void setCountry(PhoneCodeItem code) {
        // The model is updated even when no view is attached, so the selected code is kept for the
        // next view.
        model.setCountryCode(code);
        if (view != null) {
            view.setCountryCode(code);
        }
    }

    /**
     * Flattens sections into one display-ordered list: each section row is followed by one row per
     * field, so sections with 3 and 1 fields yield 6 rows.
     */
    private static final class RowsMapper
            implements io.reactivex.SingleTransformer<List<ProfileSection>, List<com.cuttingedge.adapter2recycler.RecyclerItem>> {

        private final ProfileRowsModule rowFactory;

        private RowsMapper(ProfileRowsModule rowFactory) {
            this.rowFactory = rowFactory;
        }

        @Override
        public SingleSource<List<com.cuttingedge.adapter2recycler.RecyclerItem>> apply(Single<List<ProfileSection>> upstream) {
            return upstream.map(this::toRows);
        }

        private List<com.cuttingedge.adapter2recycler.RecyclerItem> toRows(List<ProfileSection> sections) {
            final List<com.cuttingedge.adapter2recycler.RecyclerItem> rows = new LinkedList<>();

            for (final ProfileSection section : sections) {
                rows.add(rowFactory.createSectionRow(section));
                for (final ProfileField field : section.getFields()) {
                    rows.add(rowFactory.createFieldRow(field));
                }
            }

            return rows;
        }
    }
}
