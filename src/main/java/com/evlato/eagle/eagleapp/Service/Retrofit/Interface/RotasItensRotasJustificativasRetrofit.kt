/*
 * Retrofit endpoint that POSTs a Gson JSON body and expects a single JSON object back, parsed as
 * RotasItensRotasJustificativas.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Interface

import com.google.gson.JsonObject
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.RotasItensRotasJustificativas
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface RotasItensRotasJustificativasRetrofit {

    @POST("/api/rotas")
    fun getAllInfo(@Body jsonObject: JsonObject): Call<RotasItensRotasJustificativas>

}
