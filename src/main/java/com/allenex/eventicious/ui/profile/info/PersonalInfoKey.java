/*
 * Navigation key for the personal-info screen, carrying one int. The int reaches the interactor
 * and comes back as the presenter's display mode. createView builds interactor, router and
 * presenter from the app component and attaches them to a new view. The int goes into a parcel and
 * is read back when the key is restored.
 */
package com.allenex.eventicious.ui.profile.info;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ScreenKey;

@Screen
public final class PersonalInfoKey extends flow.ClassKey implements Parcelable, ScreenKey {

  private final int attendeeId;

  @Override
  public View createView(Context context) {
    final App.AppComponent appComponent = App.get(context).getComponent();

    final EventServices.EventManager eventsService = appComponent.getServicesComponent().getEventManager();
    final EventDatabase2.EventDAO storage = appComponent.getDatabase().getEventDao();

    final PersonalInfoInteractor interactor = new PersonalInfoInteractor(attendeeId, eventsService, storage);

    final PersonalInfoRouterImpl router = new PersonalInfoRouterImpl(context);
    final PersonalInfoPresenterImpl presenter = new PersonalInfoPresenterImpl(interactor, router);

    final PersonalInfoView view = new PersonalInfoView(context);
    view.setPresenter(presenter);
    return view;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Exactly one int is written; createFromParcel must read exactly one int, in the same order.
    dest.writeInt(attendeeId);
  }

  public PersonalInfoKey(int attendeeId) {
    this.attendeeId = attendeeId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<PersonalInfoKey> CREATOR = new Parcelable.Creator<PersonalInfoKey>() {
    @Override
    public PersonalInfoKey createFromParcel(Parcel source) {
      // Restores the key with the saved int. A parcel written with 1 yields a key that opens the
      // screen in toolbar mode.
      return new PersonalInfoKey(source.readInt());
    }

    @Override
    public PersonalInfoKey[] newArray(int size) {
      return new PersonalInfoKey[size];
    }
  };
}
