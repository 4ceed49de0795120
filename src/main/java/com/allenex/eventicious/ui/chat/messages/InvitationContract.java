/*
 * Contract between the invitation view and its presenter, plus a callback the presenter runs to
 * show the message input after an invitation is accepted.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.support.annotation.StringRes;

public interface InvitationContract {
	interface InvitationView {
		void showProgress();

		void hideProgress();

		void showError(@StringRes int message);
	}

	interface InvitationPresenter {
		void attachView(InvitationView view);

		void detachView();

		void loadInvitation();

		void loadChatStatus();

		void setShowInputAction(ShowInputAction action);
	}

	interface ShowInputAction {
		void run();
	}
}
