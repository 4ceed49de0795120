/*
 * A placeholder for screens without content, showing an icon, a title and a description inflated
 * from v_placeholder. The three-argument constructor reads a resource id for each from styled
 * attributes, keeps them in fields and applies only non-zero ones; a zero title hides the title
 * view. Setters taking an int update both field and view, while those taking a String change only
 * the view. PlaceholderViewBuilder holds the same three ids with chained setters, but nothing in
 * this class reads it.
 */
package com.allenex.eventicious.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.StyleableIds;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * Представление плейсхолдера для экранов, не отображающих контент.
 */
public final class PlaceholderView extends ConstraintLayout {

    /**
     * Last resource ids applied. 0 means none.
     */
    private int title;
    private int description;
    private int icon;

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView descriptionView;

    public PlaceholderView(Context context) {
        this(context, null);
    }

    public PlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceholderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.v_placeholder, this);

        final TypedArray array = context.obtainStyledAttributes(
                attrs,
                StyleableIds.Styleable.PlaceholderView,
                defStyle,
                0
        );

        // Indices map as 2 for the title, 0 for the description and 1 for the icon, going by how
        // the ids are used below.
        title = array.getResourceId(2, 0);
        description = array.getResourceId(0, 0);
        icon = array.getResourceId(1, 0);

        // Recycled before the views are found, since only the three ids are needed from it.
        array.recycle();

        iconView = findViewById(R.id.placeholder_icon);
        titleView = findViewById(R.id.placeholder_title);
        descriptionView = findViewById(R.id.placeholder_description);

        // A missing title id hides the view as GONE, so it takes no space in the layout.
        if (title != 0) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
        }

        // Unlike the title, a zero description or icon leaves the layout's own text or image in
        // place.
        if (description != 0) {
            descriptionView.setText(description);
        }

        if (icon != 0) {
            iconView.setImageResource(icon);
        }
    }

    public void setTitle(int title) {
        this.title = title;

        // This turns visibility back on, so setTitle(0) followed by setTitle(id) shows the title
        // again.
        if (title != 0) {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    /**
     * Only the text changes here. A title hidden by a zero id stays hidden.
     */
    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setDescription(int description) {
        this.description = description;
        descriptionView.setText(description);
    }

    public void setDescription(String text) {
        descriptionView.setText(text);
    }

    public void setIcon(int icon) {
        this.icon = icon;
        iconView.setImageResource(icon);
    }

    public void setIcon(String text) {
    }

    /**
     * Plain holder for the three ids. Fields not set stay 0, and each setter returns the builder
     * for chaining.
     */
    public static final class PlaceholderViewBuilder {
        private int title;
        private int description;
        private int icon;

        public int getTitle() {
            return title;
        }

        public PlaceholderViewBuilder setTitle(int title) {
            this.title = title;
            return this;
        }

        public int getDescription() {
            return description;
        }

        public PlaceholderViewBuilder setDescription(int description) {
            this.description = description;
            return this;
        }

        public int getIcon() {
            return icon;
        }

        public PlaceholderViewBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }
    }
}
