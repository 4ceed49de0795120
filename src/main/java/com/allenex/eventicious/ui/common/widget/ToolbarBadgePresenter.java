/*
 * Shows or hides a small badge dot inside toolbar icons according to the app's badge count.
 * applyBadge finds the badge layer in an icon, swaps in a non-tinted badge background when needed,
 * and publishes that drawable. subscribe turns the badge stream into a visibility flag. On the
 * main thread it sets the latest drawable's alpha to 255 or 0 whenever either value changes.
 * unsubscribe clears both subscriptions, and subscribe may be called again afterwards.
 */
package com.allenex.eventicious.ui.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.util.Pair;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.app.badge.Badge;
import com.allenex.eventicious.ui.common.drawable.NonTintableDrawable;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public final class ToolbarBadgePresenter implements Toolbar.Presenter {

    private final Context context;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Behavior relays hold the latest visibility and drawable, so combineLatest emits once both
     * have a value, whichever arrives first.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<Boolean> visibilitySubject = com.jakewharton.rxrelay2.BehaviorRelay.create();
    private final com.jakewharton.rxrelay2.BehaviorRelay<Drawable> drawableSubject = com.jakewharton.rxrelay2.BehaviorRelay.create();

    private final AppProvider.BadgeSource counterProvider;

    public ToolbarBadgePresenter(Context context) {
        this.context = context;
        this.counterProvider = App.get(context).getComponent().getAppPresenter();
    }

    @Override
    public void subscribe() {
        disposables.add(counterProvider.badges()
                .map(badge -> {
                    // Only count badges are inspected and any other badge kind maps to 0; a count
                    // of 3 gives visible, 0 gives hidden.
                    if (badge instanceof Badge.CountBadge) {
                        return (Integer) ((Badge.CountBadge) badge).getValue();
                    }
                    return 0;
                })
                .map(value -> value > 0)
                .distinctUntilChanged()
                .subscribe(visibilitySubject));

        // Emits on a change to either relay, so a drawable applied later still receives the
        // current visibility.
        disposables.add(Observable.combineLatest(visibilitySubject,
                drawableSubject,
                (visible, drawable) -> new Pair<>(drawable, visible))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> pair.first.setAlpha(pair.second ? 255 : 0)));
    }

    @Override
    public void unsubscribe() {
        disposables.clear();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void applyBadge(Drawable icon) {
        // Unwraps a support DrawableWrapper to reach the LayerDrawable beneath; icons without a
        // toolbar_icon_badge layer are left unchanged.
        if (icon instanceof DrawableWrapper) {
            icon = ((DrawableWrapper) icon).getWrappedDrawable();
        }
        if (icon instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) icon;
            Drawable backgroundBadge = layers.findDrawableByLayerId(R.id.toolbar_icon_badge);
            if (backgroundBadge == null) {
                return;
            }
            // An existing NonTintableDrawable is reused as is, so applying the same icon twice
            // keeps its alpha; a new background starts hidden at alpha 0.
            if (!(backgroundBadge instanceof NonTintableDrawable)) {
                backgroundBadge = new NonTintableDrawable(ContextCompat.getDrawable(context,
                        R.drawable.badge_small_background));
                backgroundBadge.setAlpha(0);
            }

            // mutate detaches this drawable from state shared with other drawables from the same
            // resource before its layer is replaced.
            layers.mutate();
            layers.setDrawableByLayerId(R.id.toolbar_icon_badge, backgroundBadge);
            drawableSubject.accept(backgroundBadge);
        }
    }
}
