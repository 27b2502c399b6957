// Stand-in for the Google Maps SDK, written for this project: the real SDK needs Google Play
// services, which the test host lacks. It draws no map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker icon: a bitmap, or a resource id (0 when it is a bitmap). */
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }
}
