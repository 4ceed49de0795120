/*
 * Supplies the questions tab's label. It follows the current event's settings and emits the
 * configured questions title, or a string resource when no title is set.
 */
package com.allenex.eventicious.ui.session.question;

import android.content.Context;
import android.text.TextUtils;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Observable;

final class TabTitleSource implements Tab.BadgeSource {
    private final Context context;
    private final EventServices.EventManager eventSettings;

    TabTitleSource(final Context context, final EventServices.EventManager settingsSource) {
        this.context = context;
        eventSettings = settingsSource;
    }

    @Override
    public Observable<CharSequence> getBadge() {
        return eventSettings.observeEvent()
                .switchMap(EventServices.EventData::observeSettings)
                .map(eventSettings -> {
                    // The resource is the default. A questions title replaces it only when the
                    // settings, their questions section and a non-empty title all exist, so a
                    // blank title keeps the default.
                    String sessionTabTitle = context.getString(R.string.session_tab_questions);

                    EventSettings.Settings settings = eventSettings.getSettings();
                    if (settings != null && settings.getQuestions() != null) {
                        EventSettings.Settings.Questions questions = settings.getQuestions();

                        if (!TextUtils.isEmpty(questions.getTitle())) {
                            sessionTabTitle = questions.getTitle();
                        }
                    }

                    return sessionTabTitle;
                });
    }
}
