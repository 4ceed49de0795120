/*
 * Base of the pager tabs that list attendees; subclasses fix the two filter flags and the title
 * and empty-text resources. createView builds an AttendeeListSource from the app component and a
 * ContactsView whose presenter opens a ContactKey for a tapped row. The tab header shows a static
 * title from the same resource the list gets. Equality uses class and component only, so tabs
 * rebuilt for the same component compare equal.
 */
package com.allenex.eventicious.ui.attendees.list;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.view.PlaceholderView;
import com.allenex.eventicious.ui.contact.ContactKey;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.ui.contacts.ContactsListPresenter;
import com.allenex.eventicious.ui.contacts.ContactsView;
import com.allenex.eventicious.ui.pager.PagerTabView;
import com.allenex.eventicious.ui.pager.StaticTabTitle;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.utils.DeviceUtils;
import com.allenex.openplant1.mercurydevelios.R;

import flow.Flow;

import java.util.Objects;

/**
 * A tab of the attendees or the speakers pager: the component's attendees (or speakers) in name
 * order with an alphabet fast scroller, where a row opens the attendee and its star marks a
 * favourite. Tabs of one class and component are equal.
 */
public abstract class AttendeeListTab implements Tab {
    /**
     * The component's subtitle; here it takes part in equality only and is not passed to the
     * source, which reads the current event.
     */
    private final String component;
    private final boolean speakersOnly;
    private final boolean favoritesOnly;
    private final int titleRes;
    private final int emptyRes;

    /**
     * @param component the attendee (or speakers) component's subtitle
     * @param emptyRes  the text shown while the list is empty
     */
    protected AttendeeListTab(final String component, final boolean speakersOnly, final boolean favoritesOnly,
                              final int titleRes, final int emptyRes) {
        this.component = component;
        this.speakersOnly = speakersOnly;
        this.favoritesOnly = favoritesOnly;
        this.titleRes = titleRes;
        this.emptyRes = emptyRes;
    }

    @Override
    public View createTabView(final Context context, final TabLayout.Tab tab) {
        // The header's content comes from getBadgeSource, so header and list show the same
        // titleRes string.
        return PagerTabView.install(context, tab, getBadgeSource(context), Tab.EMPTY_TITLE_SOURCE);
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.get(context).getComponent();
        final EventServices.ServicesProvider services = appComponent.getServicesComponent();
        // The device id is the userId the source passes to its favourite and list queries.
        final AttendeeListSource source = new AttendeeListSource(speakersOnly, favoritesOnly, services.getEventManager(),
                services.favoritesActions(), appComponent.getDatabase().attendeeDao(),
                appComponent.getAnalyticsComponent(), DeviceUtils.getDeviceId(context));

        final ContactsView view = new ContactsView(context);
        view.setContentView(R.layout.v_contacts);
        view.setAnimator(ViewAnimations::fadeIn);
        // The contact key is built at tap time from the tapped row: its ids, a name formatted from
        // first and last name, and SPEAKER or ATTENDEE by speakersOnly, so a favourite speakers
        // tab also opens rows as speakers.
        view.setPresenter(new ContactsListPresenter(source, attendee -> Flow.get(view).set(new ContactKey(
                attendee.getEventId(), attendee.getUserId(),
                ContactFormatter.formatName(attendee.getFirstName(), attendee.getLastName()),
                speakersOnly ? ContactKey.Source.SPEAKER : ContactKey.Source.ATTENDEE)),
                new PlaceholderView.PlaceholderViewBuilder().setDescription(emptyRes), context.getString(titleRes)));
        return view;
    }

    @Override
    public BadgeSource getBadgeSource(final Context context) {
        // A new StaticTabTitle at each call, holding the text of titleRes.
        return new StaticTabTitle(context.getString(titleRes));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The class check keeps the tabs of one component apart: new SpeakersListItem("Speakers")
        // equals another new SpeakersListItem("Speakers") but not new
        // FavoriteSpeakersItem("Speakers"). Flags and resources are not compared because each
        // subclass fixes them.
        return Objects.equals(component, ((AttendeeListTab) o).component);
    }

    @Override
    public int hashCode() {
        // Hashes only the component, matching equals; a null component hashes to 0.
        return Objects.hashCode(component);
    }
}
