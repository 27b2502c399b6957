/*
 * Holds an image id, title, subtitle and km count, copied from the constructor.
 */
package com.evlato.eagle.eagleapp.Entity

class PontosUp(img: Int, title: String, subtitle: String, km: Int) {
    var img = 0
    var title = ""
    var subtitle = ""
    var km = 0

    init {
        this.img = img
        this.km = km
        this.subtitle = subtitle
        this.title = title
    }


}
