/*
 * Vertical banner inflated from v_chat_invitation whose accept button asks the presenter to load
 * the invitation; while the banner is attached, the presenter drives it through showProgress,
 * hideProgress and showError.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allenex.openplant1.mercurydevelios.R;

/**
 * Banner over the chat input that offers to accept the invitation to the chat. The presenter is
 * attached while the banner is attached to the window.
 */
public final class ChatInvitationView extends LinearLayout implements InvitationContract.InvitationView {
	private final Button acceptButton;
	private final View progressView;

	private InvitationContract.InvitationPresenter presenter;

	public ChatInvitationView(Context context) {
		// The shorter constructors pass a null attribute set and a zero style attribute on to the
		// full one.
		this(context, null);
	}

	public ChatInvitationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatInvitationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setOrientation(VERTICAL);
		inflate(getContext(), R.layout.v_chat_invitation, this);

		acceptButton = findViewById(R.id.chat_invitation_accept);
		progressView = findViewById(R.id.chat_invitation_progress);

		// presenter is read when the button is clicked, so it only has to be set before the first
		// tap and before the banner is attached.
		acceptButton.setOnClickListener(v -> presenter.loadInvitation());
	}

	public void setPresenter(InvitationContract.InvitationPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		presenter.attachView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		presenter.detachView();
	}

	@Override
	public void showProgress() {
		// The button stays disabled while loading so a second tap can't start another load;
		// hideProgress enables it again.
		acceptButton.setEnabled(false);
		progressView.setVisibility(VISIBLE);
	}

	@Override
	public void hideProgress() {
		acceptButton.setEnabled(true);
		progressView.setVisibility(GONE);
	}

	@Override
	public void showError(int message) {
		// message is a string resource id; the dialog offers only an OK button, which closes it.
		new AlertDialog.Builder(getContext())
				.setMessage(message)
				.setPositiveButton(R.string.common_ok, null)
				.show();
	}
}
