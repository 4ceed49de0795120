package com.allenex.eventicious.ui.profile.edit;

import android.os.Bundle;

import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.ui.profile.edit.data.ProfileChanges;
import com.allenex.eventicious.ui.profile.edit.data.ProfileField;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * Contract between the profile editor's view, presenter, router and model.
 */
interface EditProfileContract {

    interface EditProfilePresenterContract {

        void attachView(EditProfileView view);

        void detachView();

        boolean onBackPressed();

        /**
         * Leaves the editor without asking, dropping unsaved changes.
         */
        boolean goBack();

        void onFieldAction(ProfileField field);

        void onCountryCodeClick();

        void saveState(Bundle out);

        void restoreState(Bundle in);

        void saveProfile();

        void logout();
    }

    interface EditProfileView {

        void setBackButtonVisible(boolean visible);

        /**
         * Emits each field after the user has changed its value.
         */
        Observable<ProfileField> fieldChanges();

        void showRows(List<RecyclerItem> rows);

        /**
         * @param percent how complete the profile is, 0 to 100
         */
        void setProgress(int percent);

        void setCountryCode(PhoneCodeItem code);

        /**
         * Asks the user whether to leave with unsaved changes.
         */
        void requestClose();

        void showLogoutConfirmation();

        void showProgress();

        void hideProgress();

        void showError(int messageRes);
    }

    interface ProfileRouterContract {

        void openCountrySelector();

        void closeEditor();

        void openNotificationsSettings(String title, String message);

        void openHideProfile();

        void openMenu();

        boolean goBack();
    }

    interface ProfileDataSource {

        /**
         * 1 when the editor was opened from the profile, with a back button; 0 when it is part of
         * the registration.
         */
        int getMode();

        Single<List<ProfileSection>> loadSections();

        /**
         * Emits each country the user picks for the phone number.
         */
        Observable<PhoneCodeItem> countryCodeChanges();

        void setCountryCode(PhoneCodeItem code);

        /**
         * The fields to update after the given field has changed.
         */
        List<FieldUpdater> getUpdaters(ProfileField field);

        boolean hasChanges();

        ProfileChanges getChanges();

        void setChanges(ProfileChanges changes);

        Single<NotificationsSettings> loadNotificationsSettings();

        /**
         * Validates and saves the changes; an invalid field fails with InvalidFieldException.
         */
        Completable saveProfile();

        Completable logout();

        Session getSession();

        /**
         * The text of the notifications settings screen.
         */
        final class NotificationsSettings {

            final String title;
            final String message;

            NotificationsSettings(String title, String message) {
                this.title = title;
                this.message = message;
            }
        }

        /**
         * The editing session, which ends on logout.
         */
        interface Session {

            void invalidate();
        }
    }
}
