/*
 * Retrofit endpoint that POSTs a Gson JSON body to the saveErro path and parses the reply as
 * EventosAppErro.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit.Interface

import com.google.gson.JsonObject
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.EventosAppErro
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface EventosAppErroInterface {

    @POST("/api/eventos_erro/saveErro")
    fun saveErro(@Body jsonObject: JsonObject): Call<EventosAppErro>
}
