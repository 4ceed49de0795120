/*
 * Divider row for unread messages that only inflates its layout.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.openplant1.mercurydevelios.R;

class UnreadSeparatorView extends FrameLayout {

	public UnreadSeparatorView(Context context) {
		this(context, null);
	}

	public UnreadSeparatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		// Layout setup sits in this constructor, which the one-argument constructor also reaches;
		// calling the three-argument constructor directly yields an empty view.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inflate(getContext(), R.layout.i_chat_unread_separator, this);
	}

	public UnreadSeparatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
