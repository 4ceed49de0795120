package com.allenex.eventicious.ui.profile.edit.data;

import com.google.gson.JsonObject;

/**
 * The profile edits not saved yet, as a JSON object from field key to new value.
 */
public final class ProfileChanges {

    private final JsonObject json;

    public ProfileChanges(JsonObject json) {
        this.json = json;
    }

    public JsonObject getJson() {
        return json;
    }
}
