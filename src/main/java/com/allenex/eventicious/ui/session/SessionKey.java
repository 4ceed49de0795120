/*
 * Identifies a session screen by its session id and builds that screen. The key travels through a
 * Parcel as a single long, and createView assembles a SessionView whose SessionPresenter is backed
 * by a data loader, a back-press handler and a favorite interactor, all for the same session id.
 */
package com.allenex.eventicious.ui.session;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.session.common.FavoriteSessionInteractor;
import com.allenex.eventicious.utils.DeviceUtils;

import java.util.Objects;

@Screen
public final class SessionKey implements Parcelable, ScreenKey {

    /**
     * Reads back the one long written by writeToParcel; the two must keep the same order and type.
     */
    public static final Parcelable.Creator<SessionKey> CREATOR = new Creator<SessionKey>() {

        @Override
        public SessionKey createFromParcel(Parcel in) {
            return new SessionKey(in.readLong());
        }

        @Override
        public SessionKey[] newArray(int size) {
            return new SessionKey[size];
        }
    };

    private final long sessionId;

    public SessionKey(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionId() {
        return sessionId;
    }

    @Override
    public View createView(Context context) {

        // Every dependency comes from the application component reached through the context.
        final App.AppComponent appComponent = App.get(context).getComponent();

        final SessionDataLoader sessionDataLoader = new SessionDataLoader(appComponent, sessionId);

        final SessionBackPressHandler deepLinkBackPressHandler = new SessionBackPressHandler(context);

        // The interactor is handed to the presenter as its FlagStore, so the toolbar's favorite
        // flag is this session's, read and written through the favorite DAO with this device's id.
        final FavoriteSessionInteractor sessionFavoriteService = new FavoriteSessionInteractor(appComponent.getServicesComponent().getEventManager(),
                appComponent.getDatabase().getFavoriteDao(),
                appComponent.getDatabase().getSessionRows(),
                appComponent.getAnalyticsComponent(),
                FavoriteSessionInteractor.Source.SESSION,
                DeviceUtils.getDeviceId(appComponent.getContext()),
                sessionId);

        // The presenter is only stored here; the view attaches it when it is added to a window.
        final SessionPresenter presenter = new SessionPresenter(sessionDataLoader, deepLinkBackPressHandler, sessionFavoriteService);

        SessionView view = new SessionView(context);
        view.setPresenter(presenter);
        return view;
    }

    /**
     * Equality and the hash depend only on the session id, so two keys for one session are
     * interchangeable.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SessionKey that = (SessionKey) o;
        return this.sessionId == that.sessionId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
    }
}
