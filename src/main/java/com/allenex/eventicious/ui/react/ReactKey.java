/*
 * Identifies a React Native screen by its argument, component type, component name, screen key and
 * extras, and builds the view for it. createView takes the event manager and bundle downloader
 * from the app component, wires a BundleReactModel and back navigation into a
 * ReactScreenPresenter, and hands that presenter to a new ReactView. Keys are Parcelable so they
 * can be saved and restored. writeToParcel and CREATOR must write and read the fields in the same
 * order.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.events.components.ReactNativeComponent;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ScreenKey;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

@Screen
public final class ReactKey implements Parcelable, ScreenKey {

    /**
     * Title patterns keyed by screenKey, each with one %s that receives the argument. Screen keys
     * not in this map get no screen name.
     */
    private static Map<String, String> titles = new HashMap<>();

    static {
        titles.put("social_feed", "Activity feed %s");
        titles.put("catalogs", "Catalog %s");
    }

    private final String argument;
    private final ReactNativeComponent.Type componentType;
    private final String componentName;
    private final String screenKey;
    private final Map<String, Object> extras;

    public ReactKey(String argument, ReactNativeComponent.Type componentType, String componentName, String screenKey, Map<String, Object> extras) {
        this.argument = argument;
        this.componentType = componentType;
        this.componentName = componentName;
        this.screenKey = screenKey;
        this.extras = extras;
    }

    @Override
    public View createView(Context context) {
        final App.AppComponent appComponent = App.get(context).getComponent();
        final EventServices.EventManager eventManager = appComponent.getServicesComponent().getEventManager();
        final BundleApi.BundleDownloader downloader = appComponent.getApiComponent().getBundleDownloader();

        final BundleReactModel model = new BundleReactModel(context, eventManager, downloader, argument, componentType, componentName, screenKey, extras);
        final FlowBackNavigation navigation = new FlowBackNavigation(context);
        final ReactScreenPresenter presenter = new ReactScreenPresenter(model, navigation);
        final ReactView view = new ReactView(context);
        view.setPresenter(presenter);

        // Example: screenKey "catalogs" with argument "12" gives the screen name "Catalog 12". A
        // missing pattern leaves the view's screen name unset.
        final String pattern = titles.get(screenKey);
        if (!TextUtils.isEmpty(pattern)) {
            final String title = String.format(Locale.US, pattern, argument);
            view.setScreenName(title);
        }
        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ReactKey that = (ReactKey) o;
        return Objects.equals(argument, that.argument) &&
                Objects.equals(componentType, that.componentType) &&
                Objects.equals(componentName, that.componentName) &&
                Objects.equals(screenKey, that.screenKey) &&
                Objects.equals(extras, that.extras);
    }

    @Override
    public int hashCode() {
        // extras are left out of the hash but are compared in equals. The contract still holds
        // because equal keys share the four hashed fields.
        return Objects.hash(argument, componentType, componentName, screenKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(argument);
        // The enum is stored by its ordinal, so reordering the ReactNativeComponent.Type constants
        // changes how earlier parcels are read back.
        dest.writeInt(componentType.ordinal());
        dest.writeString(componentName);
        dest.writeString(screenKey);
        dest.writeMap(extras);
    }

    public static final Creator<ReactKey> CREATOR = new Creator<ReactKey>() {

        @Override
        public ReactKey[] newArray(int size) {
            return new ReactKey[size];
        }

        @Override
        @SuppressWarnings({"unchecked", "CastToConcreteClass"})
        public ReactKey createFromParcel(Parcel in) {
            final String argument = in.readString();
            // Reads the fields in exactly the order writeToParcel wrote them; the stored ordinal
            // indexes values() to recover the type.
            final ReactNativeComponent.Type type = ReactNativeComponent.Type.values()[in.readInt()];
            final String componentName = in.readString();
            final String screenKey = in.readString();
            // The class loader of this anonymous Creator is used to unmarshal the values in
            // extras.
            final HashMap<String, Object> extras = in.readHashMap(getClass().getClassLoader());
            return new ReactKey(argument, type, componentName, screenKey, extras);
        }
    };
}
