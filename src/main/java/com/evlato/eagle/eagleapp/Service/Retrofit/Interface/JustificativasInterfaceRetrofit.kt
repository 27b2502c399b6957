/*
 * Retrofit endpoint that POSTs a Gson JSON body and expects the reply to be a JSON array, which is
 * converted into an ArrayList of Justificativas.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Interface

import com.google.gson.JsonObject
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.Justificativas
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface JustificativasInterfaceRetrofit {

    @POST("/api/rotas")
    fun getAllJustificativas(@Body jsonObject: JsonObject): Call<ArrayList<Justificativas>>

}
