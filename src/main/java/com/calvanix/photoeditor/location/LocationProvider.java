/*
 * Holds one process-wide instance built from the application context and created lazily under a
 * lock. getAddress checks the location permissions and geocoder availability. It then picks the
 * most recent last known fix across the enabled providers and reverse-geocodes it into one
 * Address.
 */
package com.calvanix.photoeditor.location;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.calvanix.photoeditor.permission.PermissionManager;

import java.util.List;
import java.util.Locale;

/**
 * The address of the device's last known position. It starts no location updates: without a
 * location permission, a last known fix or a geocoder, there is no address.
 */
public class LocationProvider {
    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile LocationProvider instance;

    private final Context context;

    private LocationProvider(Context context) {
        // Only the application context is kept, so the singleton holds no activity; later
        // getInstance calls ignore the context they pass.
        this.context = context.getApplicationContext();
    }

    public static LocationProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationProvider.class) {
                if (instance == null) {
                    instance = new LocationProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null when the position or its address is unknown. The newest fix among the providers is
     * used.
     */
    public Address getAddress() {
        PermissionManager permissions = PermissionManager.getInstance();
        // Either fine or coarse permission is enough; with neither, no lookup is tried.
        if (!permissions.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !permissions.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The fix with the largest getTime wins; e.g. fixes from 5000 and 3000 leave the
                // one from 5000.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest == null) {
                return null;
            }
            // Asks for at most one result, with the address text in US English.
            List<Address> addresses = new Geocoder(context, Locale.US)
                    .getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
