/*
 * Widens a view's touch target. Touches that start inside bounds are forwarded to delegateView,
 * relocated to its centre. A gesture that begins inside stays targeted until up or cancel. Moves,
 * or an up, that leave bounds grown by the touch slop are sent to a point outside the delegate, so
 * it does not treat them as hits.
 */
package com.allenex.eventicious.ui.common.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TouchDelegate extends android.view.TouchDelegate {

    private final Rect bounds;
    private final View delegateView;
    private final int slop;
    private final Rect slopBounds;
    private boolean delegateTargeted;

    public TouchDelegate(final Rect bounds, final View delegateView) {
        super(bounds, delegateView);

        this.bounds = bounds;
        this.slop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        this.slopBounds = new Rect(bounds);
        // A negative inset grows the rectangle by slop on every side; bounds 0,0,100,100 with slop
        // 8 become -8,-8,108,108.
        this.slopBounds.inset(-slop, -slop);
        this.delegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean sendToDelegate = false;
        boolean hit = true;
        boolean res = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (bounds.contains(x, y)) {
                    delegateTargeted = true;
                    sendToDelegate = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToDelegate = delegateTargeted;
                // Moves keep the targeting and up ends it, while this event itself is still
                // forwarded.
                delegateTargeted = event.getAction() != MotionEvent.ACTION_UP && delegateTargeted;
                if (sendToDelegate && !slopBounds.contains(x, y)) {
                    hit = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = delegateTargeted;
                delegateTargeted = false;
                break;
        }
        if (sendToDelegate) {
            final View delegateView = this.delegateView;

            if (hit) {
                // A hit is delivered at the delegate's centre, so the delegate sees it inside its
                // own bounds wherever it landed in the enlarged area.
                event.setLocation(delegateView.getWidth() / 2f, delegateView.getHeight() / 2f);
            } else {
                // Move the event outside the delegate view so it is not treated as a hit
                event.setLocation(-(slop * 2f), -(slop * 2f));
            }
            // Returns false whenever nothing is forwarded, including downs outside bounds and
            // other actions.
            res = delegateView.dispatchTouchEvent(event);
        }
        return res;

    }
}
