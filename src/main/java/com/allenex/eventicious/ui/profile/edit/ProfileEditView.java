/*
 * Renders the profile editor's sections and fields in a RecyclerView and hands every user action
 * to its presenter. Field edits go out through a relay that the presenter reads via fieldChanges,
 * while action buttons, the country picker and the toolbar's close and save call presenter methods
 * directly. The presenter must be set with setPresenter before the view is attached, since
 * attaching and detaching call attachView and detachView on it. The presenter drives the view back
 * through the contract methods: rows, completeness, country label, dialogs and the save spinner.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cuttingedge.adapter2recycler.Adapter.ModularAdapter;
import com.cuttingedge.adapter2recycler.Adapter.ModularAdapterBuilder;
import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.jakewharton.rxrelay2.PublishRelay;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.profile.edit.data.ProfileField;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile editor: a list of sections with their fields under a toolbar with the save action,
 * and how complete the profile is.
 */
final class ProfileEditView extends FrameLayout
        implements ConfirmationView, ContentView, EditProfileContract.EditProfileView {

    /**
     * A PublishRelay never terminates, so no error can close the stream; edits made while nothing
     * is subscribed are dropped.
     */
    private final PublishRelay<ProfileField> fieldChanges = PublishRelay.create();
    private final Toolbar toolbar;
    private final ProgressBar completenessView;
    private final TextView completenessLabel;
    private final View saveProgress;
    private final ModularAdapter<RecyclerView.ViewHolder, RecyclerItem> adapter;

    private EditProfileContract.EditProfilePresenterContract presenter;
    private String countryLabel;

    ProfileEditView(Context context) {
        // The themed wrapper becomes getContext(), so the inflated layout and every dialog built
        // here use the editor's theme.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Profile_Edit));

        inflate(getContext(), R.layout.v_profile_edit, this);

        toolbar = findViewById(R.id.profile_edit_toolbar);
        // The close icon takes the same presenter decision as a system back press.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.m_profile_edit);
        // Any item of this menu triggers a save; which item was clicked is not checked.
        toolbar.setOnMenuItemClickListener(item -> {
            presenter.saveProfile();
            return true;
        });
        completenessView = findViewById(R.id.profile_edit_completeness);
        completenessLabel = findViewById(R.id.profile_edit_completeness_label);
        saveProgress = findViewById(R.id.profile_edit_save_progress);

        final RecyclerView list = findViewById(R.id.profile_edit_list);
        // Section headers and field rows are each drawn by their own module attached to the same
        // adapter.
        list.setLayoutManager(new FieldsLayoutManager(getContext()));
        adapter = new ModularAdapter<>(new ModularAdapterBuilder<>(list, new ArrayList<>()));
        new ProfileRows.SectionModule().attachTo(adapter);
        new ProfileRows.FieldModule(new ProfileRows.FieldListener() {
            @Override
            public void onValueChanged(ProfileField field) {
                fieldChanges.accept(field);
            }

            @Override
            public void onActionClicked(ProfileField field) {
                presenter.onFieldAction(field);
            }

            @Override
            public void onCountryClicked() {
                presenter.onCountryCodeClick();
            }

            // Read when field rows are bound, so it shows what setCountryCode stored last; it is
            // null until then.
            @Override
            public String getCountryLabel() {
                return countryLabel;
            }
        }).attachTo(adapter);
    }

    void setPresenter(EditProfileContract.EditProfilePresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // presenter must be set by now, or this throws a NullPointerException.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        if (visible) {
            toolbar.setNavigationIcon(R.drawable.ic_menu_close);
        } else {
            // A null icon removes the navigation button altogether.
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public Observable<ProfileField> fieldChanges() {
        return fieldChanges;
    }

    @Override
    public void showRows(List<RecyclerItem> rows) {
        adapter.swap(rows, true);
    }

    @Override
    public void setProgress(int percent) {
        completenessView.setProgress(percent);
        // For example, 75 fills the completeness string with 75 and sets the bar to 75.
        completenessLabel.setText(getResources().getString(R.string.profile_completeness, percent));
        // Section headers show the labels updateProgress has just set.
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (adapter.getList().get(i) instanceof com.allenex.eventicious.ui.profile.edit.module.ProfileRowsModule.SectionRow) {
                // Only section rows are rebound here, not field rows.
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Shows the country as its dialling code, for example "+44".
     */
    @Override
    public void setCountryCode(PhoneCodeItem code) {
        // For region "GB" getCountryCodeForRegion returns 44, giving "+44"; a region it does not
        // know returns 0, giving "+0".
        countryLabel = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(code.toString());
        // Every row is rebound, because field rows read the label through getCountryLabel when
        // they bind.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestClose() {
        // OK leaves through presenter.goBack, which drops the unsaved changes; the negative button
        // only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.profile_discard_changes)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> presenter.goBack())
                .setNegativeButton(R.string.hide_profile_cancel, null)
                .show();
    }

    @Override
    public void showLogoutConfirmation() {
        // Logout runs only after the user confirms here.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.profile_logout_confirmation)
                .setPositiveButton(R.string.profile_logout, (dialog, which) -> presenter.logout())
                .setNegativeButton(R.string.hide_profile_cancel, null)
                .show();
    }

    @Override
    public void showProgress() {
        saveProgress.setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        saveProgress.setVisibility(GONE);
    }

    @Override
    public void showError(int messageRes) {
        // The only button dismisses the dialog and nothing else.
        new AlertDialog.Builder(getContext())
                .setMessage(messageRes)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }

    @Override
    public boolean onBackPressed() {
        return presenter.onBackPressed();
    }

    @Override
    public String getScreenName() {
        // A fixed name, the same in both modes.
        return "Profile: Edit";
    }
}
