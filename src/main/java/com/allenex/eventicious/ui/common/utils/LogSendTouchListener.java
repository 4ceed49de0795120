/*
 * Calls onLogSendClicked when a touch is held for more than four seconds, timed from finger down
 * to finger up.
 */
package com.allenex.eventicious.ui.common.utils;

import android.view.MotionEvent;
import android.view.View;

public abstract class LogSendTouchListener implements View.OnTouchListener {

    private static final int TOUCH_DURATION_MS = 4000;

    private long searchClickTime;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                searchClickTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // The test is strict: an up 4000 ms after down does not fire, while one at 4001 ms
                // fires and consumes the event. Every other case returns false.
                if (System.currentTimeMillis() - searchClickTime > TOUCH_DURATION_MS) {
                    onLogSendClicked();
                    return true;
                }
        }
            return false;
    }

    public abstract void onLogSendClicked();
}
