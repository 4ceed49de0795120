/*
 * Renders the quickstart card and turns each state the presenter sets into an animated transition.
 * setState looks up the transition from the last state to the new one in StateTransition. The
 * matching pair goes through a relay that onAttachedToWindow subscribes with concatMapCompletable,
 * so all of one transition's animations finish before the next begins. Clicks on the enter, edit,
 * change-user and error views call straight into the presenter. The window attach and detach
 * callbacks start the presenter after the relay subscription and stop it before disposing that
 * subscription.
 */
package com.allenex.eventicious.ui.quickstart;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.ui.auth.AuthToolbarView;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.utils.ProgressBarTints;
import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations2;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.common.widget.ProgressButton;
import com.allenex.openplant1.mercurydevelios.R;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Quickstart view.
 */
final class QuickstartView extends FrameLayout implements ConfirmationView, ContentView, Quickstart.View
{
    private static final String TAG = "QuickstartView";
    /**
     * Carries the new state with its transition, since SIGNING_IN animates differently for
     * SIGNING_IN_1 and SIGNING_IN_2.
     */
    private final Relay<Pair<State, StateTransition>> transitionRelay = PublishRelay.create();
    private final Picasso picasso;
    private final TextView nameView;
    private final ImageView photoView;
    private final TextView companyView;
    private final TextView positionView;
    private final ViewGroup contentLayout;
    private final ProgressBar progressBar;
    private final ViewGroup errorView;
    private final ProgressButton enterButton;
    private final ProgressBar signInProgress;
    private final ImageButton editButton;
    private final AuthToolbarView toolbar;
    private Quickstart.Presenter presenter;
    /**
     * Starts as null, which only the LOADING transition accepts as its source.
     */
    private State lastState;
    private final io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

    public QuickstartView(Context context)
    {
        this(context, null);
    }

    public QuickstartView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public QuickstartView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // The context is wrapped in the profile card theme, so getContext() below and the inflated
        // layout use that theme.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Profile_Card), attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_quickstart, this);

        picasso = Picasso.get();
        nameView = (TextView)findViewById(R.id.quickstart_card_name);
        photoView = (ImageView)findViewById(R.id.quickstart_card_photo);
        companyView = (TextView)findViewById(R.id.quickstart_card_company);
        positionView = (TextView)findViewById(R.id.quickstart_card_position);
        enterButton = (ProgressButton)findViewById(R.id.quickstart_card_login);
        final Button changeUserButton = (Button)findViewById(R.id.quickstart_change_user);
        contentLayout = (ViewGroup)findViewById(R.id.quickstart_card_content);
        progressBar = (ProgressBar)findViewById(R.id.quickstart_progress);
        errorView = (ViewGroup)findViewById(R.id.quickstart_error_view);
        signInProgress = (ProgressBar)findViewById(R.id.quickstart_signin_progress);
        editButton = (ImageButton)findViewById(R.id.quickstart_card_edit);
        toolbar = (AuthToolbarView)findViewById(R.id.quickstart_card_toolbar);

		toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);

        // The presenter is read at click time, so setPresenter must run before the user can tap.
        // The 1 and 2 tell the presenter which button started the sign-in.
        enterButton.setOnClickListener(view -> presenter.signIn(1));
		enterButton.setHasProgress(true);
		enterButton.setTitle(R.string.quickstart_signin);

        final ColorStateList textColor = ContextCompat.getColorStateList(getContext(), R.color.text_color_button);

		// getColorStateList can return null, in which case the button keeps its default tint.
		if (textColor != null)
		{
			enterButton.setTintColor(textColor);
		}

        editButton.setOnClickListener(view -> presenter.signIn(2));

        changeUserButton.setOnClickListener(v -> presenter.changeUser());

        errorView.setOnClickListener(v -> presenter.retry());

        ProgressBarTints.setIndeterminateTint(progressBar, ThemeUtils.resolveColor(getContext(), R.attr.colorControlNormal));
        ProgressBarTints.setIndeterminateTint(signInProgress, ContextCompat.getColor(getContext(), R.color.white));
    }

	private boolean onMenuItemClicked(final MenuItem item)
	{
		final int id = item.getItemId();

		switch (id)
		{
			case R.id.menu_skip:
				presenter.logoutAndGoBack();
				return true;

			case R.id.menu_exit:
				presenter.skipRegistration();
				return true;

			default:
				return false;
		}
	}

    void setPresenter(Quickstart.Presenter presenter)
    {
        this.presenter = presenter;
    }

    AuthToolbarView getToolbar()
    {
        return toolbar;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

		// Each transition's Completables are merged to run together. concatMapCompletable waits
		// for them before taking the next pair, and onErrorComplete keeps a failed animation from
		// ending the stream.
		final io.reactivex.disposables.Disposable disposable1 = transitionRelay
                .concatMapCompletable((info) -> {
                    final State state = info.first;
                    final StateTransition transition = info.second;
                    final List list = new LinkedList<>();

                    // The edit icon fades out only when sign-in starts from the edit button. It is
                    // left as it is for the enter button and fades back in for every other
                    // transition.
                    if (transition == StateTransition.SIGNING_IN)
                    {
                        if (state == State.SIGNING_IN_2)
                        {
                            list.add(ViewAnimations2.fadeImageAlpha(editButton, 0f));
                        }
                    }
                    else
                    {
                        list.add(ViewAnimations2.fadeImageAlpha(editButton, 1f));
                    }

                    switch (transition)
                    {
                        case LOADING:
                            list.add(ViewAnimations2.animateView(progressBar));
                            break;

                        case NETWORK_ERROR:
                            list.add(ViewAnimations2.fadeOut(progressBar));
                            list.add(ViewAnimations2.fadeOut(contentLayout));
                            list.add(ViewAnimations2.animateView(errorView));
                            break;

                        case RETRY:
                            list.add(ViewAnimations2.fadeOut(errorView));
                            list.add(ViewAnimations2.animateView(progressBar));
                            break;

                        case LOADED:
                            list.add(ViewAnimations2.fadeOut(progressBar));
                            list.add(ViewAnimations2.animateView(contentLayout));
                            break;

                        case SIGNING_IN:
                            // A sign-in from the edit button shows the separate white spinner,
                            // while one from the enter button shows the button's own progress.
                            // Both buttons stop taking clicks until SIGN_IN_ERROR turns them back
                            // on.
                            if (state == State.SIGNING_IN_2)
                            {
                                list.add(io.reactivex.Completable.fromAction(() -> signInProgress.setVisibility(View.VISIBLE)));
                            }
                            else if (state == State.SIGNING_IN_1)
                            {
                                list.add(io.reactivex.Completable.fromAction(ShowProgressAction.of(enterButton)));
                            }

                            list.add(io.reactivex.Completable.fromAction(() -> editButton.setClickable(false)));
                            list.add(io.reactivex.Completable.fromAction(() -> enterButton.setClickable(false)));
                            break;

                        case SIGN_IN_ERROR:
                            // Undoes both sign-in progress styles, whichever was used, and makes
                            // both buttons clickable again.
                            list.add(io.reactivex.Completable.fromAction(() -> signInProgress.setVisibility(View.GONE)));
                            list.add(io.reactivex.Completable.fromAction(HideProgressAction.of(enterButton)));
                            list.add(io.reactivex.Completable.fromAction(() -> editButton.setClickable(true)));
                            list.add(io.reactivex.Completable.fromAction(() -> enterButton.setClickable(true)));
                            break;

                        default:
                            Logger.error(TAG, "Unknown transition, failed to process: %s", transition);
                    }

                    return io.reactivex.Completable.merge(list).onErrorComplete();
                })
                .subscribe();

        disposable.add(disposable1);

		// Called after the relay subscription above, because attach at once pushes LOADING, which
		// the relay would otherwise drop.
		presenter.attach(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // The presenter is detached before the transition subscription is disposed. clear leaves
        // the composite reusable for the next attach.
        presenter.detach();

        disposable.clear();
    }

    @Override
    public void setName(String name)
    {
        nameView.setText(name);
    }

    @Override
    public void setImage(String url)
    {
        // Cancelling first stops an earlier load from overwriting this image. An empty or null url
        // shows the default avatar.
        picasso.cancelRequest(photoView);

        if (!TextUtils.isEmpty(url))
        {
            // The request is tagged with the view, and the avatar stands in while loading and on
            // failure. The cast gives Picasso's into the platform ImageView type.
            picasso
                    .load(url)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .fit()
                    .centerCrop()
                    .tag(photoView)
                    .into((android.widget.ImageView) photoView);
        }
        else
        {
            photoView.setImageResource(R.drawable.avatar);
        }
    }

    @Override
    public void setCompany(String company, String role)
    {
        setOptionalText(companyView, company);
        setOptionalText(positionView, role);
    }

    @Override
    public void setState(State state)
    {
        pushState(state);
    }

    @Override
    public void showProgress()
    {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void hideError()
    {
        // INVISIBLE rather than GONE, so the panel keeps its space in the layout.
        errorView.setVisibility(INVISIBLE);
    }

    @Override
    public void showError(final int errorCode, final int error)
    {
        // Only the OK button reports the code back; dismissing the cancelable dialog another way
        // calls nothing.
        new AlertDialog.Builder(getContext()).setMessage(error)
                .setCancelable(true)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> presenter.onErrorConfirmed(errorCode))
                .show();
    }

    private static void setOptionalText(TextView view, String text)
    {
        // Null or empty text hides the view with GONE, so it takes no space; any other text makes
        // it visible again.
        if (TextUtils.isEmpty(text))
        {
            view.setVisibility(GONE);
        }
        else
        {
            view.setVisibility(VISIBLE);
            view.setText(text);
        }
    }

    @Override
    public boolean onBackPressed()
    {
        return presenter.canGoBack();
    }

    private void pushState(final State state)
    {
        // An unmatched pair is logged and not animated, yet it still becomes lastState, so the
        // next lookup starts from the new state.
        final StateTransition transition = StateTransition.find(lastState, state);

        if (transition == null)
        {
            Logger.error(TAG, "State transition didn't match: %s -> %s", lastState, state);
        }

        lastState = state;

        if (transition != null)
        {
            transitionRelay.accept(Pair.create(state, transition));
        }
    }

    @Override
    public String getScreenName()
    {
        return "Auth: Sign in as";
    }

    /**
     * Each constant lists the states it may start from and lead to. find returns the first
     * constant, in declaration order, whose sets hold both states. For example, CONTENT to
     * SIGNING_IN_2 matches SIGNING_IN, while CONTENT to LOADING matches nothing.
     */
    private enum StateTransition
    {
        LOADING(null, State.LOADING),
        LOADED(State.LOADING, State.CONTENT),
        NETWORK_ERROR(State.LOADING, State.NETWORK_ERROR),
        RETRY(State.NETWORK_ERROR, State.LOADING),
        SIGNING_IN(new HashSet(Arrays.asList(State.CONTENT, State.SIGN_IN_ERROR)), new HashSet(Arrays.asList(State.SIGNING_IN_1, State.SIGNING_IN_2))),
        SIGN_IN_ERROR(new HashSet(Arrays.asList(State.SIGNING_IN_1, State.SIGNING_IN_2)), Collections.singleton(State.SIGN_IN_ERROR));

        private final Set<State> from;
        private final Set<State> to;

        StateTransition(State from, State to)
        {
            // Collections.singleton accepts null, which lets LOADING take the initial null state
            // as its source.
            this(Collections.singleton(from), Collections.singleton(to));
        }

        StateTransition(Set<State> from, Set<State> to)
        {
            this.from = from;
            this.to = to;
        }

        static StateTransition find(final State from, final State to)
        {
            for (final StateTransition transition : values())
            {
                if (transition.from.contains(from) && transition.to.contains(to))
                {
                    return transition;
                }
            }

            return null;
        }

        @Override
        public String toString()
        {
            // Prints both sets, for example [[LOADING] -> [CONTENT]] for LOADED, as the
            // unknown-transition log shows it.
            return String.format("[%s -> %s]", from, to);
        }
    }
}
