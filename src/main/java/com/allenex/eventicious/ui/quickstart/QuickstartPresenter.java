/*
 * Drives the quickstart screen. On attach it loads the profile info and binds it to the view; on a
 * click it runs the sign-in and hands the result to the post-auth listener. View states travel
 * through a publish relay that is observed on the main thread, so states pushed from worker
 * threads still reach the view there. Unauthorized load errors use a second relay that waits 1.5
 * seconds and then replaces the screen with registration. All subscriptions live in one composite,
 * which detach clears.
 */
package com.allenex.eventicious.ui.quickstart;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.api.user.QuickstartInfo;
import com.allenex.eventicious.services.auth.AuthError;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationPresenter;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

/**
 * An implementation of a quickstart presenter.
 */
final class QuickstartPresenter extends BaseRegistrationPresenter implements Quickstart.Presenter
{
	private final Quickstart.DataSource dataSource;
	private final Quickstart.Navigator navigator;
	/**
	 * A PublishRelay keeps nothing, so a state accepted while no attach subscription is active is
	 * lost.
	 */
	private final Relay<Quickstart.View.State> stateRelay = PublishRelay.create();
    private final Relay<Object> errorRelay = PublishRelay.create();
	private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private final PostAuth.ActionListener postAuth;
    private final int requestCode;
    /**
     * Set by attach and not cleared by detach; signIn and loadInfo do nothing while it is still
     * null.
     */
    private Quickstart.View view;

    QuickstartPresenter(Quickstart.DataSource dataSource, Quickstart.Navigator navigator, PostAuth.ActionListener postAuth, int requestCode)
	{
		super(dataSource, navigator);

		this.dataSource = dataSource;
		this.navigator = navigator;
        this.postAuth = postAuth;
        this.requestCode = requestCode;
    }

