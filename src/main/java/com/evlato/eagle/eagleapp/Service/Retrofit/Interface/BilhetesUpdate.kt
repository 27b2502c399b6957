/*
 * Retrofit endpoint that PUTs a Gson JSON body and parses the reply as Response; no request is
 * sent until the returned Call is executed or enqueued.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Interface

import com.google.gson.JsonObject
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.Response
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT

interface BilhetesUpdate {

    @PUT("/api/bilhetes/updateBilhetes")
    fun bilhetesUpdate(@Body jsonObject: JsonObject) : Call<Response>

}
