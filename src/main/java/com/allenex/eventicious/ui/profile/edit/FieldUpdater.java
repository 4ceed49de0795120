package com.allenex.eventicious.ui.profile.edit;

/**
 * Updates a profile field after a field it depends on has changed.
 */
interface FieldUpdater {

    void update();
}
