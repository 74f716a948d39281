// Stand-in for Play services' maps LatLng (the Play services app can't run here): a point in degrees.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
