package com.allenex.eventicious.ui.common.behaviour;

/**
 * A page that works with the app bar of its host, under the name some pages use.
 */
public interface AppBarHost extends AppBarAware {
}
