/*
 * Hosts a React Native screen inside the Flow view hierarchy, showing progress, a ReactRootView
 * running the component, or a retryable network-error placeholder as the presenter directs through
 * ReactContract. The ReactInstanceManager is built lazily in showReact and lives until
 * onViewDestroyed. Between onViewAppeared and onViewDisappeared, an activity lifecycle listener
 * forwards activity start and stop to it as host resume and pause. Back presses and activity
 * results go to React when the instance exists and to the presenter otherwise. Lifecycle events
 * are also passed on to the EventiciousReactPackage.
 */
package com.allenex.eventicious.ui.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.allenex.eventicious.App;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.common.lifecycle.ViewLifecycle;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.utils.ProgressBarTints;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgePresenter;
import com.allenex.eventicious.ui.common.widget.compat.ToolbarCompat;
import com.allenex.openplant1.mercurydevelios.R;

import flow.Flow;

final class ReactView extends FrameLayout implements DefaultHardwareBackBtnHandler,
        ConfirmationView,
        BasePresenter.RefreshListener,
        ContentView,
        ViewLifecycle,
        ReactContract.ReactView {

    /**
     * Request code for the overlay permission settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 1111;

    private final ReactRootView reactView;
    private final View errorView;
    private final ViewStub placeholderStub;
    private final Toolbar errorToolbar;
    private final ProgressBar progressView;

    /**
     * Inflated from placeholderStub on the first showError and reused afterwards.
     */
    private View placeholderView;

    private ReactContract.ReactPresenter presenter;
    /**
     * Null until showReact builds it, and null again after onViewDestroyed; the methods below
     * check it before use.
     */
    private ReactInstanceManager react;
    private EventiciousReactPackage reactPackage;

    private String screenName;

    /**
     * Registered only while the view is shown, so activity start and stop resume or pause React
     * only for a visible screen.
     */
    private final Application.ActivityLifecycleCallbacks activityListener = new com.allenex.eventicious.app.ActivityLifecycleAdapter() {

        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
            if (react != null) {
                react.onHostResume(activity, ReactView.this);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);
            if (react != null) {
                react.onHostPause(activity);
            }
        }
    };

    public ReactView(Context context) {
        this(context, null);
    }

    public ReactView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_react, this);

        reactView = findViewById(R.id.react_view);
        errorView = findViewById(R.id.react_error_view);
        placeholderStub = findViewById(R.id.react_placeholder_stub);
        // A themed inflater gives the placeholder the network placeholder style instead of the
        // screen's theme.
        placeholderStub.setLayoutInflater(LayoutInflater
                .from(new ContextThemeWrapper(context ,R.style.Eventicious_Theme_Network_Placeholder)));

        errorToolbar = findViewById(R.id.react_error_toolbar);
        final int toolbarTextColor = ContextCompat.getColor(getContext(), R.color.dark);
        errorToolbar.setTitleTextColor(toolbarTextColor);
        errorToolbar.setNavigationPresenter(new ToolbarBadgePresenter(getContext()));
        // When neither React nor the presenter takes the back press, the toolbar leaves the screen
        // through Flow.
        errorToolbar.setNavigationOnClickListener(v -> {
            if (!onBackPressed()) {
                Flow.get(v).goBack();
            }
        });
        ToolbarCompat.tintIcons(errorToolbar, toolbarTextColor);

        progressView = findViewById(R.id.react_progress);
        ProgressBarTints.setIndeterminateTint(progressView, ContextCompat.getColor(getContext(), R.color.lightish_blue));
    }

    void setPresenter(ReactContract.ReactPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewAppeared() {
        // With no React instance yet, attaching the presenter lets it call back into this view.
        // Once React exists, it is only resumed.
        App.get(getContext()).registerActivityLifecycleCallbacks(activityListener);
        if (react != null) {
            react.onHostResume(getActivity(), ReactView.this);
            if (reactPackage != null) {
                reactPackage.onViewAppeared();
            }
        } else {
            presenter.attach(this);
        }
    }

    @Override
    public void onViewDisappeared() {
        App.get(getContext()).unregisterActivityLifecycleCallbacks(activityListener);
        // The presenter is detached even when React is running; onViewAppeared reattaches it only
        // while no React instance exists.
        presenter.detach();
        if (react != null) {
            react.onHostPause(getActivity());
            if (reactPackage != null) {
                reactPackage.onViewDisappeared();
            }
        }
    }

    @Override
    public void onViewDestroyed() {
        if (react != null) {
            final Activity activity = getActivity();
            // Tear-down order: tell React the host is gone, unmount the root view, then destroy
            // the instance. Setting it to null lets a later showReact build a fresh one.
            react.onHostDestroy(activity);
            reactView.unmountReactApplication();
            react.destroy();
            react = null;
            if (reactPackage != null) {
                reactPackage.onViewDestroyed();
            }
        }
    }

    @Override
    public void setTitle(String title) {
        errorToolbar.setTitle(title);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public void showReact(ReactContract.ReactModel.ReactComponent component) {
        // Builds at most one instance per view; calls made while React exists are ignored.
        if (react == null) {
            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication((Application) getContext().getApplicationContext())
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                    .setUseDeveloperSupport(false)
                    .addPackage(new MainReactPackage())
                    .addPackage(reactPackage = new EventiciousReactPackage(getContext()))
                    .addPackage(new ImagePickerPackage())
                    .addPackage(new SvgPackage());

            // LINK loads a bundle packaged as an asset named by path, and ZIP loads a bundle file
            // at path. Other types keep the builder's default bundle source.
            switch (component.type) {
                case LINK:
                    builder = builder.setBundleAssetName(component.path);
                    break;
                case ZIP:
                    builder = builder.setJSBundleFile(component.path);
                    break;
                default:
                    break;
            }

            // The instance starts in BEFORE_RESUME and is resumed right after the application
            // starts, so the component runs without waiting for the next onViewAppeared.
            react = builder.build();
            reactView.startReactApplication(react, component.componentName, component.initialProps);
            if (react != null) {
                react.onHostResume(getActivity(), ReactView.this);
            }
        }
    }

    @Override
    public void showError() {
        if (placeholderView == null) {
            // The retry listener is set once, at inflation. Retry hides the error view and asks
            // the presenter to load again through onResume.
            placeholderView = placeholderStub.inflate();
            placeholderView.findViewById(R.id.network_placeholder_retry_button)
                    .setOnClickListener(v -> {
                        errorView.setVisibility(INVISIBLE);
                        presenter.onResume();
                    });
        }
        ViewAnimations.fadeIn(errorView, ViewAnimations.EMPTY_ACTION);
    }

    @Override
    public void showOverlayPermissionRequest() {
        // Opens the system screen for drawing over other apps for this package; the result comes
        // back through onActivityResult.
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
        getActivity().startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(GONE);
    }

    @Override
    public boolean onBackPressed() {
        // While React is running, back is always consumed and handed to JavaScript, which calls
        // invokeDefaultOnBackPressed if it does not handle it.
        if (react != null) {
            react.onBackPressed();
            return true;
        }
        return presenter.handlesBack();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when JavaScript does not handle back. The presenter decides what
        // happens, and its return value is not used.
        presenter.handlesBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (react != null) {
            // Once React exists, every result goes to it, including the overlay permission one.
            // The presenter hears about that request only before React is built.
            react.onActivityResult(getActivity(), requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_OVERLAY_PERMISSION) {
            presenter.onOverlayPermissionResult();
        }
    }

    private Activity getActivity() {
        return com.allenex.eventicious.ui.UiServices.from(getContext()).getActivityService().getActivity();
    }
}
