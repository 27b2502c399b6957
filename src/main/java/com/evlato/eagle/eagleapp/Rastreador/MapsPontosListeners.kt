package com.evlato.eagle.eagleapp.Rastreador

import android.location.Location
import android.util.Log

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.evlato.eagle.eagleapp.Adapter.Interface.GasStationRequest
import com.evlato.eagle.eagleapp.Adapter.Interface.PontosCallback
import com.evlato.eagle.eagleapp.Entity.Pontos
import com.evlato.eagle.eagleapp.R
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.Justificativas

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

/**
 * Draws the category MapsPontosActivity was opened for ("position" from ListPontosF: 0 Referência,
 * 1 Postos de Combustível, 2 Pontos de Coleta, 3 Pontos de Entrega), with the icon ListPontosF
 * shows for it. Gas stations do not come from the backend: they are searched within 50 km of the
 * device, so nothing is asked while no location is known.
 */
class UpdatePontosCallback(private val act: MapsPontosActivity, private val map: GoogleMap) : PontosCallback {

    override fun pontosRequest(referencia: List<Pontos>, coleta: List<Pontos>, entrega: List<Pontos>) {
        when (act.position) {
            1 -> {
                val location = act.location
                if (location != null) {
                    act.requestGasStation("50000", location, object : GasStationRequest {
                        override fun pontosGasStation(gasPontosList: MutableList<Pontos>) {
                            exibirPontos(gasPontosList, R.mipmap.ic_fuel)
                        }
                    })
                }
            }
            2 -> exibirPontos(coleta, R.mipmap.ic_collect)
            3 -> exibirPontos(entrega, R.mipmap.ic_delivery)
            else -> exibirPontos(referencia, R.mipmap.ic_food)
        }
    }

    // setMarker works out the distances, which fill the list below the map, when the location is
    // known; list and icon are kept so that onResume can draw them once it is.
    private fun exibirPontos(list: List<Pontos>, img: Int) {
        act.img = img
        act.listPontos = list
        act.setMarker(map, act.updateSizeBitmap(65, 65, img), list)
    }
}

/**
 * reason: 1 gesture, 2 API animation, 3 developer animation.
 */
class OnCameraMoveStartedHandler : GoogleMap.OnCameraMoveStartedListener {
    override fun onCameraMoveStarted(reason: Int) {
        Log.d("camera_move ", reason.toString())
    }
}

class BaixaCallback : Callback<ArrayList<Justificativas>> {
    override fun onResponse(call: Call<ArrayList<Justificativas>>, response: retrofit2.Response<ArrayList<Justificativas>>) {
        Log.d("justificativas ", (response.body()?.size ?: 0).toString())
    }

    override fun onFailure(call: Call<ArrayList<Justificativas>>, t: Throwable) {
        Log.d("justificativas_erro ", t.toString())
    }
}

/**
 * Returning false keeps the map's default: the marker's title is shown and the camera centres on
 * it.
 */
class MarkerClickListener : GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
        return false
    }
}

/**
 * POST of values (token and idusuarioapp) to BUSCAR_PONTOS as a JSON body; the listener built by
 * requestPontos hands the parsed lists to callback.
 */
class PontosJsonRequest(
    act: MapsPontosActivity, values: JSONObject, callback: PontosCallback,
    method: Int, url: String, jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Accept"] = "application/json"
        headers["Content-Type"] = "application/json"
        return headers
    }
}

object PontosErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        Log.d("pontos_erro ", error.toString())
    }
}

/**
 * GET of the Places-style search; location and radius are already in url.
 */
class GasStationJsonRequest(
    location: Location, radius: String, callback: GasStationRequest,
    method: Int, url: String, jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    init {
        Log.d("postos_busca ", location.latitude.toString() + "," + location.longitude + " raio " + radius)
    }
}

/**
 * Turns each result into a gas station point: pocodigo is its index, pocodigoexterno its place_id,
 * the address its vicinity ("" when absent) and the distance is left for calcularDistanciaArray. A
 * result without name or coordinates is skipped; no results give an empty list.
 */
class GasStationResponseListener(private val callback: GasStationRequest) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {
        val postos: MutableList<Pontos> = ArrayList()
        Log.d("postos_status ", response.optString("status"))

        val results = response.optJSONArray("results")
        if (results != null) {
            for (i in 0 until results.length()) {
                try {
                    val posto = results.getJSONObject(i)
                    val location = posto.getJSONObject("geometry").getJSONObject("location")
                    postos.add(Pontos(i, posto.optString("place_id"), posto.getString("name"), 0, "P",
                        location.getDouble("lat"), location.getDouble("lng"), posto.optString("vicinity"), "", true))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        callback.pontosGasStation(postos)
    }
}

object GasStationErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        Log.d("postos_erro ", error.toString())
    }
}
