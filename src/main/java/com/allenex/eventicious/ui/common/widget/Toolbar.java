package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuInflater;

/**
 * Toolbar whose navigation icon can carry a badge that a presenter shows and hides, and whose menu
 * can be inflated by an inflater of the caller's choice.
 */
public class Toolbar extends android.support.v7.widget.Toolbar {

    /**
     * Puts a badge on the navigation icon and drives it while the toolbar is attached.
     */
    public interface Presenter {

        void subscribe();

        void unsubscribe();

        void applyBadge(Drawable icon);
    }

    private Presenter navigationPresenter;
    private MenuInflater menuInflater;

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNavigationPresenter(Presenter navigationPresenter) {
        if (this.navigationPresenter != null && isAttachedToWindow()) {
            this.navigationPresenter.unsubscribe();
        }
        this.navigationPresenter = navigationPresenter;
        if (getNavigationIcon() != null) {
            navigationPresenter.applyBadge(getNavigationIcon());
        }
        if (isAttachedToWindow()) {
            navigationPresenter.subscribe();
        }
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        super.setNavigationIcon(icon);
        // The super constructor sets the icon from attributes before any presenter is set.
        if (navigationPresenter != null && icon != null) {
            navigationPresenter.applyBadge(icon);
        }
    }

    public void setMenuInflater(MenuInflater menuInflater) {
        this.menuInflater = menuInflater;
    }

    @Override
    public void inflateMenu(int resId) {
        if (menuInflater != null) {
            menuInflater.inflate(resId, getMenu());
        } else {
            super.inflateMenu(resId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (navigationPresenter != null) {
            navigationPresenter.subscribe();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (navigationPresenter != null) {
            navigationPresenter.unsubscribe();
        }
    }
}
