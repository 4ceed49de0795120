package com.allenex.eventicious.ui.profile.hide;

import android.content.Context;

import flow.Flow;

/**
 * Navigation of the hide-profile screen through the Flow of the given context.
 */
final class HideProfileRouterImpl implements HideProfileContract.Router {

  private final Context context;

  HideProfileRouterImpl(Context context) {
    this.context = context;
  }

  @Override
  public boolean goBack() {
    return Flow.get(context).goBack();
  }
}
