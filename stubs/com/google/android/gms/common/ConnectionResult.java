// Stand-in for Play services' ConnectionResult (the Play services app can't run here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
