/*
 * Adapts Flow navigation to the React screen's back hook.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;

import com.allenex.eventicious.ui.menu.MenuKey;

import flow.Flow;

final class FlowBackNavigation implements ReactContract.BackNavigation {
	private final Context context;

	FlowBackNavigation(Context context) {
		this.context = context;
	}

	@Override
	public boolean canHandleBack() {
		// MenuKey.tryGoBack gets the first chance. Flow pops its own history only when that
		// returns false, and false from both lets the host handle the back press.
		final Flow flow = Flow.get(context);
		return MenuKey.tryGoBack(flow) || flow.goBack();
	}
}