    @Override
    public void attach(final Quickstart.View view)
    {
        this.view = view;

        // Subscribed before loadInfo below, so that the LOADING state it pushes is delivered.
        disposables.add(stateRelay.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(StateConsumer.create(view)));
        // Only unauthorized load errors reach this relay. Each is delayed 1500 ms and then
        // replaces the screen with registration.
        disposables.add(errorRelay.delay(1500L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((o) -> {
            navigator.replaceWithRegistration();
        }));

        loadInfo();
    }

    @Override
    public void detach()
    {
        disposables.clear();
    }

    @Override
    public void signIn(final int action)
    {
        final Quickstart.View view = this.view;

        if (view == null)
        {
            return;
        }

		// Action 1 comes from the view's enter button and action 2 from its edit button. Each is
		// tracked and selects the matching SIGNING_IN state.
		final Quickstart.View.State state;

        switch (action)
        {
            case 1:
				dataSource.getTracker().trackQuickstartSignIn();
                state = Quickstart.View.State.SIGNING_IN_1;
                break;

            case 2:
                state = Quickstart.View.State.SIGNING_IN_2;
				dataSource.getTracker().trackQuickstartEdit();
                break;

            default:
                state = null;
                break;
        }

		dataSource.getTracker().trackAuthAction(requestCode, 16);

        final Single<PostAuth.Action> source = dataSource.signIn();

        // doOnSubscribe sits after subscribeOn and observeOn, so the signing-in state is pushed on
        // the subscribing thread at subscription, before the call starts on the io scheduler.
        disposables.add(source.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe(result -> {
                             stateRelay.accept(state);
                         })
                .subscribe(postAuth, (Consumer<Throwable>)(throwable -> {
                    // Any failure first pushes SIGN_IN_ERROR, which re-enables the controls. The
                    // dialog code is then 1 for a declined auth, 2 for premoderation and 3 for
                    // every other error, and it returns through onErrorConfirmed.
                    stateRelay.accept(Quickstart.View.State.SIGN_IN_ERROR);

                    if (throwable instanceof AuthError)
                    {
                        final AuthError error = (AuthError) throwable;

                        switch (error.getReason())
                        {
                            case DECLINED:
                                view.showError(1, R.string.quickstart_error_declined);
                                break;

                            case PREMODERATION:
                                view.showError(2, R.string.quickstart_error_moderation);
                                break;

                            default:
                                view.showError(3, R.string.error_api);
                        }
                    }
                    else if (ApiException.isForbidden(throwable))
                    {
                        // A forbidden API response that is not an AuthError is shown as user not
                        // found.
                        view.showError(3, R.string.auth_signup_name_user_not_found);
                    }
                    else
                    {
                        view.showError(3, R.string.error_api);
                    }
                })));
    }

	@Override
	public boolean canGoBack()
	{
		dataSource.getTracker().trackQuickstartBack();
		return super.canGoBack();
	}

    @Override
    public void retry()
    {
        if (view != null)
        {
            // The error panel is hidden and the spinner shown at once. loadInfo then pushes
            // LOADING, which the view animates as a retry from NETWORK_ERROR.
            view.hideError();
            view.showProgress();
        }

        loadInfo();
    }

    @Override
    public void onErrorConfirmed(final int errorCode)
    {
        // Only code 2, from the premoderation dialog, has a follow-up: the menu opens when
        // isProfileIncomplete emits true. Otherwise, or on error, the screen stays as it is.
        if (errorCode == 2)
        {
            disposables.add(dataSource.isProfileIncomplete()
                    .filter((io.reactivex.functions.Predicate<Boolean>) (isRegistered) -> isRegistered)
                    .subscribe((ignored) -> navigator.openMenu(), (throwable) -> { }));
        }
    }

    @Override
    public void changeUser()
    {
        dataSource.getTracker().trackQuickstartChangeUser();
        navigator.openRegistration();
    }

    private void loadInfo()
    {
        final Quickstart.View view = this.view;

        if (view == null)
        {
            return;
        }

        // doOnSubscribe, doOnError and doOnSuccess sit above subscribeOn, so the LOADING, error
        // and CONTENT signals fire on the io thread. The relays observe on the main thread, which
        // carries those signals to the view there.
        disposables.add(dataSource.getQuickstartInfo()
                .map((Function<QuickstartInfo, ViewData>) ViewData::from)
                .doOnSubscribe((ignored) -> stateRelay.accept(Quickstart.View.State.LOADING))
                .doOnError((throwable) -> {
                    // An unauthorized error leaves the state at LOADING and goes to the
                    // registration redirect; any other error shows the network error state.
                    if (ApiException.isUnauthorized(throwable))
                    {
                        errorRelay.accept(throwable);
                    }
                    else
                    {
                        stateRelay.accept(Quickstart.View.State.NETWORK_ERROR);
                    }
                })
                .doOnSuccess((Consumer<ViewData>)(data -> stateRelay.accept(Quickstart.View.State.CONTENT)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((viewData -> viewData.bindTo(view)), (throwable) -> {
                    // Already reported through doOnError above.
                }));
    }

	/**
	 * Holds the formatted name and the raw photo, company and position values. bindTo pushes them
	 * to the view from the main-thread subscriber in loadInfo.
	 */
	private static final class ViewData
    {
        private final String name;
        private final String imageUrl;
        private final String company;
        private final String position;

        static ViewData from(QuickstartInfo info)
        {
            return new ViewData(ContactFormatter.formatName(info.getFirstName(), info.getLastName()), info.getPhotoUrl(), info.getCompany(), info.getPosition());
        }

        private ViewData(String name, String imageUrl, String companyName, String companyPosition)
        {
            this.name = name;
            this.imageUrl = imageUrl;
            this.company = companyName;
            this.position = companyPosition;
        }

        void bindTo(Quickstart.View view)
        {
            view.setName(name);
            view.setImage(imageUrl);
            view.setCompany(company, position);
        }
    }
}
