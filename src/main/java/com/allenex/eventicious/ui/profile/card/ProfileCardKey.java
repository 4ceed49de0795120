/*
 * Opens the profile badge screen. createView takes the event manager, strings, event DAO, QR
 * encoder and user store from the app component and combines them in a ProfileCardRepository. It
 * wires that repository with a ProfileRouter into a ProfileCardPresenter, which is given to a new
 * ProfileCardView. The key holds no state, so its parcel form is empty.
 */
package com.allenex.eventicious.ui.profile.card;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.App.AppComponent;
import com.allenex.eventicious.db.EventDatabase2.EventDao;
import com.allenex.eventicious.services.components.EventServices.EventManager;
import com.allenex.eventicious.services.qr.QrEncoder;
import com.allenex.eventicious.services.strings.StringsProvider;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.profile.card.ProfileCardContract.ProfileDataSource;
import com.allenex.eventicious.ui.profile.card.ProfileCardContract.ProfilePresenter;

/**
 * Представление профиля, отображаемое в виде бейджа
 */
public final class ProfileCardKey extends flow.ClassKey implements Parcelable, ScreenKey {
    @Override
    public View createView(Context context) {
        final AppComponent component = App.get(context).getComponent();
        final EventManager eventManager = component.getServicesComponent().getEventManager();
        final StringsProvider strings = component.getStringsComponent();
        final EventDao profileDao = component.getDatabase().getEventDao();
        final QrEncoder encoder = component.getFormatComponent();
        final ProfileRouter router = new ProfileRouter(context);
        final ProfileDataSource provider = new ProfileCardRepository(context.getResources(), eventManager,
                profileDao, strings, encoder, component.getAuthComponent().getUserStore());
        final ProfilePresenter presenter = new ProfileCardPresenter(provider, router);
        final ProfileCardView view = new ProfileCardView(context);

        // The presenter is set before the view is returned because the view calls it from its
        // lifecycle callbacks and click listeners.
        view.setPresenter(presenter);

        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written because the key has no fields. createFromParcel matches this by building
     * a fresh instance without reading anything.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<ProfileCardKey> CREATOR = new Creator<ProfileCardKey>() {
        @Override
        public ProfileCardKey createFromParcel(Parcel in) {
            return new ProfileCardKey();
        }

        @Override
        public ProfileCardKey[] newArray(int size) {
            return new ProfileCardKey[size];
        }
    };
}
