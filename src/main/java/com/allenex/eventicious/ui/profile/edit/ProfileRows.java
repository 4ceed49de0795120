/*
 * Builds the views of the profile editor's list: SectionModule draws a header from a
 * ProfileSection, and FieldModule makes FieldRowView rows that edit a ProfileField in place. Every
 * row of one FieldModule reports to the same FieldListener. Text the user types is written into
 * the field before onValueChanged is called. Taps on the action button or the country code are
 * passed on to the listener. While bind runs the binding flag is up, so text set by the program is
 * not written back, and the row reports itself as passively focused.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.profile.edit.data.ProfileField;
import com.allenex.eventicious.ui.profile.edit.module.ProfileRowsModule;
import com.allenex.eventicious.ui.profile.views.InputView;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * The modules that show the rows of ProfileRowsModule in the profile editor.
 */
final class ProfileRows {

    /**
     * Only holds the nested types; it is never instantiated.
     */
    private ProfileRows() {
    }

    /**
     * What the field rows tell the editor.
     */
    interface FieldListener {

        /**
         * Called after the user edits a row, once the new text is already stored in the field.
         */
        void onValueChanged(ProfileField field);

        /**
         * Called with the field bound to the row at the time of the tap, not the one it was
         * created with.
         */
        void onActionClicked(ProfileField field);

        void onCountryClicked();

        /**
         * The dialling code shown on the phone row, or null for none picked.
         */
        String getCountryLabel();
    }

    /**
     * Header rows: a plain TextView in the primary colour, created in code with no layout file.
     */
    static final class SectionModule extends ItemModule<ViewHolder<TextView>, ProfileRowsModule.SectionRow> {

        @Override
        public ViewHolder<TextView> onCreateViewHolder(ViewGroup parent) {
            final TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Top and sides get the 16dp space and the bottom gets none, so a header sits close to
            // its first field row.
            final int padding = parent.getResources().getDimensionPixelSize(R.dimen.space_16);
            view.setPadding(padding, padding, padding, 0);
            view.setTextColor(parent.getResources().getColor(R.color.primary));
            return new ViewHolder<>(view);
        }

        /**
         * Shows the title, followed by the progress label while the section is not filled.
         */
        @Override
        public void onBindViewHolder(ViewHolder<TextView> holder, ProfileRowsModule.SectionRow item) {
            // With title "Contacts" and label "+33%" the header reads "Contacts  +33%", with two
            // spaces. A null label leaves the title alone.
            final String label = item.section.getProgressLabel();
            holder.getView().setText(label != null
                    ? item.section.getTitle() + "  " + label
                    : item.section.getTitle());
        }
    }

    /**
     * Hands its one listener to every row it creates, so all rows report to the same editor.
     */
    static final class FieldModule extends ItemModule<ViewHolder<FieldRowView>, ProfileRowsModule.FieldRow> {

        private final FieldListener listener;

        FieldModule(FieldListener listener) {
            this.listener = listener;
        }

        @Override
        public ViewHolder<FieldRowView> onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder<>(new FieldRowView(parent.getContext(), listener));
        }

        @Override
        public void onBindViewHolder(ViewHolder<FieldRowView> holder, ProfileRowsModule.FieldRow item) {
            // Rows are reused, so each bind fully resets the row for the new field.
            holder.getView().bind(item.field);
        }
    }

    /**
     * A field row: a text input (with the country code in front for the phone), or the button of
     * an action field.
     */
    static final class FieldRowView extends LinearLayout implements InputView, TextWatcher {

        private final FieldListener listener;
        private final TextView countryView;
        private final EditText inputView;
        private final TextView actionView;

        /**
         * The field shown now; it is null until the first bind, and typed text is ignored until
         * then.
         */
        private ProfileField field;
        /**
         * Up only while bind runs, so the text watcher can tell program changes from user edits.
         */
        private boolean binding;

        FieldRowView(Context context, FieldListener listener) {
            super(context);
            this.listener = listener;

            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Inflates into this layout itself, which becomes the parent of the three views found
            // below.
            inflate(context, R.layout.i_profile_field, this);

            countryView = findViewById(R.id.profile_field_country);
            inputView = findViewById(R.id.profile_field_input);
            actionView = findViewById(R.id.profile_field_action);

            countryView.setOnClickListener(v -> listener.onCountryClicked());
            // Reads the field when the tap happens, so a reused row reports its current field.
            actionView.setOnClickListener(v -> listener.onActionClicked(field));
            // The row watches its own input; see afterTextChanged for how edits flow back.
            inputView.addTextChangedListener(this);
        }

        void bind(ProfileField field) {
            binding = true;
            this.field = field;

            // A non-zero action code turns the row into a button. The text input and country code
            // are then hidden.
            final boolean action = field.getAction() != 0;
            actionView.setVisibility(action ? VISIBLE : GONE);
            inputView.setVisibility(action ? GONE : VISIBLE);
            // The country code shows only for a text row whose key is exactly "phone".
            countryView.setVisibility(!action && "phone".equals(field.getKey()) ? VISIBLE : GONE);

            actionView.setText(field.getTitle());
            inputView.setHint(field.getTitle());
            // Text is only replaced when it differs from the value, a null value counting as "".
            // Rebinding the same text therefore leaves the user's cursor and selection alone.
            if (!inputView.getText().toString().equals(field.getValue() != null ? field.getValue() : "")) {
                inputView.setText(field.getValue());
            }
            // Shows the required-field error when the field is already marked invalid, and clears
            // any error otherwise.
            inputView.setError(field.isInvalid() ? getResources().getString(R.string.profile_field_required) : null);
            // Every phone row shows the same label, from the listener. Without a picked country it
            // shows the generic country text.
            final String country = listener.getCountryLabel();
            countryView.setText(country != null ? country : getResources().getString(R.string.profile_country));
            binding = false;
        }

        /**
         * A row gets focus passively while it is being bound.
         */
        @Override
        public boolean isPassiveFocused() {
            // True only inside bind, so focus the input takes while being filled is reported as
            // passive.
            return binding;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips the setText done by bind, and any change before a field is bound.
            if (!binding && field != null) {
                field.setValue(s.toString());
                listener.onValueChanged(field);
                // Recomputes the error after the listener runs, since onValueChanged may have
                // changed the field's invalid mark.
                inputView.setError(field.isInvalid() ? getResources().getString(R.string.profile_field_required) : null);
            }
        }
    }
}
