/*
 * Full-screen search view that forwards each edit of the header text to its presenter and
 * implements the view contract that presenter drives, showing results in a vertical list with a
 * placeholder. The presenter must be set before the view is attached or its text changes, since
 * both paths call it. Attaching starts the presenter; detaching stops it and releases
 * subscriptions and the adapter. showAnimated and hideAnimated run the header animations and
 * handle focus, keyboard and shadow around them.
 */
package com.allenex.eventicious.ui.search;

import android.content.Context;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.text.SimpleTextWatcher;
import com.allenex.eventicious.ui.UiServices;
import com.allenex.eventicious.ui.common.navigation.NavigationService;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.utils.ViewHelper;
import com.allenex.eventicious.ui.common.view.PlaceholderView;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.openplant1.mercurydevelios.R;

public final class SearchView extends ConstraintLayout
        implements ContentView, Search.SearchViewContract {
    private final ViewGroup contentView;
    private final View shadowView;
    private final SearchHeaderView headerView;
    private final RecyclerView recyclerView;
    private final PlaceholderView placeholderView;

    /**
     * Holds subscriptions made while attached; cleared on detach.
     */
    private final io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

    private Search.SearchPresenter presenter;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The theme is applied to the context before super so inflated children use the search
        // theme.
        super(new ContextThemeWrapper(context, ThemeUtils.resolveThemeId(context, R.attr.searchTheme)), attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_search, this);

        setFitsSystemWindows(true);

        headerView = findViewById(R.id.search_header);
        contentView = findViewById(R.id.search_content);
        shadowView = findViewById(R.id.search_shadow);
        recyclerView = findViewById(R.id.search_list);
        placeholderView = findViewById(R.id.search_placeholder);

        headerView.setOnClearClickListener(this::onClearPressed);
        headerView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every text change, including one made through setText, reaches the presenter, so
                // it must already be set.
                presenter.onQueryChanged(editable.toString());
            }
        });

        final NavigationService navigationService = UiServices.from(getContext()).getNavigationService();
        // The back button goes through the navigation service rather than being handled here.
        headerView.setOnBackClickListener(v -> navigationService.onBackPressed());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public void setPresenter(Search.SearchPresenter presenter) {
        this.presenter = presenter;
        // Pushes the current text at once so the presenter starts from what the field already
        // holds.
        this.presenter.onQueryChanged(headerView.getSearchText());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // While attached, scrolling the results hides the keyboard.
        disposable.add(ViewHelper.hideKeyboardOnScroll(recyclerView).subscribe());
        presenter.attach(this);
        presenter.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        disposable.clear();
        presenter.detach();
        KeyboardUtils.hideKeyboard(findFocus());

        // The adapter is dropped so the list no longer holds it after detach.
        recyclerView.setAdapter(null);
    }

    public void showAnimated(final Runnable onEnd) {
        // The shadow stays hidden during the reveal and appears only when it ends, together with
        // focus and the keyboard.
        shadowView.setVisibility(INVISIBLE);

        SearchAnimations.animateShow(headerView, contentView, () -> {
            shadowView.setVisibility(VISIBLE);
            headerView.requestFocus();
            KeyboardUtils.showKeyboard(headerView.findFocus());

            if (onEnd != null) {
                onEnd.run();
            }
        });
    }

    public void hideAnimated(final Runnable onEnd) {
        // The query is cleared before the hide animation starts.
        presenter.clearQuery();

        shadowView.setVisibility(INVISIBLE);
        KeyboardUtils.hideKeyboard(headerView.findFocus());

        SearchAnimations.animateHide(headerView, contentView, onEnd);
    }

    @Override
    public void setText(String text) {
        headerView.setText(text);
    }

    @Override
    public void setClearVisible(boolean visible) {
        headerView.setClearButtonVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setAdapter(android.support.v7.widget.RecyclerView.Adapter<?> adapter) {
        // An adapter set while detached is ignored.
        if (isAttachedToWindow()) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void setPlaceholderText(int res) {
        placeholderView.setDescription(res);
    }

    @Override
    public void setPlaceholderVisibility(boolean visible) {
        if (visible) {
            // The placeholder fades in or out rather than switching visibility at once.
            ViewAnimations.fadeIn(placeholderView, null);
        } else {
            ViewAnimations.fadeOut(placeholderView, null);
        }
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(headerView.findFocus());
    }

    private void onClearPressed(View view) {
        presenter.clearQuery();
    }

    @Override
    public boolean onBackPressed() {
        return presenter.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        super.onRestoreInstanceState(parcelable);

        // After a restore, the first layout pass refocuses the field and reopens the keyboard if
        // the view is visible; the listener removes itself so this happens once.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                removeOnLayoutChangeListener(this);

                if (v.getVisibility() == VISIBLE) {
                    headerView.requestFocus();
                    KeyboardUtils.showKeyboard(headerView.findFocus());
                }
            }
        });
    }
}
