/*
 * An image button that shows a popup menu built from items its presenter supplies. Attaching to a
 * window attaches the presenter and routes clicks to openMenu, and detaching undoes both. The
 * button starts invisible and fades in or out as the presenter reports items. Each list gets a
 * fresh popup, and a picked entry is reported back by matching ids.
 */
package com.allenex.eventicious.ui.common.options;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.Gravity;

import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.dialogs.DialogListeners;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.List;

public class OptionsMenuView extends AppCompatImageView implements ProfileRouterContract {

    private EditProfilePresenterContract presenter;

    private PopupMenu popup;


    public OptionsMenuView(Context context) {
        this(context, null);
    }

    public OptionsMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.optionsViewStyle);
    }

    public OptionsMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Stays hidden until the presenter reports a non-empty list.
        setVisibility(INVISIBLE);
    }

    public void setPresenter(@NonNull EditProfilePresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // setPresenter must be called before the view is attached to a window, or this call fails
        // on null.
        presenter.attach(this);
        setOnClickListener(v -> presenter.openMenu());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        setOnClickListener(null);
        presenter.detach();
    }

    @Override
    public void show() {
        ViewAnimations.fadeIn(this);
    }

    @Override
    public void hide() {
        ViewAnimations.fadeOut(this);
    }

    @Override
    public void showMenu(@NonNull List<OptionsMenuItem> menuItems) {
        popup = new PopupMenu(getContext(), this, Gravity.BOTTOM);

        for (OptionsMenuItem menuItem : menuItems) {
            // Each item's id serves as both the menu id and the order, so entries are sorted by
            // id: items with ids 3 and 1 appear as 1 then 3.
            popup.getMenu().add(0, menuItem.getId(), menuItem.getId(), menuItem.getTitle());
        }

        popup.setOnMenuItemClickListener(item -> {
            // Maps the clicked menu id back to its item, and the first match wins when ids repeat.
            // An unknown id returns false, so the click is not consumed.
            for (OptionsMenuItem menuItem : menuItems) {
                if (menuItem.getId() == item.getItemId()) {
                    presenter.onMenuItemSelected(menuItem);
                    return true;
                }
            }
            return false;
        });

        popup.show();
    }

    @Override
    public void hideMenu() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    @Override
    public void showError(@StringRes int errorMessage) {
        new AlertDialog.Builder(getContext())
                .setMessage(errorMessage)
                .setPositiveButton(R.string.common_ok, DialogListeners.dismissListener())
                .show();
    }
}
