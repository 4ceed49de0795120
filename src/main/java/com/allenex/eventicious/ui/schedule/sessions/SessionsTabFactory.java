/*
 * Builds the sessions schedule tab. createView wires a data provider, built from the app component
 * and the event's subtitle, to a context-based schedule source, the presenter and the view.
 * createBadgeSource gives the tab a title source from the schedule string, the event manager and
 * the same subtitle.
 */
package com.allenex.eventicious.ui.schedule.sessions;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.pager.TabTitleSource;
import com.allenex.eventicious.ui.schedule.ContextScheduleSource;
import com.allenex.eventicious.ui.schedule.ScheduleTab;
import com.allenex.openplant1.mercurydevelios.R;

public final class SessionsTabFactory extends ScheduleTab {
    public SessionsTabFactory(EventComponent component) {
        super(component);
    }

    @Override
    public View createView(Context context) {
        SessionsDataProvider provider = new SessionsDataProvider(
                App.get(context).getComponent(), getEventComponent().getSubtitle());

        ContextScheduleSource source = new ContextScheduleSource(context);
        // A new provider, presenter and view are created on each call, so schedule state is held
        // per view instance.
        SessionsPresenter presenter = new SessionsPresenter(provider, source);

        SessionsView view = new SessionsView(context);
        view.setPresenter(presenter);

        return view;
    }

    @Override
    public Tab.BadgeSource createBadgeSource(Context context) {
        EventServices.EventManager manager = App.get(context).getComponent().getServicesComponent().getEventManager();
        String title = context.getString(R.string.schedule);

        return new TabTitleSource(title, manager, getEventComponent().getSubtitle());
    }
}
