package com.allenex.eventicious.ui.session.surveys;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.pager.PagerTabView;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.session.SessionContract;
import com.allenex.eventicious.ui.session.SessionTab;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * The page of the session's polls; SessionDataLoader adds it only when the session has some.
 */
public final class SurveysTab extends SessionTab {

    public SurveysTab(final SessionContract.SessionDataSource.SessionData data) {
        super(data);
    }

    @Override
    public Type getType() {
        return Type.SURVEYS;
    }

    @Override
    public View createTabView(final Context context, final TabLayout.Tab tab) {
        return PagerTabView.install(context, tab, getBadgeSource(context), createTabIndicator(context));
    }

    /**
     * The polls that the survey store holds for this session, by their titles.
     */
    @Override
    public View createView(final Context context) {
        return new SurveysView(context, App.get(context).getComponent().getDatabase().getSurveyDao(),
                sessionData.session.getEventId(), sessionData.session.getId());
    }

    /**
     * The event's surveys title where its settings set one, else the bundled default, as the
     * questions tab takes its own.
     */
    @Override
    public Tab.BadgeSource getBadgeSource(final Context context) {
        final EventServices.EventManager eventManager = App.get(context).getComponent()
                .getServicesComponent().getEventManager();

        return () -> eventManager.observeEvent()
                .switchMap(EventServices.EventData::observeSettings)
                .map(eventSettings -> {
                    final EventSettings.Settings settings = eventSettings.getSettings();
                    if (settings != null && settings.getSurveys() != null
                            && !TextUtils.isEmpty(settings.getSurveys().getTitle())) {
                        return settings.getSurveys().getTitle();
                    }
                    return context.getString(R.string.session_tab_surveys);
                });
    }
}
