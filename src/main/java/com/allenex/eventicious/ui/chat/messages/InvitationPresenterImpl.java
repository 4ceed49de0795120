/*
 * Presents a chat invitation by mirroring the InvitationActions progress stream into the attached
 * view. On request it accepts the invitation or refreshes the chat status, and it maps failures to
 * error dialogs. Only the progress subscription is tied to attach and detach. Accept and refresh
 * results arrive on their own, so their handlers check the view or the action for null.
 */
package com.allenex.eventicious.ui.chat.messages;

import com.allenex.eventicious.services.chats.ChatConnectionException;
import com.allenex.eventicious.services.chats.Chats;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.internal.functions.Functions;

public final class InvitationPresenterImpl implements InvitationContract.InvitationPresenter {
	private final Chats.InvitationActions chats;
	private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

	private InvitationContract.InvitationView view;
	/**
	 * Set by ChatMessagesView to reveal its input; when it is null, acceptance shows nothing.
	 */
	private InvitationContract.ShowInputAction showInputAction;

	public InvitationPresenterImpl(Chats.InvitationActions chats) {
		this.chats = chats;
	}

	@Override
	public void attachView(InvitationContract.InvitationView view) {
		this.view = view;

		// The callback uses the view passed in here, not the field; detachView disposes the
		// subscription.
		disposables.add(chats.observeProgress()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(inProgress -> {
					if (inProgress) {
						view.showProgress();
					} else {
						view.hideProgress();
					}
				})
		);
	}

	@Override
	public void detachView() {
		// Disposing before nulling the field stops progress callbacks from reaching the old view.
		disposables.clear();
		view = null;
	}

	@Override
	public void loadInvitation() {
		// On success runs showInputAction; on failure shows an error if a view is still attached.
		chats.acceptInvitation()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(this::requestShowInput, this::showErrorFor);
	}

	@Override
	public void loadChatStatus() {
		chats.refreshStatus()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(Functions.EMPTY_ACTION, this::showErrorFor);
	}

	@Override
	public void setShowInputAction(InvitationContract.ShowInputAction showInputAction) {
		this.showInputAction = showInputAction;
	}

	private void requestShowInput() {
		if (showInputAction != null) {
			showInputAction.run();
		}
	}

	/**
	 * Connection failures show the network message; every other throwable shows the API message.
	 */
	private void showErrorFor(Throwable throwable) {
		if (view != null) {
			if (throwable instanceof ChatConnectionException) {
				view.showError(R.string.error_network);
			} else {
				view.showError(R.string.error_api);
			}
		}
	}
}
