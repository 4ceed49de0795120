package com.allenex.eventicious.ui.common.options;

import java.util.List;

import io.reactivex.Observable;

/**
 * Supplies the entries of an options menu; an empty list hides the menu icon.
 */
public interface ProfileDataSource {

    Observable<List<OptionsMenuItem>> observeMenuItems();
}
