/*
 * Builds the chat message screen for one event and user. It takes the shared DAOs, repositories
 * and services from the app component and wires a chat room store into a messages interactor. That
 * interactor becomes the message presenter's data source, and the presenter and an invitation
 * presenter are both attached to a new ChatMessagesView. The returned view is not yet in a window;
 * it calls presenter.attachView itself once it is attached.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.chats.ChatRoomStore;
import com.allenex.eventicious.services.chats.InvitationActionsImpl;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.auth.AuthFlowPresenter;
import com.allenex.eventicious.ui.auth.AuthRouter;

public final class ChatMessagesFactory {
	private final long eventId;
	private final long userId;

	public ChatMessagesFactory(long eventId, long userId) {
		this.eventId = eventId;
		this.userId = userId;
	}

	public View createView(Context context) {
		final App.AppComponent component = App.get(context).getComponent();

		final AuthFactory.AuthFactoryListener authSession = new AuthFlowPresenter(
				component.getServicesComponent().getEventManager(),
				component.getDatabase().getEventDao(),
				component.getDatabase().attendeeDao2(),
				new AuthRouter(context, 5));

		// The store and the interactor are built from the same eventId, userId and chat DAO
		// instance.
		final ChatRoomStore chatRoomStore = new ChatRoomStore(
				eventId, userId,
				component.getDatabase().getEventDao(),
				component.getDatabase().getChatDao()
		);

		final ChatMessagesInteractor interactor = new ChatMessagesInteractor(
				component.getChatsComponent().getChatsRepository(),
				component.getDatabase().getChatDao(),
				component.getDatabase().getEventDao(),
				component.getDatabase().getMembershipStore(),
				component.getServicesComponent().getEventManager(),
				component.getAuthComponent().getUserStore(),
				chatRoomStore, eventId, userId
		);
		// The interactor is passed as the presenter's ChatMessagesSource; authSession is only used
		// when the user taps log in on the alert.
		final ChatMessagesContract.Presenter presenter = new ChatMessagesPresenter(interactor, authSession);

		final InvitationContract.InvitationPresenter invitationPresenter = new InvitationPresenterImpl(
				new InvitationActionsImpl(
						component.getChatsComponent().getChatsRepository(),
						eventId, userId));

		final ChatMessagesView view = new ChatMessagesView(context);
		// Both presenters must be set before the view is attached or touched, because its
		// listeners call presenter without a null check.
		view.setPresenter(presenter);
		view.setInvitationPresenter(invitationPresenter);

		return view;
	}
}
