package com.allenex.eventicious.ui.common.lifecycle;

/**
 * A page that lays its content out inside the insets its host gives, e.g. below a toolbar that
 * overlaps it.
 */
public interface Lifecycle {

    void dispatchContentInsets(int left, int top, int right, int bottom);
}
