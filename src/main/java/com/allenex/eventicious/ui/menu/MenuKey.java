/*
 * Flow navigation key for the menu screen. A key holds a closeable flag and an optional previous
 * key, its history. The history is passed to the router and exposed through getHistory. Both
 * fields are written to a Parcel and both take part in equals and hashCode. obtainView reuses a
 * MenuView it is given, or else builds the interactor, router and presenter and binds them to a
 * new view. setAsRoot replaces the whole Flow history with one closeable menu key that remembers
 * the top key, and tryGoBack uses it to collapse a two-entry history that has a menu underneath.
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ObjectsCompat;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.common.HistoryKey;
import com.allenex.eventicious.ui.common.ScreenKey;

import flow.Direction;
import flow.Flow;

import java.util.Collections;
import java.util.List;

public final class MenuKey implements HistoryKey, ScreenKey, Parcelable {

    private final Object history;
    private final boolean closeable;

    /**
     * The public key is not closeable and remembers no history.
     */
    public MenuKey() {
        this(false, null);
    }

    private MenuKey(final boolean closeable, final Object history) {
        this.closeable = closeable;
        this.history = history;
    }

    @Override
    public View createView(final Context context) {
        return obtainView(context, null);
    }

    public View obtainView(final Context context, final View reusableView) {
        // A MenuView passed in is returned as it is, keeping the presenter and router it already
        // has.
        if (reusableView instanceof MenuView) {
            return MenuView.class.cast(reusableView);
        }

        final App.AppComponent appComponent = App.get(context).getComponent();
        final MenuContract.MenuModel model = new MenuInteractor(context, appComponent);
        final MenuContract.MenuRouter router = new MenuRouterImpl(context, history);
        final MenuContract.MenuPresenterContract presenter = new MenuPresenter(model, router);

        final MenuView view = new MenuView(context);
        view.setPresenter(presenter);

        return view;
    }

    private MenuKey(final Parcel in) {
        // Reads the flag as an int, where 1 means true, then reads the history with this class's
        // loader. This matches the order used in writeToParcel.
        this(in.readInt() == 1, in.readParcelable(MenuKey.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeInt(closeable ? 1 : 0);
        // The cast requires history to be a Parcelable or null when the key is written; any other
        // type throws ClassCastException.
        parcel.writeParcelable((Parcelable) history, 0);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MenuKey menuKey = (MenuKey) o;

        // ObjectsCompat.equals treats two null histories as equal.
        return closeable == menuKey.closeable && ObjectsCompat.equals(history, menuKey.history);
    }

    @Override
    public int hashCode() {
        int result = closeable ? 1 : 0;
        // Uses the same fields as equals, so equal keys share a hash. For example, a closeable key
        // with no history hashes to 31 * 1 + 0 = 31.
        result = 31 * result + (history != null ? history.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        return String.format("MenuKey: closeable=%b history=[%s]", closeable, history);
    }

    @Override
    public List<Object> getHistory() {
        // Returns a one-element list holding the remembered key, or an empty list when there is
        // none.
        return history != null ? Collections.singletonList(history) : Collections.emptyList();
    }

    public static final Parcelable.Creator<MenuKey> CREATOR = new Parcelable.Creator<MenuKey>() {
        @Override
        public MenuKey createFromParcel(final Parcel in) {
            return new MenuKey(in);
        }

        @Override
        public MenuKey[] newArray(final int size) {
            return new MenuKey[size];
        }
    };

    /**
     * The auth flow that the menu starts for a source (MenuInteractor.requestAuthorization), for a
     * screen outside the menu: once the user is signed in, the event's menu shows.
     */
    public static io.reactivex.Single<AuthFactory.AuthFactoryListener> requestAuthorization(final Context context, final int sourceType) {
        // Builds an interactor just for this call, so no menu view or presenter has to exist.
        return new MenuInteractor(context, App.get(context).getComponent()).requestAuthorization(sourceType);
    }

    // Replaces the whole history with a closeable menu that remembers the current top key.
    public static void setAsRoot(final Flow flowInstance) {
        // The key being replaced becomes the new menu's history, and the menu's router receives
        // it.
        final Object currentKey = flowInstance.getHistory().top();
        final flow.History newState = flow.History.emptyBuilder().push(new MenuKey(true, currentKey)).build();
        // REPLACE marks the change as a replacement, not a forward or backward move.
        flowInstance.setHistory(newState, Direction.REPLACE);
    }

    public static boolean tryGoBack(final Flow flowInstance) {
        final flow.History currentState = flowInstance.getHistory();

        // Example: with the history [menu, X] and X on top, back turns into a single closeable
        // menu that remembers X, and the lower menu is not popped. Any other shape returns false,
        // and the caller handles back.
        if (currentState.size() == 2 && currentState.peek(1) instanceof MenuKey) {
            setAsRoot(flowInstance);
            return true;
        }

        return false;
    }

}
