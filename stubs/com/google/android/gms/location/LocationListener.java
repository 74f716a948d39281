// Stand-in for Play services' location LocationListener (the Play services app can't run here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
