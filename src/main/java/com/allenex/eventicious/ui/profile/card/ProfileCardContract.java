package com.allenex.eventicious.ui.profile.card;

import android.graphics.Bitmap;

import com.allenex.eventicious.db.entities.EventEntity;

import io.reactivex.Observable;

/**
 * Contract between the profile card's view, presenter and data.
 */
interface ProfileCardContract {

    interface ProfileView {

        void showProfile(EventEntity profile);

        void showQrCode(Bitmap qrBitmap);

        /**
         * Shows the message; its OK button goes back.
         */
        void showError(int messageRes);
    }

    interface ProfilePresenter {

        void attach(ProfileView view);

        void detach();

        void onCloseClicked();

        void onPolicyClicked();

        void onEditClicked();

        boolean onBackPressed();
    }

    interface ProfileDataSource {

        Observable<EventEntity> observeProfile();

        /**
         * The QR code that identifies the user, one for each profile emitted.
         */
        Observable<Bitmap> observeQrCode();

        Observable<String> observeScreenTitle();

        /**
         * Emits when the user has a profile but no signed-in session for it.
         */
        Observable<Object> observeSessionMissing();
    }
}
