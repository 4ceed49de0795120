package com.allenex.eventicious.ui.profile.edit.module;

import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.ui.profile.edit.ProfileSection;
import com.allenex.eventicious.ui.profile.edit.data.ProfileField;

/**
 * Makes the rows of the profile editor's list: a header row per section and a row per field.
 */
public final class ProfileRowsModule {

    public RecyclerItem createSectionRow(ProfileSection section) {
        return new SectionRow(section);
    }

    public RecyclerItem createFieldRow(ProfileField field) {
        return new FieldRow(field);
    }

    /**
     * The header of a section: its title and progress label.
     */
    public static final class SectionRow implements RecyclerItem {

        public final ProfileSection section;

        SectionRow(ProfileSection section) {
            this.section = section;
        }

        @Override
        public boolean hasDivider() {
            return false;
        }
    }

    /**
     * The row of one field; it edits the field itself.
     */
    public static final class FieldRow implements RecyclerItem {

        public final ProfileField field;

        FieldRow(ProfileField field) {
            this.field = field;
        }
    }
}
