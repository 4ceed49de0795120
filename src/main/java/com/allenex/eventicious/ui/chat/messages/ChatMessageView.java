package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.openplant1.mercurydevelios.R;

import java.util.Date;

/**
 * One message bubble: the text, and under it the time, a progress while sending or an error icon.
 * The style given to the constructor places the bubble (android:gravity) and the theme around the
 * context colours it, so one class shows both incoming and outgoing messages.
 */
final class ChatMessageView extends LinearLayout {
	private final TextView messageView;
	private final TextView dateView;
	private final View progressView;
	private final ImageView errorView;
	private final java.text.DateFormat timeFormat;

	private OnMessageMenuClickListener onMessageMenuClickListener;

	ChatMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		inflate(getContext(), R.layout.i_chat_message, this);

		messageView = findViewById(R.id.chat_message_text);
		dateView = findViewById(R.id.chat_message_date);
		progressView = findViewById(R.id.chat_message_progress);
		errorView = findViewById(R.id.chat_message_error);

		timeFormat = DateFormat.getTimeFormat(context);
	}

	void setMessage(String message) {
		messageView.setText(message);
	}

	void setDate(Date date) {
		dateView.setText(timeFormat.format(date));
	}

	/**
	 * The sent state: the time is shown.
	 */
	void showDate() {
		dateView.setVisibility(VISIBLE);
		progressView.setVisibility(GONE);
		errorView.setVisibility(GONE);
	}

	/**
	 * The sending state.
	 */
	void showProgress() {
		dateView.setVisibility(GONE);
		progressView.setVisibility(VISIBLE);
		errorView.setVisibility(GONE);
	}

	/**
	 * The failed state: a tap on the error icon offers to retry or delete.
	 */
	void showError() {
		dateView.setVisibility(GONE);
		progressView.setVisibility(GONE);
		errorView.setVisibility(VISIBLE);
	}

	void setOnErrorIconClickListener(OnErrorIconClickListener listener) {
		errorView.setOnClickListener(v -> listener.onErrorIconClick(this));
	}

	void setOnMessageMenuClicked(OnMessageMenuClickListener listener) {
		onMessageMenuClickListener = listener;
	}

	/**
	 * Shows the retry and delete menu at the error icon.
	 */
	void showPopup() {
		final PopupMenu popup = new PopupMenu(getContext(), errorView);
		popup.inflate(R.menu.m_chat_message);
		popup.setOnMenuItemClickListener(item -> {
			if (onMessageMenuClickListener != null) {
				if (item.getItemId() == R.id.chat_message_retry) {
					onMessageMenuClickListener.onRetryClicked();
				} else if (item.getItemId() == R.id.chat_message_delete) {
					onMessageMenuClickListener.onDeleteClicked();
				}
			}
			return true;
		});
		popup.show();
	}

	interface OnErrorIconClickListener {
		void onErrorIconClick(ChatMessageView view);
	}

	interface OnMessageMenuClickListener {
		void onRetryClicked();

		void onDeleteClicked();
	}
}
