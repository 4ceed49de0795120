/*
 * Drives the chat message screen by turning the ChatMessagesSource state stream into view updates
 * on the main thread. It gates sending and retrying behind canChat, deletes messages, marks them
 * read and opens the auth flow on request. attachView sets the view reference and detachView
 * clears it, and every view callback checks it for null because results can arrive after detach.
 * The accent color and message state subscriptions share one CompositeDisposable, which
 * onViewDisappeared clears, so subscribeToMessages has to be called again for updates after the
 * view reappears.
 */
package com.allenex.eventicious.ui.chat.messages;

import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.chats.ChatConnectionException;
import com.allenex.eventicious.services.chats.ChatException;
import com.allenex.eventicious.utils.TextUtils2;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;

import java.util.Date;

public final class ChatMessagesPresenter implements ChatMessagesContract.Presenter {
	private final ChatMessagesContract.ChatMessagesSource chatRoom;
	private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
	private final AuthFactory.AuthFactoryListener authSession;

	private ChatMessagesContract.View view;
	/**
	 * Latest state from observeState, null until the first emission; onScrolled reads it.
	 */
	private ChatMessagesContract.ChatMessagesSource.ChatMessagesState messages;
	/**
	 * Last first-visible position from onScrolled; while it is 0, each new state scrolls back to
	 * item 0, the item sendMessage also scrolls to.
	 */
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
		// History is cleared both on appear and on disappear; the result and any error are ignored
		// and not tracked for disposal.
		chatRoom.clearHistory()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());

		disposables.add(
				chatRoom.observeAccentColor()
						.distinctUntilChanged()
						.subscribeOn(io.reactivex.schedulers.Schedulers.io())
						.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
						.subscribe(color -> {
							if (view != null) {
								view.setTint(color);
							}
						}));
	}

	@Override
	public void onViewDisappeared() {
		disposables.clear();

		chatRoom.clearHistory()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
	}

	@Override
	public void subscribeToMessages() {
		disposables.add(chatRoom.observeState()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(messages -> {
					this.messages = messages;
					if (view != null) {
						final ChatRoom.InvitationStatus status = messages.getInvitationStatus();
						// A pending invitation replaces the input with the invitation panel and a
						// blocked one hides both. Any other status shows the input, with the
						// keyboard raised only when the list is empty.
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

						view.showChat(messages.getItems(), messages.getDiffResult());
						if (firstVisiblePosition == 0) {
							view.scrollToItem(0);
						}
					}
				}));
	}

	@Override
	public void onTextChanged(String text) {
		if (view != null) {
			view.setSendButtonEnabled(!text.trim().isEmpty());
		}
	}

	@Override
	public void sendMessage(String message) {
		// Whitespace-only text is dropped before any canChat check.
		if (message.trim().isEmpty()) {
			return;
		}

		// canChat picks the branch: true clears the field and scrolls to item 0 before sending,
		// false shows the log-in alert and completes without sending. Text is trimmed, so "  hi "
		// is sent as "hi"; errors go to showErrorFor.
		chatRoom.canChat()
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.doOnSuccess(loggedIn -> {
					if (loggedIn) {
						if (view != null) {
							view.clearInput();
							view.smoothScrollToItem(0);
						}
					} else {
						if (view != null) {
							view.showLogInAlert();
						}
					}
				})
				.flatMapCompletable(loggedIn -> {
					if (loggedIn) {
						return chatRoom.sendMessage(message.trim()).subscribeOn(io.reactivex.schedulers.Schedulers.io());
					} else {
						return Completable.complete();
					}
				})
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(Functions.EMPTY_ACTION, this::showErrorFor);
	}

	public void resendMessage(String messageId) {
		chatRoom.canChat()
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.doOnSuccess(loggedIn -> {
					if (!loggedIn) {
						if (view != null) {
							view.showLogInAlert();
						}
					}
				})
				.flatMapCompletable(loggedIn -> {
					// A retry needs both a logged-in user and a non-empty id; otherwise the chain
					// completes with nothing sent.
					if (loggedIn && !TextUtils2.isEmpty(messageId)) {
						return chatRoom.retryMessage(messageId).subscribeOn(io.reactivex.schedulers.Schedulers.io());
					} else {
						return Completable.complete();
					}
				})
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(Functions.EMPTY_ACTION, this::showErrorFor);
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
			// Marks read when the last visible position is within 10 of the list end. With 50
			// items and last visible 45, 50 - 45 = 5 < 10, so markAsRead runs with
			// getLastMessageDate().
			if (messages.getItems().size() - lastVisiblePosition < 10) {
				disposables.add(chatRoom.markAsRead(messages.getLastMessageDate())
						.subscribeOn(io.reactivex.schedulers.Schedulers.io())
						.subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer())
				);
			}
		}

		if ((messages != null) && (messages.getFirstMessageDate() != null)) {
			// lastSeenDate only moves forward, and only while item 0 is visible: a later
			// first-message date replaces it, an equal or earlier one does not.
			if ((firstVisiblePosition == 0) && ((lastSeenDate == null) || (messages.getFirstMessageDate().compareTo(lastSeenDate) > 0))) {
				lastSeenDate = messages.getFirstMessageDate();
			}
		}
	}

	@Override
	public void onLogInClick() {
		disposables.add(authSession.startAuth().subscribe());
	}

	/**
	 * The two checks run separately: a ChatException shows the API error, a
	 * ChatConnectionException the network error, and other throwables show nothing.
	 */
	private void showErrorFor(Throwable throwable) {
		if ((throwable instanceof ChatException) && (view != null)) {
			view.showError(R.string.error_api);
		}

		if ((throwable instanceof ChatConnectionException) && (view != null)) {
			view.showError(R.string.error_network);
		}
	}
}
