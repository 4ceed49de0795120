package com.allenex.eventicious.ui.splash;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.ScreenKey;

/**
 * The first screen. It restores the event chosen last and then replaces the history with the
 * screen the app starts on. The key holds no fields; all instances are equal.
 */
public final class SplashKey extends flow.ClassKey implements ScreenKey, Parcelable {

    public static final Creator<SplashKey> CREATOR = new Creator<SplashKey>() {
        @Override
        public SplashKey createFromParcel(Parcel source) {
            return new SplashKey();
        }

        @Override
        public SplashKey[] newArray(int size) {
            return new SplashKey[size];
        }
    };

    @Override
    public View createView(Context context) {
        final App.AppComponent appComponent = App.get(context).getComponent();
        final SplashView view = new SplashView(context);
        view.setPresenter(new SplashPresenter(
                appComponent.getServicesComponent().eventManager(),
                appComponent.getConfig().getApplication().getType(),
                new SplashRouter(context)));
        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
