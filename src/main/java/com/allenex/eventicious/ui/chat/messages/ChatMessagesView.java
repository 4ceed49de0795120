/*
 * Hosts the chat message list, the text input with its send button, and the invitation panel, and
 * forwards user actions and lifecycle events to the ChatMessagesContract.Presenter. The list uses
 * a reversed vertical LinearLayoutManager, so adapter position 0 sits at the bottom. Attaching to
 * and detaching from the window bind and unbind the presenter and a settings subscription.
 * setAppBar collapses the given app bar, and once it is fully collapsed a one-time listener starts
 * the message subscription.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.allenex.eventicious.dialogs.DialogListeners;
import com.allenex.eventicious.text.SimpleTextWatcher;
import com.allenex.eventicious.settings.SettingsObservable;
import com.allenex.eventicious.ui.common.behaviour.AppBarLayoutBehavior;
import com.allenex.eventicious.ui.common.lifecycle.ViewLifecycle;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.utils.AppBarListener;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.openplant1.mercurydevelios.R;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import java.util.List;

public final class ChatMessagesView extends ConstraintLayout implements ChatMessagesContract.View,
		BasePresenter.RefreshListener, ViewLifecycle {
	/**
	 * ColorStateList matches state sets in order and the empty set matches any state, so it must
	 * stay last; enabled buttons get the tint, all others the default color.
	 */
	private static final int[][] SEND_BUTTON_STATES = {
			new int[]{android.R.attr.state_enabled},// enabled
			new int[]{}// default
	};

	private final RecyclerView recyclerView;
	private final EditText inputView;
	private final Group input;
	private final ChatInvitationView invitationView;
	private final AppBarListener appBarListener;
	private final io.reactivex.disposables.CompositeDisposable settingsUpdateDisposable = new io.reactivex.disposables.CompositeDisposable();
	private AppBarLayout appBarLayout;

	private ChatMessagesContract.Presenter presenter;
	private ChatMessagesAdapter adapter;
	private ImageView sendButton;

	public ChatMessagesView(Context context) {
		this(context, null);
	}

	public ChatMessagesView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatMessagesView(Context context, AttributeSet attrs, int defStyleAttr) {
		// Wrapping the context applies the chat theme; getContext() below returns the wrapper, so
		// inflation and dialogs use that theme.
		super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Chat), attrs, defStyleAttr);

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inflate(getContext(), R.layout.v_chat_messages, this);

		recyclerView = findViewById(R.id.chat_messages_recycler);
		// reverseLayout true lays items out from the bottom, so item 0 is the bottom row and
		// scrollToItem(0) brings it into view.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
				// Called on every scroll step; either position is -1 when no item is visible.
				presenter.onScrolled(
						layoutManager.findFirstVisibleItemPosition(),
						layoutManager.findLastVisibleItemPosition());
			}
		});

		input = findViewById(R.id.chat_messages_input_group);
		inputView = findViewById(R.id.chat_messages_input);
		inputView.setOnEditorActionListener((v, actionId, event) -> {
			// Returning true consumes only the send action; other IME actions fall through to
			// default handling.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				presenter.sendMessage(inputView.getText().toString());
				return true;
			}

			return false;
		});
		inputView.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				presenter.onTextChanged(s.toString());
			}
		});

		sendButton = findViewById(R.id.chat_messages_send);
		// Starts disabled because the field is empty; onTextChanged through the presenter enables
		// it once non-blank text exists.
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(v -> presenter.sendMessage(inputView.getText().toString()));

		invitationView = findViewById(R.id.chat_invitation_view);

		appBarListener = new AppBarListener(this, inputView, sendButton, findViewById(R.id.chat_messages_input_shadow));

		adapter = new ChatMessagesAdapter(recyclerView);
		recyclerView.setAdapter(adapter);
	}

	public void setPresenter(ChatMessagesContract.Presenter presenter) {
		this.presenter = presenter;
	}

	public void setInvitationPresenter(InvitationContract.InvitationPresenter presenter) {
		// When InvitationPresenterImpl finishes accepting, this shows the input and raises the
		// keyboard.
		presenter.setShowInputAction(() -> showInput(true));
		invitationView.setPresenter(presenter);
	}

	public void subscribeToMessages() {
		presenter.subscribeToMessages();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The presenter gets this view on every attach, which also installs the message action
		// listener on the adapter.
		presenter.attachView(this);

		// Any settings change rebinds every row with notifyDataSetChanged; the subscription lives
		// only while attached.
		settingsUpdateDisposable.add(SettingsObservable.get(getContext())
				.subscribe(uri -> adapter.notifyDataSetChanged()));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// detachView also clears the adapter's action listener through
		// setOnMessageActionListener(null).
		presenter.detachView();

		settingsUpdateDisposable.clear();
	}

	@Override
	public void onViewAppeared() {
		presenter.onViewAppeared();
	}

	@Override
	public void onViewDisappeared() {
		presenter.onViewDisappeared();

		// Removal is posted to the app bar's queue rather than run here; only appBarListener is
		// removed, since the one-time listener removes itself.
		if (appBarLayout != null) {
			appBarLayout.post(() ->
					appBarLayout.removeOnOffsetChangedListener(appBarListener)
			);
		}
	}

	@Override
	public void showChat(List<RecyclerItem> messages, com.minyushov.android.adapter2recyclerx.DiffUtil.DiffResult callback) {
		// Without a diff result the second argument is true and nothing is dispatched; with one,
		// its updates are dispatched to the adapter after the swap.
		adapter.swap(messages, callback == null);

		if (callback != null) {
			callback.dispatchUpdatesTo(adapter);
		}
	}

	@Override
	public void showError(int messageRes) {
		new AlertDialog.Builder(getContext())
				.setMessage(messageRes)
				.setPositiveButton(R.string.common_ok, DialogListeners.dismissListener())
				.show();
	}

	@Override
	public void setTint(int tintColor) {
		// Two colors in the order of SEND_BUTTON_STATES: the accent for enabled, blue_grey
		// otherwise.
		final int[] colors = {
				tintColor, // enabled
				ContextCompat.getColor(getContext(), R.color.blue_grey) // default
		};

		final ColorStateList csl = new ColorStateList(SEND_BUTTON_STATES, colors);
		ImageViewCompat.setImageTintList(sendButton, csl);
		invitationView.setBackgroundColor(tintColor);
	}

	@Override
	public void showInput(boolean focus) {
		input.setVisibility(VISIBLE);
		if (focus) {
			KeyboardUtils.showKeyboard(inputView);
		}
	}

	@Override
	public void hideInput() {
		inputView.clearFocus();
		input.setVisibility(GONE);
		KeyboardUtils.hideKeyboard(inputView);
	}

	@Override
	public void clearInput() {
		inputView.setText("");
	}

	@Override
	public void showInvitation() {
		invitationView.setVisibility(VISIBLE);
	}

	@Override
	public void hideInvitation() {
		invitationView.setVisibility(GONE);
	}

	@Override
	public void setSendButtonEnabled(boolean enabled) {
		sendButton.setEnabled(enabled);
	}

	@Override
	public void scrollToItem(int position) {
		recyclerView.scrollToPosition(position);
	}

	@Override
	public void smoothScrollToItem(int position) {
		recyclerView.smoothScrollToPosition(position);
	}

	@Override
	public void showLogInAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

		alert.setMessage(R.string.chat_alert_authorize);

		// Log in runs presenter.onLogInClick, which starts the auth flow; cancel only dismisses.
		alert.setPositiveButton(R.string.common_log_in, (dialog, which) -> presenter.onLogInClick());
		alert.setNegativeButton(R.string.common_cancel, DialogListeners.dismissListener());
		alert.show();
	}

	@Override
	public void setAppBar(AppBarLayout appBarLayout, boolean animate) {
		this.appBarLayout = appBarLayout;
		this.appBarLayout.addOnOffsetChangedListener(appBarListener);
		// Each call adds a new one-time listener, which subscribes to messages when the bar
		// reaches full collapse.
		this.appBarLayout.addOnOffsetChangedListener(new AppBarOneTimeListener(this.appBarLayout, presenter));
		// Collapsing here is what later fires the one-time listener and so the first
		// subscribeToMessages.
		this.appBarLayout.setExpanded(false, animate);
		AppBarLayoutBehavior.setEnabled(appBarLayout, false);
	}

	@Override
	public void setOnMessageActionListener(final ChatMessageRenderer.ChatMessageActionListener listener) {
		adapter.setOnResendMessageListener(listener);
	}

	@Override
	public void onViewDestroyed() {
		ViewRegistry.unregister(this);
	}

	// Subscribes to messages once, after the app bar has been fully collapsed.
	private static class AppBarOneTimeListener extends Handler implements AppBarLayout.OnOffsetChangedListener {
		private static final int MESSAGE_ID = 1;

		private final AppBarLayout appBarLayout;
		private final ChatMessagesContract.Presenter presenter;

		private AppBarOneTimeListener(AppBarLayout appBarLayout,
		                              ChatMessagesContract.Presenter presenter) {
			// Binds the handler to the looper of the thread that calls setAppBar.
			super(Looper.myLooper());

			this.appBarLayout = appBarLayout;
			this.presenter = presenter;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on a later loop turn than onOffsetChanged, so the listener is removed outside
			// the offset dispatch and subscribes only once.
			if (msg.what == MESSAGE_ID) {
				appBarLayout.removeOnOffsetChangedListener(this);
				presenter.subscribeToMessages();
			}
		}

		@Override
		public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
			// Full collapse means the offset equals minus the total range, e.g. range 200 and
			// offset -200; hasMessages stops repeated offsets from queuing a second message.
			if (appBarLayout.getTotalScrollRange() == -i && !hasMessages(MESSAGE_ID)) {
				sendEmptyMessage(MESSAGE_ID);
			}
		}
	}
}
