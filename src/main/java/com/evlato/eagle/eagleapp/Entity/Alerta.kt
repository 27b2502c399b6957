/*
 * Holds one alert record; the constructor copies its arguments into mutable fields, storing placa
 * in code and datahora in name.
 */
package com.evlato.eagle.eagleapp.Entity

class Alerta(alcodigo: Int, alstatus: String, placa: String, datahora: String, km: Int) {
    var code = ""
    var name = ""
    var alstatus = ""

    /**
     * This is the only outside access to km, and setting it overwrites km.
     */
    var population: Int
        get() = km
        set(population) {
            km = population
        }

    private var km = 0

    var alcodigo = 0

    init {
        this.alstatus = alstatus
        this.code = placa
        this.name = datahora
        this.km = km
        this.alcodigo = alcodigo
    }

}
