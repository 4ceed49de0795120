/*
 * Screen key that shows one photo, given by a photo id and a URL, and stores those two values in a
 * Parcel so the key can be rebuilt from saved state. createView takes the event manager, photo
 * repository and two more dependencies from the app component and passes them, with the id and
 * URL, into a LocationPhotoSource. It then wraps that source in a PhotoPresenter and binds the
 * presenter to a new PhotoView.
 */
package com.allenex.eventicious.ui.map.location;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.photo.PhotoPresenter;
import com.allenex.eventicious.ui.photo.PhotoView;

@Screen
public class LocationMapKey implements Parcelable, ScreenKey {

    private final long photoId;
    private final String photoUrl;

    public LocationMapKey(final long photoId, final String photoUrl) {
        this.photoId = photoId;
        this.photoUrl = photoUrl;
    }

    @Override
    public View createView(final Context context) {
        // Each call builds a new data source and presenter, so two views created from the same key
        // share no state.
        final App.AppComponent appComponent = App.get(context).getComponent();

        final EventServices.EventManager eventManager = appComponent.getServicesComponent().getEventManager();
        final EventDatabase2.PhotoRepository photoRepository = appComponent.getDatabase().getPhotoRepository();
        final LocationPhotoSource photoSource = new LocationPhotoSource(eventManager, photoRepository, appComponent.getPicasso(), appComponent.getEventsComponent(), photoId, photoUrl);
        final PhotoPresenter presenter = new PhotoPresenter(photoSource);

        final PhotoView view = new PhotoView(context);
        view.setPresenter(presenter);

        return view;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the long first, then the
     * string. Changing one order without the other corrupts restored keys.
     */
    private LocationMapKey(final Parcel in) {
        photoId = in.readLong();
        photoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeLong(photoId);
        parcel.writeString(photoUrl);
    }

    /**
     * Parcelable requires this creator; the platform uses it to rebuild keys from saved state.
     */
    public static final Parcelable.Creator<LocationMapKey> CREATOR = new Parcelable.Creator<LocationMapKey>() {
        @Override
        public LocationMapKey createFromParcel(final Parcel in) {
            return new LocationMapKey(in);
        }

        @Override
        public LocationMapKey[] newArray(final int size) {
            return new LocationMapKey[size];
        }
    };
}
