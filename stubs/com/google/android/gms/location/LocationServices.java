// Stand-in for Play services' LocationServices (the Play services app can't run here): the fused location API
// takes its fixes from Android's LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

        private static LocationManager manager(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = manager(client);
            Location last = null;
            for (String provider : PROVIDERS) {
                Location location = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }

        /**
         * Unlike the fused API, which returns a PendingResult, this returns nothing; the fastest
         * interval is ignored, and with no removeLocationUpdates here the updates stop only when
         * the client disconnects.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            LocationManager manager = manager(client);
            android.location.LocationListener updates = listener::onLocationChanged;
            for (String provider : PROVIDERS) {
                boolean wanted = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                        || provider.equals(LocationManager.NETWORK_PROVIDER);
                if (wanted && manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, request.interval, 0, updates, Looper.getMainLooper());
                }
            }
            client.onDisconnect(() -> manager.removeUpdates(updates));
        }
    }
}
