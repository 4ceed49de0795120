/*
 * Loads one session of the current event together with the event settings and decides which tabs
 * the session screen shows. loadSession chains the current event, its settings stream and the
 * session stream, builds a fresh SessionData for each session emission, then adds tabs in a fixed
 * order: Surveys if the session has any, Info always, Questions when hasQuestionsTab allows it.
 * trackTab maps a tab type to a screen name for analytics.
 */
package com.allenex.eventicious.ui.session;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.db.EventDatabase2.SessionRows;
import com.allenex.eventicious.db.EventDatabase2.SurveyDao;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.components.EventServices.EventManager;
import com.allenex.eventicious.ui.session.SessionContract.SessionDataSource.SessionData;
import com.allenex.eventicious.ui.session.info.InfoTab;
import com.allenex.eventicious.ui.session.question.QuestionsTab;
import com.allenex.eventicious.ui.session.surveys.SurveysTab;

import java.util.ArrayList;

final class SessionDataLoader implements SessionContract.SessionDataSource {

    private final SessionRows sessions;
    private final SurveyDao surveys;
    private final long sessionId;
    private final Analytics analytics;
    private final EventManager eventProvider;

    SessionDataLoader(final App.AppComponent appComponent, final long sessionId) {

        this.sessions = appComponent.getDatabase().getSessionRows();
        this.surveys = appComponent.getDatabase().getSurveyDao();
        this.sessionId = sessionId;
        this.analytics = appComponent.getAnalyticsComponent();
        this.eventProvider = appComponent.getServicesComponent().getEventManager();
    }

    @Override
    public io.reactivex.Observable<SessionData> loadSession() {

        // Example: with two surveys and questions enabled the list is [Surveys, Info, Questions];
        // with no surveys and no questions it is just [Info].
        return eventProvider.observeCurrentEvent()
                .flatMapObservable(eventData ->
                        eventData.loadSettings()
                                .switchMap(eventSettings ->
                                        sessions.getSession(eventData.getEventId(), sessionId)
                                                .map(session -> {
                                                    // A new object per emission, so tabs added below
                                                    // never pile up from earlier emissions.
                                                    SessionData data = new SessionData();
                                                    data.session = session;
                                                    data.settings = eventSettings;
                                                    // The capacity matches the three possible tabs.
                                                    data.tabs = new ArrayList<>(3);
                                                    return data;
                                                }))
                                .switchMap(res -> surveys.countSurveys(eventData.getEventId(), sessionId).toObservable()

                                        .map(surveys -> {
                                            if (surveys > 0) {
                                                res.tabs.add(new SurveysTab(res));
                                            }
                                            return res;
                                        })))
                .map(data -> {
                    // Info is added on every path, so the tab list is never empty.
                    data.tabs.add(new InfoTab(data));
                    if (hasQuestionsTab(data.session, data.settings)) {
                        data.tabs.add(new QuestionsTab(data));
                    }

                    return data;
                });
    }

    @Override
    public void trackTab(SessionTab.Type type, String sessionName) {

        switch (type) {

            case INFO:
                // The screen name embeds the session title in quotes, e.g. Event Info: "Keynote".
                analytics.trackScreen(String.format("Event Info: \"%s\"", sessionName));
                break;

            case QUESTIONS:
                analytics.trackScreen(String.format("Event Questions: \"%s\"", sessionName));
                break;

            case SURVEYS:
                analytics.trackScreen(String.format("Event Polls: \"%s\"", sessionName));
                break;

            default:
                // Any type not listed above is logged and not tracked.
                Logger.warn("Analytics", "Session Tab is not tracked: unknown tab type %s", type);
                break;
        }
    }

    /**
     * Session settings win over the event: a session listing QUESTIONS gets the tab, a session
     * with no advanced settings follows the event's questions switch, and a session whose advanced
     * settings exist but lack QUESTIONS gets no tab even when the event enables questions.
     */
    private static boolean hasQuestionsTab(final Session session, final EventSettings settings) {

        if (session.getAdvancedSettings() != null && session.getAdvancedSettings().contains(Session.AdvancedSetting.QUESTIONS)) {
            return true;
        }

        // settings is dereferenced here, so it must be non-null whenever the session-level check
        // fails.
        final EventSettings.Settings sessionSettings = settings.getSettings();

        if (sessionSettings != null && sessionSettings.getQuestions() != null
                && sessionSettings.getQuestions().isEnabled()) {
            if (session.getAdvancedSettings() == null) {
                return true;
            }
        }

        return false;
    }
}
