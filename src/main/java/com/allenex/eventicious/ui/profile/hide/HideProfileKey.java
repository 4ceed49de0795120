/*
 * Navigation key for the hide-profile screen, built by hand from the app component. createView
 * gets the profile API, event manager, auth operations, database scheduler and analytics
 * component. It feeds them into the interactor, then links interactor, router and auth-flow
 * presenter into a presenter attached to a new view. The key holds no fields, so parcelling writes
 * nothing and restoring creates a fresh key.
 */
package com.allenex.eventicious.ui.profile.hide;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.auth.AuthFlowPresenter;
import com.allenex.eventicious.ui.auth.AuthRouter;
import com.allenex.eventicious.ui.common.ScreenKey;

import io.reactivex.Scheduler;

public final class HideProfileKey extends flow.ClassKey implements Parcelable, ScreenKey {

  @Override
  public View createView(Context context) {
    final App.AppComponent appComponent = App.get(context).getComponent();

    final BundleApi.ProfileApi apiService = appComponent.getApiComponent().getProfileApi();

    final EventServices.EventManager eventsService = appComponent.getServicesComponent().getEventManager();
    final AuthContract.AuthOperations authService = appComponent.getAuthComponent().getAuthOperations();

    // The interactor runs its event lookup and sign-out on this scheduler, taken from the database
    // component.
    final Scheduler scheduler = appComponent.getDatabase().getScheduler();
    final Analytics profileStorage = appComponent.getAnalyticsComponent();

    // Passed to the presenter as its navigator; the presenter starts it only after the hide
    // request succeeds. It is built from the event manager, the event and account DAOs, and an
    // AuthRouter bound to this context.
    final AuthFlowPresenter authPresenter = new AuthFlowPresenter(
        appComponent.getServicesComponent().getEventManager(), appComponent.getDatabase().getEventDao(),
        appComponent.getDatabase().getAccountDao(), new AuthRouter(context, eventsService)
    );

    final HideProfileInteractor interactor =
        new HideProfileInteractor(apiService, eventsService, authService, scheduler, profileStorage);

    final HideProfileRouterImpl router = new HideProfileRouterImpl(context);
    final HideProfilePresenter presenter = new HideProfilePresenter(interactor, router, authPresenter);

    final HideProfileView view = new HideProfileView(context);
    // The presenter must be set before the view is attached to a window, because
    // onAttachedToWindow calls presenter.attach without a null check.
    view.setPresenter(presenter);
    return view;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Nothing is written because the key has no state; createFromParcel reads nothing back.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }

  public HideProfileKey() {
  }

  public static final Parcelable.Creator<HideProfileKey> CREATOR = new Parcelable.Creator<HideProfileKey>() {
    @Override
    public HideProfileKey createFromParcel(Parcel source) {
      return new HideProfileKey();
    }

    @Override
    public HideProfileKey[] newArray(int size) {
      return new HideProfileKey[size];
    }
  };
}
