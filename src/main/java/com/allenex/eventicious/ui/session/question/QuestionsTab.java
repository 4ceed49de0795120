/*
 * Defines the questions tab of a session screen. It reports its type, builds a custom tab view
 * whose presenter combines a badge source and a question count source, and creates the content
 * view. createView assembles a repository scoped to the session's event id and session id, an
 * attendee navigator and an auth flow presenter into a QuestionsPresenter, then hands it to a new
 * SessionQuestionsView. Services and DAOs come from the application component found through the
 * context.
 */
package com.allenex.eventicious.ui.session.question;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.auth.AuthFlowPresenter;
import com.allenex.eventicious.ui.auth.AuthRouter;
import com.allenex.eventicious.ui.pager.PagerTabView;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.pager.TabBadgePresenter;
import com.allenex.eventicious.ui.session.SessionTab;
import com.allenex.eventicious.ui.session.SessionContract.SessionDataSource;
import com.allenex.openplant1.mercurydevelios.R;

public final class QuestionsTab extends SessionTab {

    public QuestionsTab(SessionDataSource.SessionData session) {
        super(session);
    }

    @Override
    public Type getType() {
        return Type.QUESTIONS;
    }

    @Override
    public View createTabView(Context context, TabLayout.Tab tab) {
        // The badge presenter combines this tab's badge source and title source, and is given the
        // tab through onTabSelected before the view exists.
        final Tab.TabPresenter tabPresenter = new TabBadgePresenter(
                getBadgeSource(context),
                createTabIndicator(context)
        );
        tabPresenter.onTabSelected(tab);

        final PagerTabView tabView = new PagerTabView(context);
        tabView.setPresenter(tabPresenter);

        // setCustomView returns the same tab, so the icon is set on it in the same chain.
        tab.setCustomView(tabView).setIcon(R.drawable.icon_question_24);

        return tabView;
    }

    @Override
    public View createView(Context context) {
        final long eventId = sessionData.session.getEventId();
        final long sessionId = sessionData.session.getId();
        final App.AppComponent appComponent = App.get(context).getComponent();
        // The auth presenter receives the event manager plus the event and settings DAOs from the
        // app database.
        final AuthFlowPresenter authPresenter = new AuthFlowPresenter(
                appComponent.getServicesComponent().getEventManager(),
                appComponent.getDatabase().getEventDao(),
                appComponent.getDatabase().getSettingsDao(),
                new AuthRouter(context, 2)
        );

        final AttendeeNavigator accountModels = new AttendeeNavigator(context);
        // The repository is scoped to both the event id and the session id taken from the session.
        final SessionQuestionsRepository repository = new SessionQuestionsRepository(context, eventId, sessionId);
        final QuestionsPresenter presenter = new QuestionsPresenter(repository, accountModels, authPresenter);
        final SessionQuestionsView view = new SessionQuestionsView(context);
        // The presenter must be set here, before attachment, because SessionQuestionsView calls
        // presenter.attachView in onAttachedToWindow.
        view.setPresenter(presenter);
        return view;
    }

    @Override
    public Tab.BadgeSource getBadgeSource(Context context) {
        final EventServices.EventManager eventManager = App.get(context).getComponent()
                .getServicesComponent().getEventManager();

        // The badge is backed by a TabTitleSource over the shared event manager.
        return new TabTitleSource(context, eventManager);
    }

    @Override
    public Tab.TitleSource createTabIndicator(Context context) {
        final App.AppComponent appComponent = App.get(context).getComponent();
        final EventServices.EventManager eventManager = appComponent.getServicesComponent().getEventManager();
        final EventDatabase2.QuestionDao questionDao = appComponent.getDatabase().getQuestionDao();
        // The count source is keyed on this session's id and reads through the question DAO.
        return new QuestionCountSource(eventManager, questionDao, sessionData.session.getId());
    }
}
