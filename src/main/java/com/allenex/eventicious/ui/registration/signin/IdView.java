/*
 * Shows a string as a horizontal row of equally wide TextViews, one per character, styled by
 * R.attr.contentItemStyle. setText compares the new string with the last one shown. Where one
 * string is a prefix of the other, it only appends or removes trailing character views instead of
 * rebuilding the row. After each call, the row holds one child per character of text, as long as
 * no other code adds or removes children.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.openplant1.mercurydevelios.R;

@Keep
public final class IdView extends LinearLayout
{
    /**
     * Starts empty, so the first non-empty setText takes the append branch, because indexOf of the
     * empty string is 0.
     */
    private String text = "";

    public IdView(final Context context)
    {
        this(context, null);
    }

    public IdView(final Context context, @Nullable final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public IdView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);

        // Layout preview only: placeholder characters let the editor show how the cells are laid
        // out.
        if (isInEditMode())
        {
            setText("123   ");
        }
    }

    public void setText(@NonNull final String text)
    {
        if (this.text.equals(text))
        {
            return;
        }

        if (text.length() == 0)
        {
            removeAllViews();
            this.text = text;
            return;
        }

        // Extension case, e.g. "12" to "1234": only views for "3" and "4" are added.
        if ((text.length() > this.text.length()) && (text.indexOf(this.text) == 0))
        {
            final String newText = text.substring(this.text.length());
            final char[] newChars = newText.toCharArray();
            for (final char c : newChars)
            {
                addView(charView(c));
            }
        }
        else if ((this.text.length() > text.length()) && (this.text.indexOf(text) == 0))
        {
            // Shrink case, e.g. "1234" to "12": count is 2, so children 3 and 2 are removed, going
            // from the end so the remaining indices stay valid.
            final int count = this.text.length() - text.length();
            for (int i = getChildCount() - 1, to = getChildCount() - count; i >= to; --i)
            {
                removeViewAt(i);
            }
        }
        else
        {
            // Any other change, including same-length edits such as "12  " to "123 ", rebuilds
            // every view.
            removeAllViews();
            final char[] newChars = text.toCharArray();
            for (final char c : newChars)
            {
                addView(charView(c));
            }
        }

        this.text = text;
    }

    private TextView charView(final char c)
    {
        final TextView charView = new TextView(getContext(), null, R.attr.contentItemStyle);
        // Zero width with weight 1 gives each character an equal share of the row.
        final LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        charView.setLayoutParams(layoutParams);
        charView.setText(Character.toString(c));
        return charView;
    }
}
