package com.allenex.eventicious.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import io.reactivex.Observable;

/**
 * Emits the uri of each changed system setting, such as the 12/24-hour clock, so that lists
 * showing times can bind their rows again. Subscribe and dispose on the main thread.
 */
public final class SettingsObservable {

    private SettingsObservable() {
    }

    public static Observable<Uri> observe(Context context) {
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        return Observable.create(emitter -> {
            final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    emitter.onNext(uri != null ? uri : Settings.System.CONTENT_URI);
                }
            };
            resolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer);
            emitter.setCancellable(() -> resolver.unregisterContentObserver(observer));
        });
    }

    /** Same as {@link #observe(Context)}. */
    public static Observable<Uri> get(Context context) {
        return observe(context);
    }
}
