/*
 * Measures the straight-line distance between two map points with Android's Location.
 */
package com.alnerix.mdealer.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class DistanceCalculation {

    /**
     * The distance in metres between the two points.
     */
    public double calculateDistance(LatLng from, LatLng to) {
        // One slot: only the distance is read; longer arrays would also receive bearings.
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
