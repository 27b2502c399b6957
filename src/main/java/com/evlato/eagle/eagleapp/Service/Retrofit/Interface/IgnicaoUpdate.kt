/*
 * Retrofit endpoint that PUTs a Gson JSON body to updateIgnicaoVeiculo and parses the reply as
 * Response.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Interface

import com.google.gson.JsonObject
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.Response
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT

interface IgnicaoUpdate {

    @PUT("/api/bilhetes/updateIgnicaoVeiculo")
    fun ignicaoUpdate(@Body jsonObject: JsonObject) : Call<Response>

}
