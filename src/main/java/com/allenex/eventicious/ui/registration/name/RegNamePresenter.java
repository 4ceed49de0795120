/*
 * Drives the name step. While a view is attached, it follows the typed name to enable the continue
 * button and remember the trimmed text. On continue, it asks the model to look the name up and
 * then routes to search or sign-up or shows an error. As the providers' listener it also receives
 * social login results and hands a successful action to the post-auth listener. Subscriptions go
 * into one CompositeDisposable that detachView clears, and callbacks check that a view is still
 * attached.
 */
package com.allenex.eventicious.ui.registration.name;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.services.auth.AuthError;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationPresenter;
import com.allenex.eventicious.ui.registration.social.AuthProvider;
import com.allenex.openplant1.mercurydevelios.R;

final class RegNamePresenter extends BaseRegistrationPresenter implements RegName.Presenter {

    /**
     * Shared by the name streams and every lookup and login request, so a detach cancels all of
     * them together.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private final RegName.Model model;

    private final RegName.Navigator router;

    private final PostAuth.ActionListener postAuth;

    private RegName.NameView view;
    /**
     * Holds the last trimmed name emitted by the view; it stays null until the name stream first
     * emits.
     */
    private String enteredName;

    RegNamePresenter(@NonNull RegName.Model model,
                     @NonNull RegName.Navigator router,
                     @NonNull PostAuth.ActionListener postAuth) {
        super(model, router);
        this.model = model;
        this.router = router;
        this.postAuth = postAuth;
    }

    @Override
    public void attachView(@NonNull RegName.NameView view) {
        this.view = view;

        // Whitespace-only text counts as empty: "  " disables continue, while " Ann " enables it.
        disposables.add(view.name()
                .map(name -> !TextUtils.isEmpty(name.trim()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ContinueEnabledConsumer.create(view)));

        // view.name() is subscribed a second time, so the stored name follows the same text but
        // trimmed, e.g. " Ann " becomes "Ann".
        disposables.add(view.name()
                .map(String::trim)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(name -> enteredName = name));
    }

    @Override
    public void detachView() {
        view = null;

        disposables.clear();
    }

    @Override
    public void onContinueClicked() {
        // Nothing to search until the name stream has emitted.
        if (enteredName == null) {
            return;
        }

        if (view != null) {
            // Continue is turned off before the request starts and is turned back on only by the
            // error paths below.
            view.setContinueEnabled(false);
        }

        disposables.add(model.findUser(enteredName)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(ignored -> {
                    if (view != null) {
                        view.showProgress();
                    }
                })
                .subscribe((io.reactivex.functions.Consumer<RegName.Model.Command>) command -> {
                    if (view != null) {
                        switch (command) {
                            case SHOW_SIGN_UP:
                                // The two navigation branches leave progress shown and continue
                                // off while the router moves to the next screen.
                                router.openSignUp(enteredName);
                                break;
                            case SHOW_SEARCH_RESULT:
                                router.openSearch(enteredName);
                                break;
                            case SHOW_USER_NOT_FOUND_ERROR:
                                view.setContinueEnabled(true);
                                view.hideProgress();
                                view.clearName();

                                view.showError(3, R.string.auth_signup_name_user_not_found);
                                break;
                        }
                    }
                }, (io.reactivex.functions.Consumer<Throwable>) error -> {
                    if (view != null) {
                        view.setContinueEnabled(true);
                        view.hideProgress();

                        // Network failures get their own message; every other error shows the
                        // generic API message.
                        if (error instanceof NetworkException) {
                            view.showError(3, R.string.error_network);
                        } else {
                            view.showError(3, R.string.error_api);
                        }
                    }
                }));
    }

    @Override
    public void onErrorAcknowledged(int action) {
        switch (action) {
            // Action 2 comes from the premoderation error in onSuccess. Once it is confirmed, the
            // menu opens only if the profile is incomplete, and a failed check is ignored.
            case 2:
                disposables.add(model
                        .isProfileIncomplete()
                        .filter((io.reactivex.functions.Predicate<Boolean>) b -> b)
                        .subscribe(b -> router.openMenu(), (throwable) -> { }));
                break;
            default:
        }
    }

    @Override
    public boolean canGoBack() {
        // Lets the model record analytics before the base presenter decides whether back is
        // allowed.
        model.onBackPressed();

        return super.canGoBack();
    }

    @Override
    public void onCancel() {}

    @Override
    public void onSuccess(@NonNull AuthProvider.AuthProfile authProfile) {
        // Called by the social providers with a profile; the model logs in and maps the result,
        // and the resulting action goes straight to postAuth as the success consumer.
        disposables.add(model.authenticateSocial(authProfile)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(ignored -> {
                    if (view != null) {
                        view.showProgress();
                        view.setContinueEnabled(false);
                    }
                })
                .subscribe(postAuth, (io.reactivex.functions.Consumer<Throwable>) error -> {
                    if (view != null) {
                        view.hideProgress();
                        view.setContinueEnabled(true);

                        if (error instanceof AuthError) {
                            // Declined and premoderation rejections show distinct messages with
                            // actions 1 and 2; only action 2 triggers a follow-up in
                            // onErrorAcknowledged.
                            switch (((AuthError)error).getReason()) {
                                case DECLINED:
                                    view.showError(1, R.string.quickstart_error_declined);
                                    break;
                                case PREMODERATION:
                                    view.showError(2, R.string.quickstart_error_moderation);
                                    break;
                                default:
                                    view.showError(3, R.string.error_api);
                            }
                        } else {
                            // A forbidden API response is shown as the user-not-found message.
                            if (ApiException.isForbidden(error)) {
                                view.showError(3, R.string.auth_signup_name_user_not_found);
                            } else {
                                view.showError(3, R.string.error_api);
                            }
                        }
                    }
                }));
    }

    @Override
    public void onError(Throwable e) {
        // Reported by a social provider; restores the controls and shows the generic API error.
        if (view != null) {
            view.hideProgress();
            view.setContinueEnabled(true);

            view.showError(3, R.string.error_api);
        }
    }
}
