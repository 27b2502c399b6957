/*
 * Mutable route item record: integer ids, order and justification, plus text name, plate, status
 * and load fields.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Entity

class ItensRotas{

    var ircliente:Int = 0
    var ircodigo:Int = 0
    var irjustificativa:Int = 0
    var irordem:Int = 0
    var irponto:Int = 0
    var irrota:Int = 0
    var ircodigoexterno:String = ""
    var irnome:String = ""
    var irplaca:String = ""
    var irstatus:String = ""
    var ircubagem:String = ""
    var irpeso:String = ""
}
