/*
 * Justification record: client, code and description, defaulting to zero or empty.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Entity

class Justificativas{

    var jucliente:Int = 0
    var jucodigo:Int = 0
    var judescricao:String = ""
}
