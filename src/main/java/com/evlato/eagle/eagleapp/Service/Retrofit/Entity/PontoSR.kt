/*
 * Point record with client, code, external code, description, type and address.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Entity

class PontoSR{

    var pocliente:Int = 0
    var pocodigo:Int = 0
    var pocodigoexterno:String = ""
    var podescricao:String = ""
    var potipo:String = ""
    var poendereco:String = ""
}
