// Stand-in for SmartLocation (the library is not served here): reads the device's location from Android's
// LocationManager, first the last known fix, then continuous updates.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {

        private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        // like the library, one provider a context, so that a later location() of the context stops its updates
        private static final Map<Context, LocationListener> LISTENERS = new HashMap<>();

        private final Context context;

        LocationControl(Context context) {
            this.context = context;
        }

        public void start(final OnLocationUpdatedListener listener) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            LISTENERS.put(context, locationListener);
            try {
                Location last = null;
                for (String provider : PROVIDERS) {
                    if (!manager.getAllProviders().contains(provider)) {
                        continue;
                    }
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) {
                        last = location;
                    }
                    manager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
                }
                if (last != null) {
                    final Location lastFix = last;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLocationUpdated(lastFix);
                        }
                    });
                }
            } catch (SecurityException e) {
                // No location permission: like the library, nothing is reported.
            }
        }

        public void stop() {
            LocationListener listener = LISTENERS.remove(context);
            if (listener != null) {
                ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
            }
        }
    }
}
