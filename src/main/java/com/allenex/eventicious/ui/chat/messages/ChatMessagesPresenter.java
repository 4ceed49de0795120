package com.allenex.eventicious.ui.chat.messages;

import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.chats.ChatConnectionException;
import com.allenex.eventicious.services.chats.ChatException;
import com.allenex.eventicious.text.TextUtils2;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.a_2;
import io.reactivex.internal.functions.Functions;

import java.util.Date;

/**
 * Keeps the last emitted state and scroll position between emissions. view is null between
 * detachView and attachView, so every view call checks it.
 */
public final class ChatMessagesPresenter implements ChatMessagesContract.Presenter {
	private final ChatMessagesContract.ChatMessagesSource chatRoom;
	private final io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();
	private final AuthFactory.AuthFactoryListener authSession;

	private ChatMessagesContract.View view;
	private ChatMessagesContract.ChatMessagesSource.ChatMessagesState messages;
	private int firstVisiblePosition;
	private Date lastSeenDate;

	public ChatMessagesPresenter(ChatMessagesContract.ChatMessagesSource chatRoom,
	                             AuthFactory.AuthFactoryListener authSession) {
		this.chatRoom = chatRoom;
		this.authSession = authSession;
	}

	@Override
	public void attachView(ChatMessagesContract.View view) {
		this.view = view;
		this.view.setOnMessageActionListener(new ChatMessageRenderer.ChatMessageActionListener() {
			@Override
			public void onRetry(String messageId) {
				resendMessage(messageId);
			}

			@Override
			public void onDelete(String messageId) {
				deleteMessage(messageId);
			}
		});
	}

	@Override
	public void detachView() {
		if (view != null) {
			view.setOnMessageActionListener(null);
			view = null;
		}
	}

	@Override
	public void onViewAppeared() {
		// History is cleared both when the view appears and when it disappears.
		chatRoom.clearHistory()
				.b(io.reactivex.f.a.b())
				.a(Functions.c, Functions.b());

		disposables.a(
				chatRoom.observeAccentColor()
						.i()
						.b(io.reactivex.f.a.b())
						.a(io.reactivex.a.b.a.a())
						.e(color -> {
							if (view != null) {
								view.setTint(color);
							}
						}));
	}

	@Override
	public void onViewDisappeared() {
		disposables.a();

		chatRoom.clearHistory()
				.b(io.reactivex.f.a.b())
				.a(Functions.c, Functions.b());
	}

	@Override
	public void subscribeToMessages() {
		disposables.a(chatRoom.observeState()
				.b(io.reactivex.f.a.b())
				.a(io.reactivex.a.b.a.a())
				.e(messages -> {
					this.messages = messages;
					if (view != null) {
						final ChatRoom.InvitationStatus status = messages.getInvitationStatus();
						// PENDING hides input and shows the invitation, BLOCKED hides both. Any
						// other status shows input, opening the keyboard only when the list is
						// empty.
						if (status == ChatRoom.InvitationStatus.PENDING) {
							view.hideInput();
							view.showInvitation();
						} else if (status == ChatRoom.InvitationStatus.BLOCKED) {
							view.hideInput();
							view.hideInvitation();
						} else {
							view.showInput(messages.getItems().isEmpty());
							view.hideInvitation();
						}

						view.showChat(messages.getItems(), messages.getCallback());
						// firstVisiblePosition starts at 0, so the first emission scrolls to 0.
						// Later ones only do so if the user was already there, leaving any other
						// scroll position alone.
						if (firstVisiblePosition == 0) {
							view.scrollToItem(0);
						}
					}
				}));
	}

	@Override
	public void onTextChanged(String text) {
		if (view != null) {
			// Whitespace-only text keeps send disabled.
			view.setSendButtonEnabled(!text.trim().isEmpty());
		}
	}

	@Override
	public void sendMessage(String message) {
		// Blank text is dropped here, and the trimmed text is what gets sent.
		if (message.trim().isEmpty()) {
			return;
		}

		chatRoom.canChat()
				.a(io.reactivex.a.b.a.a())
				.c(loggedIn -> {
					if (loggedIn) {
						if (view != null) {
							// Input is cleared once canChat is true, before the send itself
							// completes.
							view.clearInput();
							view.smoothScrollToItem(0);
						}
					} else {
						if (view != null) {
							view.showLogInAlert();
						}
					}
				})
				.d(loggedIn -> {
					if (loggedIn) {
						return chatRoom.sendMessage(message.trim()).b(io.reactivex.f.a.b());
					} else {
						// Without login nothing is sent; the alert above is the only effect.
						return a_2.a();
					}
				})
				.a(io.reactivex.a.b.a.a())
				.a(Functions.c, this::showErrorFor);
	}

	public void resendMessage(String messageId) {
		chatRoom.canChat()
				.a(io.reactivex.a.b.a.a())
				.c(loggedIn -> {
					if (!loggedIn) {
						if (view != null) {
							view.showLogInAlert();
						}
					}
				})
				.d(loggedIn -> {
					// An empty id is skipped even when logged in.
					if (loggedIn && !TextUtils2.isEmpty(messageId)) {
						return chatRoom.retryMessage(messageId).b(io.reactivex.f.a.b());
					} else {
						return a_2.a();
					}
				})
				.a(io.reactivex.a.b.a.a())
				.a(Functions.c, this::showErrorFor);
	}

	public void deleteMessage(String messageId) {
		if (!TextUtils2.isEmpty(messageId)) {
			chatRoom.deleteMessage(messageId);
		}
	}

	@Override
	public void onScrolled(int firstVisiblePosition, int lastVisiblePosition) {
		this.firstVisiblePosition = firstVisiblePosition;

		if ((messages != null) && (messages.getLastMessageDate() != null)) {
			// Marks read near the end of the list, e.g. 50 items with last visible 41 gives 9,
			// which is below 10. This repeats on every scroll event inside that zone.
			if (messages.getItems().size() - lastVisiblePosition < 10) {
				disposables.a(chatRoom.markAsRead(messages.getLastMessageDate())
						.b(io.reactivex.f.a.b())
						.a(Functions.c, Functions.b())
				);
			}
		}

		if ((messages != null) && (messages.getLastSeenDate() != null)) {
			// lastSeenDate only moves forward, and only while position 0 is visible.
			if ((firstVisiblePosition == 0) && ((lastSeenDate == null) || (messages.getLastSeenDate().compareTo(lastSeenDate) > 0))) {
				lastSeenDate = messages.getLastSeenDate();
			}
		}
	}

	@Override
	public void onLogInClick() {
		disposables.a(authSession.startAuth().d());
	}

	private void showErrorFor(Throwable throwable) {
		// Only these two exception types produce a dialog; any other error is dropped.
		if ((throwable instanceof ChatException) && (view != null)) {
			view.showError(R.string.error_api);
		}

		if ((throwable instanceof ChatConnectionException) && (view != null)) {
			view.showError(R.string.error_network);
		}
	}
}
