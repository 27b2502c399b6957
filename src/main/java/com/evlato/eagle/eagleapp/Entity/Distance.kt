/*
 * Pairs an origin and destination Location with a distance value that is passed in, not computed
 * here.
 */
package com.evlato.eagle.eagleapp.Entity

import android.location.Location

class Distance(latLngOrigem: Location, latLngDestin: Location, distance: Float) {
    var latLngOrigem: Location = latLngOrigem
    var latLngDestin: Location = latLngDestin

    var distance = 0f

    init {
        this.distance = distance
    }
}
