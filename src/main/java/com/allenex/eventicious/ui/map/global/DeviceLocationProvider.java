package com.allenex.eventicious.ui.map.global;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.f;
import com.google.android.gms.tasks.c;

import io.reactivex.s;
import io.reactivex.v;

/**
 * Location access for a single activity. The latest fix is kept in locations, which starts with no
 * value, so readers get nothing until a fix arrives.
 */
final class DeviceLocationProvider implements MapContract.LocationProvider {

    private static final long UPDATE_INTERVAL = 10000L;

    private static final int PRIORITY_HIGH_ACCURACY = 100;

    private static final int LOCATION_REQUEST_CODE = 1000;

    private static final int LOCATION_SETTINGS_REQUEST_CODE = 1001;

    private final LocationRequest locationRequest;

    private final com.google.android.gms.location.i settingsClient;

    private final com.google.android.gms.location.b fusedClient;

    private final Activity activity;

    private final com.jakewharton.rxrelay2.b<Location> locations = com.jakewharton.rxrelay2.b.a();

    DeviceLocationProvider(final Activity activity) {
        this.activity = activity;

        settingsClient = f.a(activity);
        fusedClient = f.b(activity);

        // Updates every 10 000 ms, at fastest every 5 000 ms (half the interval), at
        // PRIORITY_HIGH_ACCURACY.
        locationRequest = new LocationRequest();
        locationRequest.a(UPDATE_INTERVAL);
        locationRequest.b(UPDATE_INTERVAL / 2);
        locationRequest.a(PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public io.reactivex.i<Location> observeLocation() {
        return io.reactivex.i.a(LatestLocationCallable.of(locations));
    }

    @Override
    public void startLocationUpdates() {
        // Permissions are requested only when both are missing; with either one granted it goes on
        // to the settings check. fetchLocation still requires both, so coarse alone yields no fix.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                    .ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
        }
        else {
            onSettingsChecked();
        }
    }

    @Override
    public s<Boolean> observeLocationEnabled() {
        // Emits whether the current settings satisfy locationRequest. On failure it emits false
        // first. If the failure is resolvable, it then starts the settings dialog, whose result
        // returns through onActivityResult with LOCATION_SETTINGS_REQUEST_CODE.
        return s.a((v<Boolean>) emitter -> settingsClient
                .a(new LocationSettingsRequest.a().a(locationRequest).a())
                .a((com.google.android.gms.tasks.d<com.google.android.gms.location.g>) l -> {
                    emitter.a(true);
                })
                .a((c) e -> {
                    emitter.a(false);

                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).a(activity, LOCATION_SETTINGS_REQUEST_CODE);
                        } catch (final IntentSender.SendIntentException ignored) {
                        }
                    }
                }));
    }

    /**
     * The subscription is not kept; it ends after the single value.
     */
    private void onSettingsChecked() {
        observeLocationEnabled()
                .b(io.reactivex.f.a.b())
                .a(io.reactivex.a.b.a.a())
                .e(enabled -> {
                    if (enabled) {
                        fetchLocation();
                    }
                });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result other than cancelled runs the settings check again.
        if (requestCode == LOCATION_SETTINGS_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_CANCELED) {
                onSettingsChecked();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Runs the settings check on any result for this code, whatever was granted; fetchLocation
        // checks permissions again itself.
        if (requestCode == LOCATION_REQUEST_CODE) {
            onSettingsChecked();
        }
    }

    private void fetchLocation() {
        if (activity == null) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Uses the last known location when there is one. Otherwise it registers for updates
            // on the main looper and removes the callback on the first result, so each fetch
            // stores at most one fix.
            fusedClient.e().a((com.google.android.gms.tasks.d<Location>) location -> {
                if (location != null) {
                    locations.b(location);
                }
                else {
                    fusedClient.a(locationRequest, new com.google.android.gms.location.d() {

                        @Override
                        public void a(final LocationResult locationResult) {
                            super.a(locationResult);

                            // Location request is not needed any longer
                            fusedClient.a(this);

                            final Location location = locationResult.a();
                            if (location != null) {
                                locations.b(location);
                            }
                        }

                    }, Looper.getMainLooper());
                }

            });
        }
    }

}
