/*
 * Enlarges the touch area of child views by a dimension resource on every side, through the
 * container's touch delegate. The bounds are read on the container's next layout, and the listener
 * then removes itself, so this happens once. A container that already has a touch delegate is left
 * unchanged. Several children are combined into one delegate that offers each event to all of
 * them.
 */
package com.allenex.eventicious.ui.common.utils;

import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.allenex.eventicious.ui.common.widget.TouchDelegate;

import java.util.ArrayList;
import java.util.List;

public final class TouchDelegateUtils {

    public static void expandTouchArea(final @NonNull View container,
                                       final @NonNull View delegate,
                                       @DimenRes final int extraSpaceResId) {
        final int extraSpace =
                container.getContext().getResources().getDimensionPixelOffset(extraSpaceResId);
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                container.removeOnLayoutChangeListener(this);
                if (container.getTouchDelegate() == null) {
                    final Rect delegateArea = new Rect();
                    // getHitRect gives the child's bounds in its parent's coordinates, and the
                    // touch delegate reads them as the container's. So delegate is expected to be
                    // a direct child of container.
                    delegate.getHitRect(delegateArea);
                    // A negative inset grows the rect: a hit rect of (10,10,50,50) with 8 px
                    // becomes (2,2,58,58).
                    delegateArea.inset(-extraSpace, -extraSpace);
                    container.setTouchDelegate(new TouchDelegate(delegateArea, delegate));
                }
            }
        });

    }

    public static void expandTouchArea(final @NonNull View container,
                                       @DimenRes final int extraSpaceResId,
                                       final @NonNull View... delegates) {
        final int extraSpace =
                container.getContext().getResources().getDimensionPixelOffset(extraSpaceResId);
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                container.removeOnLayoutChangeListener(this);
                if (container.getTouchDelegate() == null) {
                    CompositeTouchDelegate touchDelegate = null;
                    for (View delegate : delegates) {
                        final Rect delegateArea = new Rect();
                        delegate.getHitRect(delegateArea);
                        delegateArea.inset(-extraSpace, -extraSpace);
                        // The first child becomes the composite's own target, and later children
                        // are added to it. With no children, the container gets a null delegate.
                        if (touchDelegate == null) {
                            touchDelegate = new CompositeTouchDelegate(delegateArea, delegate);
                        } else {
                            touchDelegate.addDelegate(new TouchDelegate(delegateArea, delegate));
                        }
                    }
                    container.setTouchDelegate(touchDelegate);
                }
            }
        });

    }

    private static final class CompositeTouchDelegate extends android.view.TouchDelegate {

        private final List<android.view.TouchDelegate> delegates = new ArrayList<>();

        CompositeTouchDelegate(Rect bounds, View delegate) {
            super(bounds, delegate);
        }

        void addDelegate(android.view.TouchDelegate delegate) {
            if (delegate != null) {
                delegates.add(delegate);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // android.view.TouchDelegate can change the event's location when it forwards the
            // event, so the original coordinates are restored before each added delegate.
            float oldX = event.getX();
            float oldY = event.getY();
            boolean result = super.onTouchEvent(event);

            for (android.view.TouchDelegate delegate : delegates) {
                event.setLocation(oldX, oldY);
                // Every delegate sees the event, even after another has handled it. The result is
                // true if any of them did.
                result |= delegate.onTouchEvent(event);
            }

            return result;
        }
    };
}
