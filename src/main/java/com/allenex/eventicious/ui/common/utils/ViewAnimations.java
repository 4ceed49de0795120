/*
 * Helpers that show and hide views through each view's property animator: fades, scaling in and
 * out, and slides. Most public methods first cancel the view's running animation, so a newer call
 * replaces an older one. Where a method checks for a null view, it runs the callback at once.
 * Fades and scales that find the view already in the target state skip the animation and run the
 * callback directly. Unless a duration is given, it comes from the animation_duration integer
 * resource.
 */
package com.allenex.eventicious.ui.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.allenex.openplant1.mercurydevelios.R;

public final class ViewAnimations {

    /**
     * Placeholder callback for overloads that take none.
     */
    public static final Runnable EMPTY_ACTION = () -> {
    };

    /**
     * Starts the animation already configured on the view's property animator. When the view has
     * not been laid out, the start waits for the next layout pass. The view is then made VISIBLE.
     */
    private static void startWhenLaidOut(@NonNull final View view) {
        if (view.isLaidOut()) {
            view.animate().start();
        } else {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    view.removeOnLayoutChangeListener(this);
                    view.animate().start();
                }
            });
            // Asks the parent for the layout pass the listener waits on, unless the parent is
            // laying out already.
            if (view.getParent() instanceof View) {
                final View parent = (View) view.getParent();
                if (!parent.isInLayout()) {
                    parent.requestLayout();
                }
            }
        }
        // Set even when the start is deferred, so the view shows at its current alpha while it
        // waits for layout.
        view.setVisibility(View.VISIBLE);
    }

    public static void fadeIn(@NonNull final View view) {
        fadeIn(view, EMPTY_ACTION);
    }

    public static void fadeIn(@NonNull final View view, @Nullable final Runnable action) {
        // A null view still runs the callback, so the caller's follow-up work continues.
        if (view == null) {
            if (action != null) {
                action.run();
            }
            return;
        }
        fadeIn(view, 0, view.getContext().getResources().getInteger(R.integer.animation_duration), action);
    }

    public static void fadeIn(@NonNull final View view, int startDelay, @Nullable final Runnable action) {
        if (view == null) {
            if (action != null) {
                action.run();
            }
            return;
        }
        fadeIn(view, startDelay, view.getContext().getResources().getInteger(R.integer.animation_duration), action);
    }

    public static void fadeIn(@NonNull final View view, int startDelay, int duration, final @Nullable Runnable action) {
        if (view == null) {
            if (action != null) {
                action.run();
            }
            return;
        }
        view.animate().cancel();
        // Fades from the current alpha, not from 0: a view that is INVISIBLE at alpha 1 animates
        // from 1 to 1, so it appears at once and the action runs after the duration. A view that
        // is already VISIBLE and opaque goes straight to the action.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() != 1) {
            view.animate()
                    .alpha(1)
                    .setStartDelay(startDelay)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (action != null) {
                                action.run();
                            }
                        }
                    });
            startWhenLaidOut(view);
        } else if (action != null) {
            action.run();
        }
    }

    public static void fadeOut(@NonNull final View view) {
        fadeOut(view, 0, EMPTY_ACTION);
    }

    public static void fadeOut(@NonNull final View view, @Nullable final Runnable action) {
        fadeOut(view, 0, action);
    }

    public static void fadeOut(@NonNull final View view, int startDelay, @Nullable final Runnable action) {
        if (view == null) {
            if (action != null) {
                action.run();
            }
            return;
        }
        fadeOut(view, startDelay, view.getContext().getResources().getInteger(R.integer.animation_duration), View.INVISIBLE, action);
    }

    public static void fadeOut(@NonNull final View view, int startDelay,
                               int duration, final int endVisibility,
                               @Nullable final Runnable action) {
        if (view == null) {
            if (action != null) {
                action.run();
            }
            return;
        }
        view.animate().cancel();
        // Hidden or fully transparent views skip the animation. A GONE view stays GONE, and a
        // VISIBLE view at alpha 0 stays VISIBLE, with the action run at once.
        boolean visible = view.getVisibility() == View.VISIBLE && view.getAlpha() != 0;
        if (visible) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1,0);
            view.animate()
                    .alpha(0)
                    .setStartDelay(startDelay)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Cleared so that later animations on this view do not run this hide
                            // again.
                            view.animate().setListener(null);
                            // endVisibility is INVISIBLE in the shorter overloads, so the view
                            // keeps its layout space.
                            view.setVisibility(endVisibility);
                            if (action != null) {
                                action.run();
                            }
                        }
                    });
            startWhenLaidOut(view);
        } else if (action != null) {
            action.run();
        }
    }

    /**
     * Scales the view in from zero. A view with alpha <= 0 is made VISIBLE and opaque but not
     * animated, and completion runs at once.
     */
    public static void scaleInWhenVisible(@NonNull final View view,
                                          final int startDelay,
                                          final int duration,
                                          @Nullable final Runnable completion) {
        if (view == null) {
            if (completion != null) {
                completion.run();
            }
            return;
        }
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);

        if (view.getAlpha() <= 0) {
            view.setAlpha(1);
            if (completion != null) {
                completion.run();
            }
        } else {
            // Runs the scale-in at once when the view is laid out. Otherwise it runs on the view's
            // next layout change, and the listener removes itself.
            if (view.isLaidOut()) {
                ViewAnimations.scaleIn(view, startDelay, duration, View.VISIBLE, completion);
            } else {
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        view.removeOnLayoutChangeListener(this);
                        ViewAnimations.scaleIn(view, startDelay, duration, View.VISIBLE, completion);
                    }
                });
            }
        }
    }

    public static void scaleOutWhenVisible(@NonNull final View view,
                                           final int startDelay,
                                           final int duration,
                                           @Nullable final Runnable completion) {
        if (view == null) {
            if (completion != null) {
                completion.run();
            }
            return;
        }
        view.animate().cancel();
        // Only alpha is checked, not visibility. Any view with alpha above 0 is scaled out, while
        // one at 0 is just made INVISIBLE and completion runs at once.
        if (view.getAlpha() > 0) {
            if (view.isLaidOut()) {
                ViewAnimations.scaleOut(view, startDelay, duration, View.INVISIBLE, completion);
            } else {
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        view.removeOnLayoutChangeListener(this);
                        ViewAnimations.scaleOut(view, startDelay, duration, View.INVISIBLE, completion);
                    }
                });
            }
        } else {
            view.setVisibility(View.INVISIBLE);
            if (completion != null) {
                completion.run();
            }
        }
    }

    private static void scaleIn(final @NonNull View view,
                                final int startDelay,
                                final int duration,
                                final int endVisibility,
                                final @Nullable Runnable completion) {
        // Starts from zero scale and alpha and grows to full size. The property animator starts by
        // itself on the next frame. withEndAction runs only if the animation is not cancelled, so
        // if a later call on this view cancels it, completion is skipped.
        view.setScaleY(0);
        view.setScaleX(0);
        view.setAlpha(0);
        view.animate()
                .setStartDelay(startDelay)
                .setDuration(duration)
                .scaleX(1)
                .scaleY(1)
                .alpha(1)
                .withEndAction(() -> {
                    view.setVisibility(endVisibility);
                    view.setScaleX(1);
                    view.setScaleY(1);
                    if (completion != null) {
                        completion.run();
                    }
                });
    }

    private static void scaleOut(final @NonNull View view,
                                 final int startDelay,
                                 final int duration,
                                 final int endVisibility,
                                 final @Nullable Runnable completion) {

        // The starting scale is saved and restored after the view grows to 2x and fades out. Its
        // size returns to normal but its alpha stays 0, so a following scaleInWhenVisible takes
        // its alpha <= 0 branch and just shows the view opaque.
        final float scaleX = view.getScaleX();
        final float scaleY = view.getScaleY();
        view.animate()
                .setStartDelay(startDelay)
                .setDuration(duration)
                .alpha(0)
                .scaleX(2)
                .scaleY(2)
                .withEndAction(() -> {
                    view.setVisibility(endVisibility);
                    view.setScaleX(scaleX);
                    view.setScaleY(scaleY);
                    if (completion != null) {
                        completion.run();
                    }
                });

    }


    public static void slideOutUp(View topView, View contentView, @Nullable final Runnable completion) {
        int duration = topView.getResources().getInteger(R.integer.animation_duration);

        topView.animate().cancel();
        contentView.animate().cancel();

        // Height is read before animating, and a view not yet laid out has height 0, so it only
        // fades. With a height of 120, both views move up 120 px together.
        int height = topView.getHeight();
        topView.animate()
                .alpha(0)
                .translationY(-height)
                .setDuration(duration)
                .withEndAction(() -> {
                    // GONE after the slide, so the top view no longer takes layout space.
                    topView.setVisibility(View.GONE);
                    if (completion != null) {
                        completion.run();
                    }
                })
                .start();

        contentView.animate()
                .translationY(-height)
                .setDuration(duration)
                .withEndAction(() -> {
                    // The content returns to translation 0 once its slide ends, so it keeps no
                    // offset.
                    contentView.setTranslationY(0);
                })
                .start();
    }

    public static void slideIn(View topView, View contentView, @Nullable final Runnable completion) {
        int duration = topView.getResources().getInteger(R.integer.animation_duration);
        int height = topView.getHeight();

        topView.animate().cancel();
        // The top view is made transparent and placed one height above its resting spot before it
        // is shown, so the slide starts off position. The content starts offset by the same height
        // and slides down with it.
        topView.setAlpha(0);
        topView.setVisibility(View.VISIBLE);
        topView.setTranslationY(-height);

        topView.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(duration)
                .withEndAction(completion)
                .start();

        contentView.animate().cancel();
        contentView.setTranslationY(-height);
        contentView.animate()
                .translationY(0)
                .setDuration(duration)
                .start();
    }

    public static void showFromBelow(final View view, final Runnable completion) {
        fadeInDelayed(view, 0, completion);
    }

    public static void fadeInDelayed(final View view, final long startDelay, final Runnable completion) {
        // Cancelled before fadeSlideIn resets alpha and translation, so no running animation
        // overwrites those values.
        view.animate().cancel();

        fadeSlideIn(view, startDelay, view.getResources().getInteger(R.integer.animation_duration), completion);
    }

    private static void fadeSlideIn(final View view, final long startDelay, final long duration, final Runnable completion) {
        // Starts transparent and one own height below its place, then rises to 0 while fading in.
        // This method does not cancel, so callers cancel first.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(view.getHeight());
        view.animate()
                .setStartDelay(startDelay)
                .alpha(1)
                .translationY(0)
                .setDuration(duration)
                .withEndAction(completion)
                .start();
    }

    public static void hideUpwards(final View view, final Runnable completion) {
        hideUpwardsDelayed(view, 0, completion);
    }

    public static void hideUpwardsDelayed(final View view, final long startDelay, final Runnable completion) {
        int duration = view.getResources().getInteger(R.integer.animation_duration);
        view.animate().cancel();
        // Reset to visible, opaque and untranslated, so the hide always starts from the resting
        // state. At the end the view stays VISIBLE at alpha 0, shifted up by its height, and any
        // visibility change is left to completion.
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(0);
        view.animate()
                .setStartDelay(startDelay)
                .alpha(0)
                .translationY(-view.getHeight())
                .setDuration(duration)
                .withEndAction(completion)
                .start();
    }
}
