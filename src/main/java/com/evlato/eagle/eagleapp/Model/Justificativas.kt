/*
 * Holds a justification: its code, description text and the client number it belongs to.
 */
package com.evlato.eagle.eagleapp.Model

class Justificativas(jucodigo: Int,judescricao: String, jucliente: Int) {

    var judescricao = ""
    var jucodigo = 0
    var jucliente = 0


    init {
        this.jucodigo = jucodigo
        this.judescricao = judescricao
        this.jucliente = jucliente

    }



}
