/*
 * Identifies a photo screen and builds it. createView takes services from the app component, wires
 * a PhotoRepository, a PhotoPresenter and a PhotoView from them and the two stored strings, and
 * gives the presenter to the view before returning it. Parcelable support writes and reads both
 * strings, while equality and hash depend on photoKey alone.
 */
package com.allenex.eventicious.ui.photo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.App.AppComponent;
import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ScreenKey;

import java.util.Objects;

/**
 * Ключ для отображения фото
 */
@Screen
public final class PhotoKey implements Parcelable, ScreenKey {
    private final String url;
    private final String photoKey;

    public PhotoKey(String url, String photoKey) {
        this.url = url;
        this.photoKey = photoKey;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, url first and then photoKey.
     * Changing one order without the other swaps the two values.
     */
    private PhotoKey(Parcel in) {
        url = in.readString();
        photoKey = in.readString();
    }

    @Override
    public View createView(Context context) {
        final AppComponent component = App.get(context).getComponent();
        final AdvertisementResolver picasso = component.getPicasso();
        final AssetFileProvider api = component.getEventsComponent();
        // url is passed where PhotoRepository expects its placeholder address, which the presenter
        // later shows as the toolbar title.
        final PhotoRepository repository = new PhotoRepository(picasso, api, url, photoKey);
        final PhotoPresenter presenter = new PhotoPresenter(repository);
        final PhotoView view = new PhotoView(context);

        view.setPresenter(presenter);

        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PhotoKey key = (PhotoKey) o;
        // url is ignored here, so keys with the same photoKey but a different url are equal.
        return Objects.equals(photoKey, key.photoKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(photoKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(photoKey);
    }

    public static final Creator<PhotoKey> CREATOR = new Creator<PhotoKey>() {
        @Override
        public PhotoKey createFromParcel(Parcel in) {
            return new PhotoKey(in);
        }

        @Override
        public PhotoKey[] newArray(int size) {
            return new PhotoKey[size];
        }
    };
}
