/*
 * Registers the app's native modules with React Native and relays screen lifecycle calls to them.
 * createNativeModules takes services from the app component (event manager, locale manager,
 * attendee and event DAOs, user store) and builds an AuthFlowPresenter. It then creates the app,
 * navigator and authenticator modules. Modules that implement RefreshListener are remembered, and
 * the package's own appear, disappear and destroy callbacks are forwarded to them in the order
 * they were added. No view managers are supplied.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.locale.LocaleManager;
import com.allenex.eventicious.ui.auth.AuthFlowPresenter;
import com.allenex.eventicious.ui.auth.AuthRouter;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter.RefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class EventiciousReactPackage implements ReactPackage, RefreshListener {
	private final Context context;
	private final App.AppComponent appComponent;

	/**
	 * Filled only by createNativeModules, so lifecycle calls made before React asks for modules
	 * reach no one. Each further call appends again without removing earlier modules.
	 */
	private List<RefreshListener> viewListeners = new ArrayList<>();

	EventiciousReactPackage(Context context) {
		this.context = context;
		appComponent = App.get(context).getComponent();
	}

	@Override
	public List<NativeModule> createNativeModules(com.facebook.react.bridge.ReactApplicationContext reactContext) {
		final EventServices.EventManager eventManager = appComponent.getServicesComponent().getEventManager();
		final LocaleManager localeManager = appComponent.getConfigComponent();
		final EventDatabase2.AttendeeDao attendeeDao = appComponent.getDatabase().getAttendeeDao();
		final EventDatabase2.EventDao eventDao = appComponent.getDatabase().getEventDao();
		final AuthContract.UserStore userStore = appComponent.getAuthComponent().getUserStore();
		// The authenticator module gets its own AuthFlowPresenter, built from the same event
		// manager and database as the other modules.
		final AuthFlowPresenter authFlowPresenter = new AuthFlowPresenter(
				appComponent.getServicesComponent().getEventManager(),
				appComponent.getDatabase().getEventDao(),
				appComponent.getDatabase().getAuthDao(),
				new AuthRouter(context, 6));

		// Capacity 3 matches the three modules added below.
		final List<NativeModule> modules = new ArrayList<>(3);
		modules.add(new ReactModuleApp(reactContext, localeManager, eventManager));
		modules.add(new ReactModuleNavigator(reactContext, context, eventManager, attendeeDao));
		modules.add(new ReactModuleAuthenticator(reactContext, context, eventManager, eventDao, userStore, authFlowPresenter));
		for (NativeModule module : modules) {
			// Only modules that implement RefreshListener are kept for lifecycle forwarding; the
			// rest are left out.
			if (module instanceof RefreshListener) viewListeners.add((RefreshListener) module);
		}
		return modules;
	}

	@Override
	public List<ViewManager> createViewManagers(com.facebook.react.bridge.ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}

	//--------------------------------------------------------------------------------------------
	// RefreshListener

	@Override
	public void onViewAppeared() {
		for (RefreshListener listener : viewListeners) listener.onViewAppeared();
	}

	@Override
	public void onViewDisappeared() {
		for (RefreshListener listener : viewListeners) listener.onViewDisappeared();
	}

	@Override
	public void onViewDestroyed() {
		for (RefreshListener listener : viewListeners) listener.onViewDestroyed();
	}
}
