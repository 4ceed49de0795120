package com.allenex.eventicious.ui.profile.edit;

import com.allenex.eventicious.ui.profile.edit.data.ProfileField;
import com.allenex.eventicious.utils.TextUtils2;

import java.util.List;

/**
 * Обновляет корректность заполнения поля в зависимости от остальных полей.
 * <p>
 * Группа полей может включать необязательные для заполнения поля, однако как минимум одно из
 * этот группы должно быть заполнено.
 */
final class FieldValidityUpdater
        implements FieldUpdater {

    private final ProfileField field;
    private final List<ProfileField> fields;

    FieldValidityUpdater(ProfileField field,
                         List<ProfileField> fields) {
        this.field = field;
        this.fields = fields;
    }

    /**
     * The field is marked invalid only when every field in the group is empty. An empty group
     * always marks it invalid.
     */
    @Override
    public void update() {
        boolean nonEmptyFound = false;

        // This loop variable shadows the member. After the loop, `field` refers to the updater's
        // own field again.
        for (final ProfileField field : fields) {
            if (!TextUtils2.isEmpty(field.getValue())) {
                nonEmptyFound = true;
                break;
            }
        }

        field.setInvalid(!nonEmptyFound);
    }
}
