/*
 * Search bar with a text field and back and clear buttons, themed from the searchHeaderTheme
 * attribute. Callers attach listeners and read or set text through it, and searchText gives an
 * Observable of the field's text.
 */
package com.allenex.eventicious.ui.search;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.ImageButton;

import com.allenex.eventicious.ui.common.utils.TextViewTextObservable;
import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Observable;

public final class SearchHeaderView extends FrameLayout {
    private final EditText editText;
    private final ImageButton backButton;
    private final ImageButton clearButton;

    public SearchHeaderView(Context context) {
        this(context, null);
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped before calling super so the inflated children pick up the search
        // header theme.
        super(new ContextThemeWrapper(context, ThemeUtils.resolveThemeId(context, R.attr.searchHeaderTheme)),
                attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_search_header, this);

        editText = findViewById(R.id.search_header_text);
        backButton = findViewById(R.id.search_header_back_button);
        clearButton = findViewById(R.id.search_header_clear_button);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnClearClickListener(OnClickListener listener) {
        clearButton.setOnClickListener(listener);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setClearButtonVisibility(int visibility) {
        clearButton.setVisibility(visibility);
    }

    public String getSearchText() {
        return editText.getText().toString();
    }

    /**
     * Each call creates a new observable bound to the field.
     */
    public Observable<String> searchText() {
        return new TextViewTextObservable(editText);
    }
}
