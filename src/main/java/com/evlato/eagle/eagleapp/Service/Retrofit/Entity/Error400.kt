/*
 * Holds a status flag and message, defaulting to false and empty.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Entity

class Error400{

    var status = false
    var message = ""
}
