/*
 * Holds one Retrofit client, built on first access, that uses Config.ROOT_URL and has Gson convert
 * bodies.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit

import com.evlato.eagle.eagleapp.Service.Config

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RequestRetrofit {
    var retrofit =
        Retrofit.Builder().baseUrl(Config.ROOT_URL).addConverterFactory(GsonConverterFactory.create()).build()
}
