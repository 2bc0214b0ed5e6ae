// Stand-in for Google Play services' ConnectionResult: the status code that means the services are there.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
