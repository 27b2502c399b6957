/*
 * Wraps a single string reply, empty until set.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Entity

class Response{

    var response:String = ""
}
