/*
 * Single-method callback contract; implementers react when responseSinc is invoked.
 */
package com.evlato.eagle.eagleapp.Interface

interface ResponseSinc {
    fun responseSinc()
}
