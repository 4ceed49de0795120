package com.allenex.eventicious.ui.common;

import android.view.View;

/**
 * Plays the entrance animation of a screen's content.
 */
public interface ContentAnimator {

    /**
     * @param endAction run once the content is in place
     */
    void animateIn(View content, Runnable endAction);
}
