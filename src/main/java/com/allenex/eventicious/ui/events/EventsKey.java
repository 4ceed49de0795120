/*
 * Flow screen key for the events list. createView builds both models from the app component, joins
 * the events and navigation presenters through one shared EventsRouter, and hands both presenters
 * to a new EventsView. The key carries no fields, so parcelling writes nothing and CREATOR returns
 * a fresh key.
 */
package com.allenex.eventicious.ui.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.openplant1.mercurydevelios.R;

public final class EventsKey extends flow.ClassKey implements Parcelable, ScreenKey {
    public static final Creator<EventsKey> CREATOR = new Creator<EventsKey>() {
        @Override
        public EventsKey createFromParcel(Parcel source) {
            // No data was written, so nothing is read back.
            return new EventsKey();
        }

        @Override
        public EventsKey[] newArray(int size) {
            return new EventsKey[size];
        }
    };

    @Override
    public View createView(Context context) {
        final App.AppComponent appComponent = App.get(context).getComponent();

        final EventsModel eventModel = new EventsModel(appComponent);
        final NavigationModel navigationModel = new NavigationModel(appComponent);

        // A single router serves both presenters, so list and navigation actions go through the
        // same context.
        final EventsRouter eventsRouter = new EventsRouter(context);
        final EventsPresenter eventsPresenter = new EventsPresenter(eventModel, eventsRouter);
        final NavigationPresenter navigationPresenter = new NavigationPresenter(navigationModel, eventsRouter);

        final EventsView view = new EventsView(context);
        // Android saves and restores a view hierarchy's state only for views that have an id.
        view.setId(R.id.events);
        view.setPresenter(eventsPresenter, navigationPresenter);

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
