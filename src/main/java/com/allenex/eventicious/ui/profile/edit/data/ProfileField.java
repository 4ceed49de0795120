package com.allenex.eventicious.ui.profile.edit.data;

/**
 * One field of the profile editor: its value, whether it must be filled, whether it is marked
 * invalid, and the code of the action its button runs (0 for none).
 */
public final class ProfileField {

    private final String key;
    private final String title;
    private final boolean required;
    private final int action;

    private String value;
    private boolean invalid;

    public ProfileField(String key, String title, String value, boolean required, int action) {
        this.key = key;
        this.title = title;
        this.value = value;
        this.required = required;
        this.action = action;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public int getAction() {
        return action;
    }
}
