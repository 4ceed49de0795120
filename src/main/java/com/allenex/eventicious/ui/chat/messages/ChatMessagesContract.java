package com.allenex.eventicious.ui.chat.messages;

import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;

import com.allenex.eventicious.db.entities.ChatRoom;
import com.minyushov.android.adapter2recyclerx.DiffUtil;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Date;
import java.util.List;

/**
 * Contract of the chat with one attendee: the message list screen, its presenter and the source
 * of the room's messages.
 */
public interface ChatMessagesContract {

	interface View {
		/**
		 * Shows the items. With a diff the adapter is told the changes through it, without one the
		 * whole list is redrawn.
		 */
		void showChat(List<RecyclerItem> messages, DiffUtil.DiffResult callback);

		void showError(@StringRes int messageRes);

		void setTint(int tintColor);

		void showInput(boolean focus);

		void hideInput();

		void clearInput();

		void showInvitation();

		void hideInvitation();

		void setSendButtonEnabled(boolean enabled);

		void scrollToItem(int position);

		void smoothScrollToItem(int position);

		void showLogInAlert();

		/**
		 * Hands over the app bar of the screen that hosts the chat; the chat collapses it.
		 */
		void setAppBar(AppBarLayout appBarLayout, boolean animate);

		void setOnMessageActionListener(ChatMessageRenderer.ChatMessageActionListener listener);
	}

	interface Presenter {
		void attachView(View view);

		void detachView();

		void onViewAppeared();

		void onViewDisappeared();

		void subscribeToMessages();

		void onTextChanged(String text);

		void sendMessage(String message);

		void onScrolled(int firstVisiblePosition, int lastVisiblePosition);

		void onLogInClick();
	}

	interface ChatMessagesSource {
		Observable<ChatMessagesState> observeState();

		Completable sendMessage(String message);

		Completable retryMessage(String messageId);

		void deleteMessage(String messageId);

		/**
		 * Marks the room read up to the date.
		 */
		Completable markAsRead(Date lastRead);

		Completable clearHistory();

		/**
		 * Emits whether a user is signed in to the event, who may chat.
		 */
		Single<Boolean> canChat();

		Observable<Integer> observeAccentColor();

		/**
		 * The rows of the chat, newest first, with the diff from the rows shown before.
		 */
		interface ChatMessagesState {
			List<RecyclerItem> getItems();

			/**
			 * Null for the first state.
			 */
			DiffUtil.DiffResult getDiffResult();

			/**
			 * Date of the oldest message, null without messages.
			 */
			Date getLastMessageDate();

			/**
			 * Date of the newest message, null without messages.
			 */
			Date getFirstMessageDate();

			ChatRoom.InvitationStatus getInvitationStatus();
		}
	}
}
