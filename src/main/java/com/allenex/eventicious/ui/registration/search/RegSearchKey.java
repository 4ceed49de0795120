/*
 * Builds the screen that lists attendees of the current event whose name matches the entered name.
 * The matches come from a server search plus a local lookup. Picking one fills the AttendeeModel
 * bound by RegistrationService, then opens SignInKey on top of this screen. The sign-up button
 * opens RegSignUpNameKey with the same name instead. The search runs off the main thread and is
 * disposed when the view leaves the window.
 */
package com.allenex.eventicious.ui.registration.search;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.ui.registration.AttendeeModel;
import com.allenex.eventicious.ui.registration.RegistrationService;
import com.allenex.eventicious.ui.registration.signin.SignInKey;
import com.allenex.eventicious.ui.registration.signup.name.RegSignUpNameKey;
import com.allenex.openplant1.mercurydevelios.R;

import flow.ClassKey;
import flow.Flow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The attendees of the current event whose name matches the one entered. Picking one goes on to
 * sign in as that attendee; "Not me" goes on to register under the name.
 */
public final class RegSearchKey extends ClassKey implements Parcelable, ScreenKey {
    private final AuthInfo authInfo;
    private final String name;

    public RegSearchKey(AuthInfo authInfo, String name) {
        this.authInfo = authInfo;
        this.name = name;
    }

    @Override
    public View createView(Context context) {
        final App.AppComponent app = App.get(context).getComponent();
        final EventServices.EventManager events = app.getServicesComponent().getEventManager();
        final BundleApi.UserSearchApi search = app.getApiComponent().getUserSearch();
        final EventDatabase2.AttendeeDao attendees = app.getDatabase().getAttendeeDao();
        // RegistrationService binds this model for RegSearchKey keys, so the lookup finds the
        // instance the sign-in screen will share.
        final AttendeeModel attendee = Flow.getService(RegistrationService.SERVICE, context);

        // Inflated with no parent, so the root's layout params are left to whoever adds the view.
        final View view = LayoutInflater.from(context).inflate(R.layout.v_reg_search, null);
        ((TextView) view.findViewById(R.id.reg_search_title)).setText(context.getString(R.string.reg_search_title, name));
        // Moves on, in place of this screen, to registering under the searched name.
        view.findViewById(R.id.reg_search_sign_up).setOnClickListener(button ->
                Flow.get(button).set(new RegSignUpNameKey(authInfo.withStep(1, 1), name)));

        final ArrayAdapter<Match> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        final ListView list = view.findViewById(R.id.reg_search_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            final Match match = adapter.getItem(position);
            // The numeric id from the search is stored as text, since the model keeps ids as
            // strings.
            attendee.setAttendeeId(String.valueOf(match.id));
            // The sign-in screen sends the ID through the PIN route once as it opens and says whom
            // it went to; its "Send the ID again" asks the server through the same route.
            attendee.logEvent(match.name);
            attendee.setContactType(AttendeeModel.ContactType.PHONE);
            attendee.requestPin();
            // Passes this key as the parent of the sign-in screen, so it opens on top of this one
            // and reads the same model.
            Flow.get(item).set(new SignInKey(this, authInfo.withStep(1, 1)));
        });

        // For each current event, the search's ids are looked up one by one in the local database.
        // concatMapMaybe keeps the server's order and drops ids with no local attendee. The
        // results are collected into one list and added to the adapter on the main thread. An
        // error is only logged and ends the stream.
        final Disposable loading = events.observeCurrentEvent()
                .flatMapSingle(event -> search.searchUsers(event.getId(), name)
                        .flattenAsObservable(ids -> ids)
                        .concatMapMaybe(id -> attendees.findAttendee(event.getId(), id)
                                .map(found -> new Match(id, ContactFormatter.format(found), ContactFormatter.formatTitle(found))))
                        .toList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::addAll, error -> Logger.error("RegSearch", error));

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops the search and any adapter updates once the view leaves the window.
                loading.dispose();
            }
        });
        return view;
    }

    //--------------------------------------------------------------------------------------------
    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // AuthInfo is written before the name; the creator reads it first into a local to keep
        // that order.
        dest.writeParcelable(authInfo, flags);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<RegSearchKey> CREATOR = new Parcelable.Creator<RegSearchKey>() {
        @Override
        public RegSearchKey createFromParcel(Parcel source) {
            // AuthInfo's own class loader is used, so the parcelable can be found when the key is
            // restored.
            final AuthInfo authInfo = source.readParcelable(AuthInfo.class.getClassLoader());
            return new RegSearchKey(authInfo, source.readString());
        }

        @Override
        public RegSearchKey[] newArray(int size) {
            return new RegSearchKey[size];
        }
    };

    /**
     * A row of the list: an attendee id with its name and title.
     */
    private static final class Match {
        /**
         * The id as the search returned it, before it is turned into the model's string id.
         */
        final long id;
        final String name;
        final String title;

        Match(long id, String name, String title) {
            this.id = id;
            this.name = name;
            this.title = title;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows this text in each row. An empty or null title gives just the
            // name; otherwise the title goes on a second line.
            return TextUtils.isEmpty(title) ? name : name + "\n" + title;
        }
    }
}
