/*
 * A button whose label switches to a progress title with a spinner while work runs, using timing
 * that avoids flicker. showProgress posts the spinner after MIN_DELAY, so short operations never
 * show it. Once the spinner is shown, hideProgress keeps it visible for at least MIN_SHOW_TIME,
 * posting a delayed hide if needed. These calls and the two runnables share startTime, the posted
 * flags and dismissed, and pending callbacks are cleared on attach and detach. Both calls do
 * nothing unless setHasProgress(true) was called.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.utils.ProgressBarTints;
import com.allenex.openplant1.mercurydevelios.R;

public final class ProgressButton extends android.widget.FrameLayout {
    /**
     * The minimum time the spinner stays visible once it has appeared.
     */
    private static final int MIN_SHOW_TIME = 500; // ms
    /**
     * The wait before the spinner appears after showProgress.
     */
    private static final int MIN_DELAY = 500; // ms

    /**
     * The time the spinner became visible, or -1 while it is not shown.
     */
    private long startTime = -1;

    private boolean postedHide = false;
    private boolean postedShow = false;
    /**
     * Set by hideProgress so that a show still pending does nothing if it runs.
     */
    private boolean dismissed = false;

    private final TextView titleView;
    private final ProgressBar progressBar;
    private final ViewGroup rootView;

    private boolean inProgress;
    private boolean hasProgress;

    private int titleId;
    private int progressTitleId;

    private final Runnable delayedShow = new Runnable() {
        @Override
        public void run() {
            postedShow = false;

            if (!dismissed) {
                inProgress = true;
                startTime = System.currentTimeMillis();

                TransitionManager.beginDelayedTransition(ProgressButton.this);

                progressBar.setVisibility(View.VISIBLE);
                titleView.setText(progressTitleId);
            }
        }
    };

    private final Runnable delayedHide = new Runnable() {
        @Override
        public void run() {
            inProgress = false;
            postedHide = false;
            // Resetting to -1 makes a later hideProgress treat the spinner as not shown and hide
            // at once.
            startTime = -1;

            TransitionManager.beginDelayedTransition(ProgressButton.this);

            progressBar.setVisibility(View.GONE);
            titleView.setText(titleId);
        }
    };

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_progress_button, this);

        titleView = (TextView) findViewById(R.id.button_label);
        progressBar = (ProgressBar) findViewById(R.id.button_progress);
        rootView = (ViewGroup) findViewById(R.id.button_layout);

        ProgressBarTints.setIndeterminateTint(progressBar, titleView.getTextColors());
    }

    /**
     * Clicks and clickability are routed to the inner layout, which is the view that receives the
     * touches.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        rootView.setOnClickListener(l);
    }

    @Override
    public void setClickable(boolean clickable) {
        rootView.setClickable(clickable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears anything still posted from before, along with the posted flags, so each attach
        // starts with fresh state.
        removeCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks();
    }

    private void removeCallbacks() {
        removeCallbacks(delayedHide);
        removeCallbacks(delayedShow);
        postedHide = false;
        postedShow = false;
    }

    public void showProgress() {
        if (!hasProgress) {
            return;
        }

        inProgress = true;
        // Reset so that a hide arriving before the delayed show runs takes effect at once instead
        // of waiting.
        startTime = -1;

        dismissed = false;
        removeCallbacks(delayedHide);
        postedHide = false;

        // Repeated calls while a show is pending keep the original delay instead of restarting it.
        if (!postedShow) {
            postDelayed(delayedShow, MIN_DELAY);
            postedShow = true;
        }
    }

    public void hideProgress() {
        if (!hasProgress) {
            return;
        }

        dismissed = true;
        removeCallbacks(delayedShow);
        postedShow = false;

        // For example, a spinner shown at 1000 ms and hidden at 1200 ms gives a diff of 200, so
        // the hide is posted 300 ms later to reach the 500 ms minimum. When startTime is -1 the
        // spinner was never shown, and the first branch hides it at once.
        long diff = System.currentTimeMillis() - startTime;

        if (diff >= MIN_SHOW_TIME || startTime == -1) {
            inProgress = false;

            TransitionManager.beginDelayedTransition(this);

            progressBar.setVisibility(View.GONE);
            titleView.setText(titleId);
        } else {
            if (!postedHide) {
                postDelayed(delayedHide, MIN_SHOW_TIME - diff);
                postedHide = true;
            }
        }
    }

    public void setHasProgress(boolean hasProgress) {
        this.hasProgress = hasProgress;
    }

    public void setTitle(int titleId) {
        setTitle(titleId, titleId);
    }

    public void setTitle(int titleId, int progressTitleId) {
        this.titleId = titleId;
        this.progressTitleId = progressTitleId;

        // Shows the progress title right away if progress is active, otherwise the normal title.
        int id = hasProgress & inProgress ? progressTitleId : titleId;

        titleView.setText(id);
    }

    public void setTintColor(int color) {
        titleView.setTextColor(color);

        ProgressBarTints.setIndeterminateTint(progressBar, titleView.getTextColors());
    }

    public void setTintColor(ColorStateList colorStateList) {
        titleView.setTextColor(colorStateList);

        ProgressBarTints.setIndeterminateTint(progressBar, colorStateList);
    }

    /**
     * Enables or disables this view and every descendant, walking the tree recursively.
     */
    public void setButtonEnabled(boolean enabled) {
        setEnabled(this, enabled);
    }

    private void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;

            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabled(vg.getChildAt(i), enabled);
            }
        }
    }
}
