/*
 * Provides the favorites tab of the schedule pager. Each createView call wires a fresh
 * FavoritesSessionLoader, ContextScheduleSource, FavoritesPresenter and FavoritesView. The
 * presenter is attached only later, when the view reports it has appeared. The tab title is a
 * fixed string resource.
 */
package com.allenex.eventicious.ui.schedule.favorites;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.ui.pager.StaticTabTitle;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.schedule.ContextScheduleSource;
import com.allenex.eventicious.ui.schedule.ScheduleContract;
import com.allenex.eventicious.ui.schedule.ScheduleTab;
import com.allenex.openplant1.mercurydevelios.R;

public final class FavoritesTab extends ScheduleTab {

	public FavoritesTab(@NonNull final EventComponent component) {
		super(component);
	}

	@NonNull
	@Override
	public View createView(@NonNull final Context context) {
		final App.AppComponent appComponent = App.get(context).getComponent();

		// The event component's subtitle is passed as the loader's packageName argument.
		final FavoritesSessionLoader dataProvider = new FavoritesSessionLoader(appComponent, getEventComponent().getSubtitle());
		final ScheduleContract.ScheduleSource scheduleSource = new ContextScheduleSource(context);
		final FavoritesPresenter presenter = new FavoritesPresenter(dataProvider, scheduleSource);

		final FavoritesView view = new FavoritesView(context);
		view.setPresenter(presenter);

		return view;
	}

	@NonNull
	@Override
	public Tab.BadgeSource createTitle(@NonNull final Context context) {
		return new StaticTabTitle(context.getString(R.string.schedule_favorites));
	}
}
