/*
 * Mutable error record; integer fields default to zero, strings to empty.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Entity

class EventosAppErro{

    var eapcodigo:Int = 0
    var eapsizeeasinc:Int = 0
    var eapusuarioapp:String = ""
    var eaperro:String = ""
    var eapdataerro:String = ""
}
