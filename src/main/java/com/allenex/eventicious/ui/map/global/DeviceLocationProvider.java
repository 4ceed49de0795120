/*
 * Supplies the device location to the map through a fixed chain: startLocationUpdates asks for
 * runtime permission if it is missing, onSettingsChecked verifies the location settings, and only
 * when those pass does fetchLocation read the last known fix or wait for a single update. Each fix
 * found is pushed into the locations relay, which keeps the newest value so observeLocation can
 * read it later without waiting. The hosting activity must forward onActivityResult and
 * onRequestPermissionsResult here, because the permission prompt and the settings dialog both
 * report back through them.
 */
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
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

final class DeviceLocationProvider implements MapContract.LocationProvider {

    /**
     * Ten seconds in milliseconds; the fastest interval set in the constructor is half of it, 5000
     * ms.
     */
    private static final long UPDATE_INTERVAL = 10000L;

    private static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * The two request codes differ so that each callback handles only its own request among the
     * ones the activity forwards.
     */
    private static final int LOCATION_REQUEST_CODE = 1000;

    private static final int LOCATION_SETTINGS_REQUEST_CODE = 1001;

    private final LocationRequest locationRequest;

    private final com.google.android.gms.location.SettingsClient settingsClient;

    private final com.google.android.gms.location.FusedLocationProviderClient fusedClient;

    private final Activity activity;

    /**
     * Holds only the most recent fix and stays empty until fetchLocation receives a non-null
     * location.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<Location> locations = com.jakewharton.rxrelay2.BehaviorRelay.create();

    DeviceLocationProvider(final Activity activity) {
        this.activity = activity;

        settingsClient = LocationServices.getSettingsClient(activity);
        fusedClient = LocationServices.getFusedLocationProviderClient(activity);

        // One request serves both the settings check and the fallback update request, so changing
        // it affects both.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(UPDATE_INTERVAL / 2);
        locationRequest.setPriority(PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public io.reactivex.Maybe<Location> observeLocation() {
        // fromCallable reads the relay at subscription time; with no fix yet the callable returns
        // null and the Maybe completes empty instead of waiting.
        return io.reactivex.Maybe.fromCallable(LatestLocationCallable.of(locations));
    }

    @Override
    public void startLocationUpdates() {
        // It prompts only when neither permission is granted; the answer returns through
        // onRequestPermissionsResult, which resumes at onSettingsChecked.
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
    public Single<Boolean> observeLocationEnabled() {
        // Each subscription runs a fresh settings check. On failure it emits false first and then,
        // for a resolvable failure, opens the system dialog, whose outcome arrives in
        // onActivityResult under LOCATION_SETTINGS_REQUEST_CODE. A SendIntentException is
        // swallowed, so false is the only signal the caller gets.
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> settingsClient
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build())
                .addOnSuccessListener((com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.location.LocationSettingsResponse>) l -> {
                    emitter.onSuccess(true);
                })
                .addOnFailureListener((OnFailureListener) e -> {
                    emitter.onSuccess(false);

                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, LOCATION_SETTINGS_REQUEST_CODE);
                        } catch (final IntentSender.SendIntentException ignored) {
                        }
                    }
                }));
    }

    private void onSettingsChecked() {
        // The returned Disposable is not stored; a false result ends the chain until the dialog
        // result or a later call retries.
        observeLocationEnabled()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(enabled -> {
                    if (enabled) {
                        fetchLocation();
                    }
                });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == LOCATION_SETTINGS_REQUEST_CODE) {
            // Any result other than cancel triggers a fresh check rather than assuming the
            // settings now pass.
            if (resultCode != Activity.RESULT_CANCELED) {
                onSettingsChecked();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == LOCATION_REQUEST_CODE) {
            // grantResults is not inspected; fetchLocation re-reads the permissions itself.
            onSettingsChecked();
        }
    }

    private void fetchLocation() {
        if (activity == null) {
            return;
        }

        // Unlike startLocationUpdates, this requires both permissions; with only one granted
        // nothing is fetched.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedClient.getLastLocation().addOnSuccessListener((com.google.android.gms.tasks.OnSuccessListener<Location>) location -> {
                if (location != null) {
                    locations.accept(location);
                }
                else {
                    // With no cached fix it registers for updates on the main looper and
                    // unregisters on the first result, so this acts as a one-shot request.
                    fusedClient.requestLocationUpdates(locationRequest, new com.google.android.gms.location.LocationCallback() {

                        @Override
                        public void onLocationResult(final LocationResult locationResult) {
                            super.onLocationResult(locationResult);

                            // Location request is not needed any longer
                            fusedClient.removeLocationUpdates(this);

                            final Location location = locationResult.getLastLocation();
                            if (location != null) {
                                locations.accept(location);
                            }
                        }

                    }, Looper.getMainLooper());
                }

            });
        }
    }

}
