/*
 * CoordinatorLayout behavior that shrinks a logo view as the AppBarLayout scrolls. onLayoutChild
 * records the child's top padding, content height and the parent width. onDependentViewChanged
 * uses them to scale the child around its top centre in proportion to how much of the content
 * height is still visible. The three measurements go through SavedState so scaling works again
 * after restoration. @Keep retains the class for the reflective (Context, AttributeSet)
 * construction CoordinatorLayout uses for behaviors named in layout XML.
 */
package com.allenex.eventicious.ui.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

@Keep
public final class EventsLogoBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * These stay 0 until a layout pass sees a non-zero child height. While contentHeight is 0,
     * onDependentViewChanged does nothing and returns false.
     */
    private int topPadding;
    private int contentHeight;
    private int parentWidth;

    public EventsLogoBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (contentHeight > 0) {
            // The app bar's top is 0 when expanded and negative when scrolled. Example:
            // contentHeight 200 and top -50 give 150/200 = 0.75. The pivot Y is topPadding × (1 −
            // multiplier), so with topPadding 40 it moves from 0 to 10.
            final float multiplier = 1f * (contentHeight + dependency.getTop()) / contentHeight;

            // Shrink the logo as the app bar collapses
            child.setPivotY(topPadding - topPadding * multiplier);
            // Scaling centres horizontally on the middle of the parent's width.
            child.setPivotX(parentWidth / 2F);
            child.setScaleY(multiplier);
            child.setScaleX(multiplier);
            return true;
        }

        return false;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Getting the child size
        if (child.getHeight() > 0) {
            // Example: height 300, top padding 40, bottom padding 60 give contentHeight 200.
            topPadding = child.getPaddingTop();
            contentHeight = child.getHeight() - child.getPaddingBottom() - child.getPaddingTop();
            parentWidth = parent.getWidth();
            // The child is still laid out by the parent. Returning true reports that the behavior
            // handled layout.
            parent.onLayoutChild(child, layoutDirection);
            return true;
        }

        // The first pass can see height 0. Returning false lets CoordinatorLayout lay out the
        // child by default.
        return false;
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout coordinatorLayout, View child) {
        return new SavedState(topPadding, contentHeight, parentWidth);
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout coordinatorLayout,
                                       View child,
                                       Parcelable state) {
        // Any other Parcelable goes to the superclass.
        if (state instanceof SavedState) {
            final SavedState savedState = SavedState.class.cast(state);
            topPadding = savedState.topPadding;
            contentHeight = savedState.contentHeight;
            parentWidth = savedState.parentWidth;
        } else {
            super.onRestoreInstanceState(coordinatorLayout, child, state);
        }
    }

    private static final class SavedState implements Parcelable {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                // The read order must match the write order in writeToParcel.
                final int topPadding = source.readInt();
                final int contentHeight = source.readInt();
                final int parentWidth = source.readInt();

                return new SavedState(topPadding, contentHeight, parentWidth);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        final int topPadding;
        final int contentHeight;
        final int parentWidth;

        SavedState(int topPadding, int contentHeight, int parentWidth) {
            this.topPadding = topPadding;
            this.contentHeight = contentHeight;
            this.parentWidth = parentWidth;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(topPadding);
            out.writeInt(contentHeight);
            out.writeInt(parentWidth);
        }
    }
}
