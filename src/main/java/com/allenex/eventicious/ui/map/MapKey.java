package com.allenex.eventicious.ui.map;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.View;

// import com.allenex.eventicious.App;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ScreenKey;
// import com.allenex.eventicious.ui.pager.DefaultNavigator;
// import com.allenex.eventicious.ui.pager.FilteredEventSource;
// import com.allenex.eventicious.ui.pager.PagerView;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.Objects;

/**
 * A key associated with the Map screen.
 */

@Screen
public class MapKey implements Parcelable, ScreenKey {

    public static final Parcelable.Creator<MapKey> CREATOR = new Parcelable.Creator<MapKey>() {

        @Override
        public MapKey createFromParcel(Parcel in) {
            return new MapKey(in);
        }

        @Override
        public MapKey[] newArray(int size) {
            return new MapKey[size];
        }
    };

    private final String eventId;

    public MapKey(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; both must change together.
     */
    private MapKey(Parcel in) {
        eventId = in.readString();
    }

    @Override
    public View createView(Context context) {
        // The screen joins the build with the UI issues; until then the key carries only what services use.
        throw new UnsupportedOperationException("The map screen joins the build with the UI");
        // Services come from the application component, so every call builds a new presenter and
        // view around the same event manager.
        // EventServices.EventManager eventManager = App.get(context).getComponent().getServicesComponent().getEventManager();

        // FilteredEventSource eventSource = new FilteredEventSource(eventManager, eventId);
        // DefaultNavigator navigator = new DefaultNavigator(context);
        // MapPresenter presenter = new MapPresenter(context, eventSource, navigator);

        // The map theme wraps only this view tree; the caller's context keeps its own theme.
        // final PagerView view = new PagerView(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Map));
        // Pages change only by picking a tab, never by swiping.
        // view.setSwipeEnabled(false);
        // view.setPresenter(presenter);
        // return view;
    }

    @Override
    public boolean equals(Object o) {
        // Keys are equal exactly when their event ids are equal, with two null ids counting as
        // equal; hashCode must stay consistent with this.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MapKey mapKey = (MapKey) o;
        return Objects.equals(eventId, mapKey.eventId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId);
    }

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the single field that the Parcel constructor reads back.
        dest.writeString(eventId);
    }

    //endregion
}
