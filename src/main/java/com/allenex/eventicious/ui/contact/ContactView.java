/*
 * Hosts the view of one tab at a time in contentView and swaps it whenever a tab is selected. The
 * appeared flag records whether the screen is currently visible. showTab uses that flag to tell
 * the old view it disappears and the new one it appears, so a tab picked while the screen is
 * visible gets the same callbacks as a tab that was showing when the screen appeared.
 */
package com.allenex.eventicious.ui.contact;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allenex.eventicious.ui.chat.messages.ChatMessagesView;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.Collections;
import java.util.List;

import flow.Flow;

/**
 * The contact screen: a toolbar with the attendee's name, the tabs, and the view of the selected
 * tab. The navigation callbacks go on to the selected tab's view; a chat tab starts receiving
 * messages each time it appears.
 */
public final class ContactView extends CoordinatorLayout implements BasePresenter.RefreshListener {
	private final Toolbar toolbar;
	private final TabLayout tabLayout;
	private final FrameLayout contentView;

	private List<ContactTab> tabs = Collections.emptyList();
	private View tabView;
	private boolean appeared;

	public ContactView(Context context) {
		super(context);

		inflate(getContext(), R.layout.v_contact, this);

		toolbar = findViewById(R.id.contact_toolbar);
		tabLayout = findViewById(R.id.contact_tabs);
		contentView = findViewById(R.id.contact_content);

		// The up arrow in the toolbar steps back in the navigation history.
		toolbar.setNavigationOnClickListener(v -> Flow.get(v).goBack());
	}

	/**
	 * The chat with one attendee alone, under a toolbar with the name.
	 */
	public static ContactView createChat(Context context, long eventId, long attendeeId, String name) {
		final ContactView view = new ContactView(context);
		view.setTitle(name);
		view.setTabs(Collections.singletonList(new ContactTab(ContactTab.Type.CHAT, eventId, attendeeId)),
				ContactTab.Type.CHAT);
		return view;
	}

	void setTitle(CharSequence title) {
		toolbar.setTitle(title);
	}

	/**
	 * Shows the tabs, with the one of the given type selected; a single tab shows no tab bar.
	 */
	void setTabs(List<ContactTab> tabs, ContactTab.Type selected) {
		this.tabs = tabs;
		tabLayout.setVisibility(tabs.size() > 1 ? VISIBLE : GONE);

		// Falls back to the first tab when no tab has the selected type; if several tabs match,
		// the last one wins. For example, with tabs [INFO, CHAT] and CHAT selected, the index is
		// 1.
		int selectedIndex = 0;
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).getType() == selected) {
				selectedIndex = i;
			}
		}

		for (int i = 0; i < tabs.size(); i++) {
			// Tabs are added before the listener is registered, so marking the selected tab here
			// does not trigger showTab; the call just below builds its view directly.
			tabLayout.addTab(tabLayout.newTab().setText(tabs.get(i).getTitle()), i == selectedIndex);
		}
		showTab(selectedIndex);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				showTab(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	private void showTab(int index) {
		if (tabView != null) {
			// The old view gets its disappear callback before removal only while the screen is
			// visible, so it never receives a disappear without a matching appear.
			if (appeared) {
				disappear(tabView);
			}
			contentView.removeView(tabView);
		}

		// A new view is built on every switch, so going back to a tab starts it over; an
		// information view, for example, queries the database again when it is attached.
		tabView = tabs.get(index).createView(getContext());
		contentView.addView(tabView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (appeared) {
			appear(tabView);
		}
	}

	@Override
	public void onViewAppeared() {
		appeared = true;
		if (tabView != null) {
			appear(tabView);
		}
	}

	@Override
	public void onViewDisappeared() {
		appeared = false;
		if (tabView != null) {
			disappear(tabView);
		}
	}

	@Override
	public void onViewDestroyed() {
		ViewRegistry.unregister(this);
		// Only the current tab's view is passed on, because views of earlier tabs were already
		// removed in showTab.
		if (tabView instanceof BasePresenter.RefreshListener) {
			((BasePresenter.RefreshListener) tabView).onViewDestroyed();
		}
	}

	private static void appear(View view) {
		if (view instanceof BasePresenter.RefreshListener) {
			((BasePresenter.RefreshListener) view).onViewAppeared();
		}
		// A chat view gets its appear callback first and then subscribes to messages, on every
		// appear.
		if (view instanceof ChatMessagesView) {
			((ChatMessagesView) view).subscribeToMessages();
		}
	}

	private static void disappear(View view) {
		if (view instanceof BasePresenter.RefreshListener) {
			((BasePresenter.RefreshListener) view).onViewDisappeared();
		}
	}
}
