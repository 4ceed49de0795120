package com.allenex.eventicious.ui.common.navigation;

import android.app.Activity;
import android.content.Context;

import flow.Flow;
import flow.HistoryFilter;
import flow.Installer;
import flow.KeyParceler;
import flow.ServicesFactory;

/**
 * Installs Flow in an activity, as {@link Installer} does, with a history filter as well: the
 * filter shapes the history that is saved with the activity's state.
 */
public final class FlowInstaller {

    private final Activity activity;
    private final Installer installer;
    private flow.Dispatcher dispatcher;
    private HistoryFilter historyFilter;

    private FlowInstaller(Context baseContext, Activity activity) {
        this.activity = activity;
        this.installer = Flow.configure(baseContext, activity);
    }

    public static FlowInstaller configure(Context baseContext, Activity activity) {
        return new FlowInstaller(baseContext, activity);
    }

    public FlowInstaller defaultKey(Object key) {
        installer.defaultKey(key);
        return this;
    }

    public FlowInstaller dispatcher(flow.Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        return this;
    }

    public FlowInstaller keyParceler(KeyParceler parceler) {
        installer.keyParceler(parceler);
        return this;
    }

    public FlowInstaller historyFilter(HistoryFilter historyFilter) {
        this.historyFilter = historyFilter;
        return this;
    }

    public FlowInstaller addServicesFactory(ServicesFactory factory) {
        installer.addServicesFactory(factory);
        return this;
    }

    /**
     * The Flow of the activity exists only from its first traversal on, so the filter is handed to
     * it there.
     */
    public Context install() {
        final flow.Dispatcher target = dispatcher;
        final HistoryFilter filter = historyFilter;
        if (target != null) {
            installer.dispatcher((traversal, callback) -> {
                if (filter != null) {
                    Flow.get(activity).setHistoryFilter(filter);
                }
                target.dispatch(traversal, callback);
            });
        }
        return installer.install();
    }
}
