/*
 * Paired show and hide animations for the search screen: the header is revealed or collapsed as a
 * circle while its alpha settles, and the content view fades with the same interpolator. onEnd
 * runs when the header animation finishes.
 */
package com.allenex.eventicious.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

final class SearchAnimations {
    public static void animateShow(View searchHeaderView, View contentView, final Runnable onEnd) {
        final int height = searchHeaderView.getHeight();
        final int width = searchHeaderView.getWidth();

        contentView.setAlpha(0);

        // The circle is centered at the header's right end, half its height in from the edge, and
        // grows from the height to the width; e.g. a 1080×168 header gives center (996, 84) and a
        // radius from 168 to 1080.
        final Animator revealAnimator = createAnimator(searchHeaderView, width - height / 2, height / 2, height, width, 1);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                contentView.animate()
                        .alpha(1.0f)
                        .setInterpolator(animation.getInterpolator())
                        .start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.run();
            }
        });
        revealAnimator.start();
    }

    public static void animateHide(View searchHeaderView, View contentView, final Runnable onEnd) {
        final int height = searchHeaderView.getHeight();
        final int width = searchHeaderView.getWidth();

        contentView.setAlpha(1);

        // Same center, but the radius shrinks from width to height and the header fades to 0.
        final Animator revealAnimator = createAnimator(searchHeaderView, width - height / 2, height / 2, width, height, 0);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                contentView.animate()
                        .alpha(0.0f)
                        .setInterpolator(animation.getInterpolator())
                        .start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.run();
            }
        });
        revealAnimator.start();
    }

    private static Animator createAnimator(View view, int x, int y, float start, float end, float alpha) {
        // The view starts at the opposite of the target alpha, so showing starts from 0 and hiding
        // from 1.
        view.setAlpha(alpha == 0 ? 1 : 0);

        // Circular reveal needs API 21; below it only the alpha animation runs, at its default
        // duration.
        if (Build.VERSION.SDK_INT >= 21) {
            final Animator reveal = ViewAnimationUtils.createCircularReveal(view, x, y, start, end);
            reveal.setDuration(300);

            final AnimatorSet result = new AnimatorSet();
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, alpha);
            // The fade covers the last 100 ms of the 300 ms reveal.
            alphaAnimator.setDuration(100).setStartDelay(200);

            result.playTogether(reveal, alphaAnimator);

            return result;
        } else {
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, alpha);
            return alphaAnimator;
        }
    }
}
