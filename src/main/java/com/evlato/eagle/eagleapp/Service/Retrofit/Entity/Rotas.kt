/*
 * Route record; its exit and return points stay null unless set.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Entity

class Rotas{

    var rocodigo:Int = 0
    var rodata:String = ""
    var rostatus:String = ""
    var roplaca:String = ""
    var ponto_saida:PontoSR? = null
    var ponto_retorno:PontoSR? = null
}
