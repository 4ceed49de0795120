/*
 * Screen key for one schedule component. createView builds a PagerView whose presenter gets an
 * event source filtered by the component string, plus a default navigator. That same string is the
 * key's whole identity for equality, hashing and parcelling, so two keys with equal strings, or
 * both null, compare and hash alike.
 */
package com.allenex.eventicious.ui.schedule;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.pager.DefaultNavigator;
import com.allenex.eventicious.ui.pager.FilteredEventSource;
import com.allenex.eventicious.ui.pager.PagerView;

import java.util.Objects;

/**
 * The schedule screen of a schedule component, keyed by the component's subtitle: a pager with
 * the sessions tab and the favourites tab.
 */
@Screen
public final class ScheduleKey implements Parcelable, ScreenKey {

    public static final Parcelable.Creator<ScheduleKey> CREATOR = new Parcelable.Creator<ScheduleKey>() {

        @Override
        public ScheduleKey createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel writes; the two must stay in step.
            return new ScheduleKey(in.readString());
        }

        @Override
        public ScheduleKey[] newArray(int size) {
            return new ScheduleKey[size];
        }
    };

    private final String component;

    public ScheduleKey(String component) {
        this.component = component;
    }

    @Override
    public View createView(Context context) {
        // The event manager is looked up from the app component each time a view is created rather
        // than held by the key, so the key carries only its string through a parcel.
        final EventServices.EventManager eventManager = App.get(context).getComponent().getServicesComponent().getEventManager();

        final PagerView view = new PagerView(context);
        view.setPresenter(new SchedulePagerPresenter(context, new FilteredEventSource(eventManager, component),
                new DefaultNavigator(context)));
        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(component, ((ScheduleKey) o).component);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null component, which matches equals treating two null
        // components as equal.
        return Objects.hashCode(component);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(component);
    }
}
