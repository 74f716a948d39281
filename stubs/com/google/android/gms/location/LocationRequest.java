// Stand-in for Play services' LocationRequest (the Play services app can't run here): how often to ask the
// LocationManager for fixes, and whether GPS is used (PRIORITY_HIGH_ACCURACY) or only the network provider.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval, fastestInterval;
    int priority;

    public void setInterval(long millis) {
        interval = millis;
    }

    public void setFastestInterval(long millis) {
        fastestInterval = millis;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
