package com.allenex.eventicious.ui.lang;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.allenex.eventicious.App;
import com.allenex.eventicious.config.LocaleConfig;
import com.allenex.eventicious.services.locale.AppLocale;
import com.allenex.eventicious.services.locale.LocaleManager;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.List;

/**
 * Asks the user once for the app's language, when the build offers more than one and none has
 * been chosen yet. The choice is stored, and the listener is told when it changes the locale in
 * use.
 */
public final class LanguageSelectorController {

    /**
     * Told after the user picked a language other than the one in use.
     */
    public interface LanguageChangeListener {

        void onLocaleChanged();
    }

    private final LanguageChangeListener listener;
    private final LocaleManager localeManager;
    private final LocaleConfig localeConfig;

    private AlertDialog dialog;

    public LanguageSelectorController(LanguageChangeListener listener, Context context) {
        final App.AppComponent component = App.get(context).getComponent();
        this.listener = listener;
        this.localeManager = component.getConfigComponent();
        this.localeConfig = component.getConfig().getLocaleConfig();
    }

    /**
     * Shows the selector if the language is still to be chosen.
     *
     * @return whether the selector is shown
     */
    public boolean showIfNeeded(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }

        final List<String> tags = localeConfig.getSupportedLocales();
        if (!localeConfig.isEnabled() || tags.size() < 2 || localeManager.getStoredLocale() != null) {
            return false;
        }

        final AppLocale current = localeManager.resolveLocale();
        final String[] names = new String[tags.size()];
        int checked = -1;
        for (int i = 0; i < tags.size(); i++) {
            final AppLocale locale = new AppLocale(tags.get(i));
            names[i] = locale.getLocale().getDisplayName(locale.getLocale());
            if (locale.equals(current)) {
                checked = i;
            }
        }

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.language_selector_title)
                .setCancelable(false)
                .setSingleChoiceItems(names, checked, (d, which) -> {
                    final AppLocale selected = new AppLocale(tags.get(which));
                    localeManager.saveLocale(selected);
                    d.dismiss();
                    dialog = null;
                    if (!selected.equals(current)) {
                        listener.onLocaleChanged();
                    }
                })
                .show();
        return true;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
