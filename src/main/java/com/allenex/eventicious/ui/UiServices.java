package com.allenex.eventicious.ui;

import android.content.Context;

import com.allenex.eventicious.ui.common.activity.ActivityService;
import com.allenex.eventicious.ui.common.navigation.NavigationService;
import com.allenex.eventicious.ui.common.services.WindowService;

/**
 * The activity-bound services that views reach through their context. The hosting activity returns
 * this object from getSystemService under the name "__app_services".
 */
public final class UiServices {

    /**
     * Supplies the services; the hosting activity implements it.
     */
    public interface UiServicesListener {

        ActivityService getActivityService();

        NavigationService getNavigationService();

        WindowService getWindowService();
    }

    private final UiServicesListener listener;

    public UiServices(UiServicesListener listener) {
        this.listener = listener;
    }

    /**
     * The services of the activity that hosts the context. Throws NullPointerException when no
     * such activity is found.
     */
    public static UiServices from(Context context) {
        return (UiServices) context.getSystemService("__app_services");
    }

    /** Same as {@link #from(Context)}. */
    public static UiServices get(Context context) {
        return from(context);
    }

    public ActivityService getActivityService() {
        return listener.getActivityService();
    }

    public NavigationService getNavigationService() {
        return listener.getNavigationService();
    }

    public WindowService getWindowService() {
        return listener.getWindowService();
    }
}
