// Stand-in for the Google Maps SDK, written for this project: the real SDK needs Google Play
// services, which the test host lacks. It draws no map.
package com.google.android.gms.maps;

/** No gestures reach a map that is not drawn, so these settings change nothing. */
public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
