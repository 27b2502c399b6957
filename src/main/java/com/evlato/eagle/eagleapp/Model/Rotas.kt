/*
 * Holds a route header: code, date string, departure and return point numbers, status and plate,
 * all copied into mutable fields at construction.
 */
package com.evlato.eagle.eagleapp.Model

class Rotas(roCodigo: Int, roData: String, roPontoSaida: Int, roPontoRetorno: Int, roStatus: String, roPlaca: String) {
    var roData = ""
    var roStatus = ""
    var roPlaca = ""
    var roCodigo = 0
    var roPontoRetorno = 0
    var roPontoSaida = 0

    init {
        this.roData = roData
        this.roStatus = roStatus
        this.roCodigo = roCodigo
        this.roPlaca = roPlaca
        this.roPontoRetorno = roPontoRetorno
        this.roPontoSaida = roPontoSaida
    }

}
