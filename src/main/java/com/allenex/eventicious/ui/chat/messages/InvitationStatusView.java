/*
 * Invitation text panel that inflates its layout into itself at full width and shows a string
 * resource in its text view.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.allenex.openplant1.mercurydevelios.R;

class InvitationStatusView extends ConstraintLayout {
	private final TextView textView;

	public InvitationStatusView(Context context) {
		this(context, null);
	}

	public InvitationStatusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InvitationStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Width fills the parent and height wraps content; setting this here makes the view lay
		// out that way even when created in code.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		inflate(context, R.layout.i_chat_invitation, this);

		textView = findViewById(R.id.chat_invitation_text);
	}

	public void setText(@StringRes int message) {
		textView.setText(message);
	}
}
