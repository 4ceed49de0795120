package com.allenex.eventicious.ui.profile.edit;

import com.allenex.eventicious.ui.profile.edit.data.ProfileField;

import java.util.List;

/**
 * A titled group of profile fields. The progress label tells what filling the section adds to
 * the profile's completeness, for example "+33%", or is null.
 */
public final class ProfileSection {

    private final String title;
    private final List<ProfileField> fields;

    private String progressLabel;

    public ProfileSection(String title, List<ProfileField> fields) {
        this.title = title;
        this.fields = fields;
    }

    public String getTitle() {
        return title;
    }

    public List<ProfileField> getFields() {
        return fields;
    }

    public String getProgressLabel() {
        return progressLabel;
    }

    public void setProgressLabel(String progressLabel) {
        this.progressLabel = progressLabel;
    }
}
