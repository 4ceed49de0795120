package com.allenex.eventicious.ui.attendees.list;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.ui.contact.ContactKey;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.ui.contacts.ContactsSearchAdapter;
import com.allenex.eventicious.ui.pager.PagerTabView;
import com.allenex.eventicious.ui.pager.StaticTabTitle;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.utils.DeviceUtils;

import flow.Flow;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.Collections;
import java.util.Objects;

/**
 * A tab of the attendees pager: a list of the component's attendees, where a row opens the
 * attendee and its star marks a favourite. Tabs of one class and component are equal.
 */
public abstract class AttendeeListTab implements Tab {
    private final String component;
    private final boolean favoritesOnly;
    private final int titleRes;

    /**
     * @param component the attendee component's subtitle
     */
    protected AttendeeListTab(final String component, final boolean favoritesOnly, final int titleRes) {
        this.component = component;
        this.favoritesOnly = favoritesOnly;
        this.titleRes = titleRes;
    }

    @Override
    public View createTabView(final Context context, final TabLayout.Tab tab) {
        return PagerTabView.install(context, tab, getBadgeSource(context), Tab.EMPTY_TITLE_SOURCE);
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.get(context).getComponent();
        final EventServices.ServicesProvider services = appComponent.getServicesComponent();
        final AttendeeListSource source = new AttendeeListSource(favoritesOnly, services.getEventManager(),
                services.favoritesActions(), appComponent.getDatabase().attendeeDao(),
                appComponent.getAnalyticsComponent(), DeviceUtils.getDeviceId(context));

        final RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));

        final ContactsSearchAdapter adapter = new ContactsSearchAdapter(source);
        adapter.setOnItemClickListener(attendee -> Flow.get(list).set(new ContactKey(attendee.getEventId(),
                attendee.getUserId(), ContactFormatter.formatName(attendee.getFirstName(), attendee.getLastName()),
                ContactKey.Source.ATTENDEE)));
        adapter.setOnItemCheckListener((attendee, favorite) -> source.updateContact(attendee, favorite)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> source.trackSelection(attendee, favorite), Functions.emptyConsumer()));
        // The list follows the attendees only while it is shown
        list.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View v) {
                list.setAdapter(adapter);
                adapter.updateSearch(Collections.emptyList());
            }

            @Override
            public void onViewDetachedFromWindow(final View v) {
                list.setAdapter(null);
            }
        });

        final FrameLayout view = new FrameLayout(context);
        view.addView(list);
        return view;
    }

    @Override
    public BadgeSource getBadgeSource(final Context context) {
        return new StaticTabTitle(context.getString(titleRes));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(component, ((AttendeeListTab) o).component);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(component);
    }
}
