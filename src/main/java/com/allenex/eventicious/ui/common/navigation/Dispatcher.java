package com.allenex.eventicious.ui.common.navigation;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.common.activity.ActivityService;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.navigation.dispatcher.DispatcherListener;

import flow.Direction;
import flow.Flow;
import flow.Traversal;
import flow.TraversalCallback;
import flow.TreeKey;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Shows the screen of the top history key in the container. A key that is a {@link TreeKey} is
 * shown over the screens of its parent keys, which stay in the container beneath it (a search
 * over the screen it searches). Views are built by their {@link ScreenKey}s; a view no longer
 * shown is destroyed. The current top view gets the back key, activity results and permission
 * results, and is told when it appears and disappears.
 */
public final class Dispatcher implements flow.Dispatcher {

    private final List<Object> keys = new ArrayList<>();
    private final Stack<View> views = new Stack<>();

    private ViewGroup container;
    private Analytics analytics;
    private DispatcherListener listener;
    private DispatcherListener sessionManager;
    private DispatcherListener eventManager;
    private DispatcherListener pushService;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /** The screen views that name themselves ({@link ConfirmationView}) are tracked on show. */
    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public void setListener(DispatcherListener listener) {
        this.listener = listener;
    }

    public void setSessionManager(DispatcherListener sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setEventManager(DispatcherListener eventManager) {
        this.eventManager = eventManager;
    }

    public void setPushService(DispatcherListener pushService) {
        this.pushService = pushService;
    }

    @Override
    public void dispatch(final Traversal traversal, final TraversalCallback callback) {
        for (DispatcherListener l : listeners()) {
            l.onStartTraversal(traversal);
        }

        final Object destination = traversal.destination.top();
        final List<Object> newKeys = keyChain(destination);

        final Stack<View> currentStack = new Stack<>();
        currentStack.addAll(views);
        final View currentTop = views.isEmpty() ? null : views.peek();

        if (currentTop != null) {
            traversal.getState(keys.get(keys.size() - 1)).save(currentTop);
        }

        // Views of keys that stay at the same depth are kept; the others are built and put on top.
        final Stack<View> newStack = new Stack<>();
        final Context baseContext = container.getContext();
        for (int i = 0; i < newKeys.size(); i++) {
            final Object key = newKeys.get(i);
            if (i < keys.size() && keys.get(i).equals(key) && i < views.size()) {
                newStack.push(views.get(i));
            } else {
                final View view = ((ScreenKey) key).createView(traversal.createContext(key, baseContext));
                traversal.getState(key).restore(view);
                ViewRegistry.register(view);
                container.addView(view);
                newStack.push(view);
            }
        }

        final View newTop = newStack.peek();
        if (currentTop != null && currentTop != newTop && currentTop instanceof BasePresenter.RefreshListener) {
            ((BasePresenter.RefreshListener) currentTop).onViewDisappeared();
        }

        final StackTransition transition = transitionFor(traversal);
        final Completable animation = transition != null
                ? transition.animateIn(currentStack, newStack)
                : Completable.complete();

        animation.observeOn(AndroidSchedulers.mainThread())
                .onErrorComplete()
                .subscribe(() -> {
                    for (View view : currentStack) {
                        if (!newStack.contains(view)) {
                            destroy(view);
                        }
                    }
                    if (transition != null) {
                        transition.onTransitionEnd(currentStack, newStack);
                    }

                    keys.clear();
                    keys.addAll(newKeys);
                    views.clear();
                    views.addAll(newStack);

                    if (newTop != currentTop) {
                        if (newTop instanceof BasePresenter.RefreshListener) {
                            ((BasePresenter.RefreshListener) newTop).onViewAppeared();
                        }
                        if (analytics != null && newTop instanceof ConfirmationView) {
                            analytics.trackScreen(((ConfirmationView) newTop).getScreenName());
                        }
                    }

                    callback.onTraversalCompleted();

                    for (DispatcherListener l : listeners()) {
                        l.onFinishTraversal(traversal);
                    }
                });
    }

    /**
     * Gives the back key to the current screen.
     *
     * @return whether the screen handled it
     */
    public boolean handleBack() {
        final View top = top();
        return top instanceof ContentView && ((ContentView) top).onBackPressed();
    }

    /**
     * Goes one step back in the history.
     *
     * @return false when the history holds a single screen
     */
    public boolean goBack() {
        return container != null && Flow.get(container).goBack();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final View top = top();
        if (top instanceof ActivityService.ViewLifecycle) {
            ((ActivityService.ViewLifecycle) top).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final View top = top();
        if (top instanceof ActivityService.ViewVisibility) {
            ((ActivityService.ViewVisibility) top).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private View top() {
        return views.isEmpty() ? null : views.peek();
    }

    /**
     * The transition comes from the key being shown, or on a step back from the key being left.
     */
    private static StackTransition transitionFor(Traversal traversal) {
        final Object key = traversal.direction == Direction.BACKWARD && traversal.origin != null
                ? traversal.origin.top()
                : traversal.destination.top();
        return key instanceof TransitionProvider ? ((TransitionProvider) key).transitionFor(traversal) : null;
    }

    /** The key with its parent keys, the outermost first. */
    private static List<Object> keyChain(Object key) {
        final List<Object> chain = new ArrayList<>();
        for (Object k = key; k != null; k = k instanceof TreeKey ? ((TreeKey) k).getParentKey() : null) {
            chain.add(0, k);
        }
        return chain;
    }

    private void destroy(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (ViewRegistry.isRegistered(view)) {
            ViewRegistry.unregister(view);
            if (view instanceof BasePresenter.RefreshListener) {
                ((BasePresenter.RefreshListener) view).onViewDestroyed();
            }
        }
    }

    private List<DispatcherListener> listeners() {
        final List<DispatcherListener> all = new ArrayList<>();
        for (DispatcherListener l : Arrays.asList(listener, sessionManager, eventManager, pushService)) {
            if (l != null) {
                all.add(l);
            }
        }
        return all;
    }
}
