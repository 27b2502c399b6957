/*
 * Retrofit endpoint that POSTs a Gson JSON body and has the converter parse the reply as Error400.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Interface

import com.google.gson.JsonObject
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.Error400
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface Error400Interface {
    @POST("/api/eventos/inserir_eventos_app")
    fun eventosResponseSave(@Body jsonObject: JsonObject): Call<Error400>
}
