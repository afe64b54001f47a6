// Stand-in for Google Play services (play-services-base), which no registry serves: only the
// member the app calls. Play services is an app of the device; here it is always available.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
