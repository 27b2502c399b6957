/*
 * Names a list of Alerta objects and carries a fixed id.
 */
package com.evlato.eagle.eagleapp.Entity

import java.util.ArrayList

class Continent(name: String?, countryList: ArrayList<Alerta>, val id: Int) {
    var name: String? = null
    var countryList = ArrayList<Alerta>()

    init {
        this.name = name
        // Keeps the caller's list reference.
        this.countryList = countryList
    }

}
