/*
 * Shows a map and a list of points fetched from the server, with each point's distance from the
 * device's position. onCreate reads the user from the intent extras, wires the close and back
 * buttons and asks for the map. onMapReady then replays the stored location and posts a request
 * for points. calcularDistanciaArray turns a location and a point list into distances in km, keeps
 * the points within 50 km, sorts them and rebuilds the RecyclerView adapter. The location,
 * listPontos and img fields are shared state: onLocationChanged, setMarker and onResume read them
 * to redraw markers and recompute distances.
 */
package com.evlato.eagle.eagleapp.Rastreador

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.NavigationView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.JsonObject
import com.evlato.eagle.eagleapp.Adapter.Interface.GasStationRequest
import com.evlato.eagle.eagleapp.Adapter.Interface.PontosCallback
import com.evlato.eagle.eagleapp.Adapter.PontosUpAdapter
import com.evlato.eagle.eagleapp.Entity.Pontos
import com.evlato.eagle.eagleapp.Model.UsuarioApp
import com.evlato.eagle.eagleapp.R
import com.evlato.eagle.eagleapp.Service.Config
import com.evlato.eagle.eagleapp.Service.Retrofit.Interface.JustificativasInterfaceRetrofit
import com.evlato.eagle.eagleapp.Service.Retrofit.RequestRetrofit
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao
import com.evlato.eagle.eagleapp.Service.Utils.Ordenacao.ComparatorDescricao
import com.evlato.eagle.eagleapp.Service.Utils.Ordenacao.ComparatorDistance
import com.evlato.eagle.eagleapp.Service.Utils.Ordenacao.PontosChainedComparator
import com.evlato.eagle.eagleapp.Service.Volley.FilaVolley

import java.text.DecimalFormat
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as the GoogleMap ready callback and as the LocationListener for GPS updates;
 * marker clicks on placed pins go to MarkerClickListener instead.
 */
class MapsPontosActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, LocationListener {

    /**
     * Null until onMapReady; onResume's map!! throws before that and the catch swallows it.
     */
    var map: GoogleMap? = null
    internal lateinit var locationManager : LocationManager
    /**
     * Seeded from the last known network fix in onStart, then replaced by each GPS update; null
     * when neither has produced a fix.
     */
    var location: Location? = null
    var scrolX: Int  = 0
    var scrolY : Int = 0
    var adapter: PontosUpAdapter? = null
    /**
     * Holds the whole list last passed to calcularDistanciaArray, including points beyond 50 km;
     * onResume redraws markers from it.
     */
    var listPontos : List<Pontos>? = null
    /**
     * Drawable resource id for the marker icon and the list rows, stored by
     * calcularDistanciaArray.
     */
    var img : Int = 0
    var usuarioApp : UsuarioApp? = null
    var veiculos: ArrayList<*>? = null
    var isFirst = true
    var updatePontosMaps: Boolean = true
    var updateToGone: Boolean? = false
    /**
     * Bundle.getInt gives 0 when the key is missing, so -1 only lasts until onCreate.
     */
    var position = -1

    @SuppressLint("MissingPermission")
    @RequiresApi(23)
    override fun onStart() {
        super.onStart()
        // The network fix gives the map something to centre on before the first GPS update
        // arrives; updates then come at most every 1 ms and after 10 m of movement.
        this.location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1L, 10F, this)
    }

    // The GPS updates asked for at onStart (or by the my-location button) stop with the screen;
    // onStart asks for them again.
    override fun onStop() {
        super.onStop()
        locationManager.removeUpdates(this)
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(23)
    override fun onLocationChanged(location: Location?){
        // Once the list is shown (PontosUpAdapter clears isFirst), distances are recomputed from
        // the new fix, which then replaces the stored location.
        if (!isFirst) {
            // Recomputing rebuilds the list adapter as well, so distances in the list follow the
            // device.
            calcularDistanciaArray(location!!, listPontos!!, img)
        }
        this.location = location
        if (this.location != null) {
            map?.animateCamera(CameraUpdateFactory.newLatLng(
                LatLng(this.location!!.latitude, this.location!!.longitude)))
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(23)
    fun update(googleMap: GoogleMap) {
        // Sends the stored fix through onLocationChanged, so the camera moves there when one
        // exists, before asking the server for points.
        onLocationChanged(this.location)
        requestPontos(UpdatePontosCallback(this, googleMap))
    }



    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pontos)

        val aux = findViewById<RelativeLayout>(R.id.rl_pontos_toolbar)
        aux.visibility = View.VISIBLE

        val toolbar = findViewById<Toolbar>(R.id.toolbar_map)
        toolbar.visibility = View.GONE

        // The custom toolbar in rl_pontos_toolbar replaces the action bar.
        supportActionBar!!.hide()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        //EXTRA DADOS DO USUARIO
        val intent = intent
        val bundle = intent.extras
        // The launching intent must carry extras, because bundle is used without a null check; a
        // missing "usuarioApp" leaves usuarioApp null, and requestPontos then throws.
        val auxUser = bundle.getSerializable("usuarioApp")
        if(auxUser != null)
        usuarioApp = auxUser as UsuarioApp

        position = bundle.getInt("position")

        val bclose : Button = findViewById(R.id.btnClose)
        // Close and back both return RESULT_OK to the caller and differ only in the "finish"
        // extra, sent as the string "true" or "false".
        bclose.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MapsPontosActivity.applicationContext, MainRastreadorActivity::class.java)
                intent.putExtra("finish", "true")
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        val title : TextView = findViewById(R.id.titletoolbar)
        title.text = "Referência"

        val btnback : Button = findViewById(R.id.btnBack)
        btnback.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MapsPontosActivity.applicationContext, MainRastreadorActivity::class.java)
                intent.putExtra("finish", "false")
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        // Must be assigned here, because onStart, which runs after onCreate, reads it at once.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        criarMapa()
    }

    // CHAMANDO OBJETO MAPA E SUBSCREVENDO OBJETO GOOGLEMAP
    private fun criarMapa(){
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map_rastreador) as SupportMapFragment
        // onMapReady on this activity receives the map.
        mapFragment.getMapAsync(this)

    }

    @SuppressLint("MissingPermission")
    @RequiresApi(23)
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // Needs location permission at run time; the lint check is suppressed, not performed.
        map!!.isMyLocationEnabled = true
        update(googleMap)

        // Padding shifts the visual centre of camera targets upward: with 160 px on top and 1000
        // px below, targets land (1000 − 160) / 2 = 420 px above the view's middle.
        map?.setPadding(0, 160, 0, 1000)

        // Centres at zoom 14 on the network fix, or on the fixed coordinates in zoom when none is
        // usable.
        zoom(true, map!!)

        map?.setOnCameraMoveStartedListener(OnCameraMoveStartedHandler())
        map?.setOnMyLocationButtonClickListener {

                // Requesting again with the same listener replaces its earlier request instead of
                // adding a second one.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1L, 10F, this)
            map?.setPadding(0, 160, 0, 1000)

            // Without a fix yet there is nowhere to move to.
            if (map != null && location != null) {
                map!!.animateCamera(CameraUpdateFactory.newLatLng(
                    LatLng(location!!.latitude, location!!.longitude)))
            }
            // Returning true consumes the click, so the map's own move-to-location does not run
            // and only the animation above moves the camera.
            true
        }

    }


    /**
     * Posts the user id and a freshly generated token through Retrofit; BaixaCallback handles the
     * reply.
     */
    internal fun baixa() {
        val retrofit = RequestRetrofit.retrofit.create(JustificativasInterfaceRetrofit::class.java)
        val json = JsonObject()
        json.addProperty("idusuarioapp", usuarioApp?.usacodigo)
        json.addProperty("token", GerarChaveAutenticacao().gerarChave())

        val call = retrofit.getAllJustificativas(json)
        Log.d("object ", json.toString())
        call.enqueue(BaixaCallback())
    }

    // ALOCANDO PINES NO GOOGLE MAPS
    fun setMarker(map: GoogleMap, icon: BitmapDescriptor, pontos: List<Pontos>) {
        try {
            // A null location throws here and the empty catch leaves the map without markers. This
            // call also rebuilds the list and points listPontos at a new list holding the same
            // Pontos objects.
            val listNew = calcularDistanciaArray(location!!, pontos.toMutableList(), img)

            for (ponto in listNew) {

                // calcularDistanciaArray leaves each distancia formatted with "0.0" in the default
                // locale, for example "12,3", so the comma is turned into a dot before parsing. A
                // point at 49.96 km reads "50,0" and gets no marker under the strict < 50 test.
                if(ponto.distancia.isNotEmpty()){
                    if(ponto.distancia.replace(",", ".").toDouble() < 50.0){
                        map.addMarker(MarkerOptions().position(LatLng(ponto.polatitude, ponto.polongitude)).title(ponto.podescricao).icon(icon))
                    }
                }
                // Each pass replaces the previous listener, so one stays set; an empty list sets
                // none.
                map.setOnMarkerClickListener(MarkerClickListener())
            }
        }catch (e: NullPointerException){

        }
    }

    @SuppressLint("MissingPermission")
    fun zoom(isIncrase : Boolean, googleMap: GoogleMap){

        // GPS being enabled is only the gate: the position itself comes from the last network fix.
        // The fallback coordinates apply when GPS is off or there is no network fix, and isIncrase
        // false moves nothing either way.
        val systemLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val location2 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

        val mLatitude = -27.100206
        val mLongitude = -52.627029

        if(gpsEnabled && location2 != null){

            if(isIncrase){
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location2.latitude, location2.longitude), 14F))
            }
        } else{

                if(isIncrase){
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(mLatitude, mLongitude), 14F))

                }
            }
        }

    /**
     * Scales without filtering to exactly width × height px (onResume asks for 65 × 65); the
     * drawable must be a BitmapDrawable or the cast throws.
     */
    fun updateSizeBitmap(height: Int, width: Int, scrImg: Int) : BitmapDescriptor{
        val bitmapDraw = resources.getDrawable(scrImg) as BitmapDrawable
        val b = bitmapDraw.bitmap
        val smallMarker = Bitmap.createScaledBitmap(b, width, height, false)
        val smallMarkerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker)

        return smallMarkerIcon
    }

    /**
     * Each object needs all eight keys, or getInt, getString or getDouble throws JSONException;
     * the caller catches it and then skips the callback. distancia starts empty and the last flag
     * false.
     */
    private fun convertJsontoList(baixaJson: JSONArray) : List<Pontos>{

        val listPontos: MutableList<Pontos> = ArrayList()

        for(i in 0 until baixaJson.length()){
            val baixaObj = baixaJson.getJSONObject(i)
            val pocodigo = baixaObj.getInt("pocodigo")
            val pocodigocliente = baixaObj.getInt("pocodigocliente")
            val pocodigoexterno = baixaObj.getString("pocodigoexterno")
            val podescricao = baixaObj.getString("podescricao")
            val polatitude = baixaObj.getDouble("polatitude")
            val polongitude = baixaObj.getDouble("polongitude")
            val poendereco = baixaObj.getString("poendereco")
            val potipo = baixaObj.getString("potipo")

            listPontos.add(Pontos(pocodigo, pocodigoexterno, podescricao, pocodigocliente, potipo, polatitude, polongitude, poendereco, "", false))
        }

        return listPontos
    }

    /**
     * Needs usuarioApp set from the extras, since usacodigo is read with !!.
     */
    internal fun requestPontos(pontosCallback: PontosCallback) {
        val values = JSONObject()
        values.put("token", GerarChaveAutenticacao().gerarChave())
        values.put("idusuarioapp", usuarioApp!!.usacodigo)


        Log.d("requestvalues ", values.toString())

        val request = PontosJsonRequest(this, values, pontosCallback, Request.Method.POST, Config.BUSCAR_PONTOS, values,
            Response.Listener { response ->
                try {
                    // The reply must hold all three arrays; they reach the callback in the order
                    // referencia, coleta, entrega.
                    val referencia = response.getJSONArray("referencia")
                    val coleta = response.getJSONArray("coleta")
                    val entrega = response.getJSONArray("entrega")

                    pontosCallback.pontosRequest(convertJsontoList(referencia), convertJsontoList(coleta), convertJsontoList(entrega))
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (ex: IndexOutOfBoundsException) {
                    Log.d("nao_baixou ", "sim")
                }
            }, PontosErrorListener
        )

        // Timeout 120000 ms with 2 retries; with the default backoff multiplier of 1 each retry
        // doubles the timeout, giving 120 s, 240 s and 480 s.
        request.retryPolicy = DefaultRetryPolicy(
            (1000 * 120),
            2,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // The app's one request queue.
        FilaVolley.get(applicationContext).add(request)

    }


    @RequiresApi(23)
    override fun onResume() {
        super.onResume()

        // On the first resume listPontos is still null, so the !! below throws and the catch
        // leaves the screen as it is.
        Log.d("lista ", listPontos?.size.toString())
        try {
            if (listPontos!!.isNotEmpty()) {
                // Clears old pins before setMarker draws the current ones, which stops them piling
                // up across resumes.
                map?.clear()
                val googleMap = map!!
                val bitmap = updateSizeBitmap(65, 65, img)

                setMarker(googleMap, bitmap, listPontos!!)
            }

            if (location != null) {
                // Recomputes from the list that setMarker just stored, so the list reflects the
                // latest fix.
                calcularDistanciaArray(location!!, listPontos!!, img)
            }
        }catch (e: NullPointerException){
        }
    }


    internal fun requestGasStation(radius: String, location: Location, callback: GasStationRequest) {

        // The URL is built by plain concatenation: the API base, the location parameter with
        // "lat,lng", the radius exactly as passed, the type and the key part, joined with "&".
        val request = GasStationJsonRequest(
            location, radius, callback, Request.Method.GET,
            Config.API_POSTO + Config.LOCATION + location.latitude + "," + location.longitude + "&" +
                    Config.RADIUS + radius + "&" + Config.TYPE + "&" + Config.KEY_MAPS_API, null,
            GasStationResponseListener(callback), GasStationErrorListener
        )

        // 25000 ms timeout with Volley's default retry count; a retry waits up to 50 s with the
        // default multiplier.
        request.retryPolicy = DefaultRetryPolicy(
            (1000 * 25),
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        FilaVolley.get(applicationContext).add(request)
        Log.d("url ", request.url)

    }

    /**
     * The returned list is dropped; what counts are the side effects of calcularDistanciaArray on
     * listPontos, img and the adapter. A null location changes nothing.
     */
    fun updatePosition(gasPontosList: List<Pontos>, location: Location?, img: Int) {
        if (location != null) {
            calcularDistanciaArray(location, gasPontosList.toMutableList(), img)
        }
    }



    /**
     * Distances go from metres to km, for example 12345 m → 12.345 km. Points at 50 km or less are
     * kept, and every input point ends up with a "0.0"-formatted distancia, so kept points lose
     * their first, unformatted string. Any exception stops the loop silently and keeps the points
     * handled so far.
     */
    @TargetApi(Build.VERSION_CODES.N)
    fun calcularDistanciaArray(origemlocation: Location, destinLocation: List<Pontos>, img: Int): List<Pontos> {
        val locais : MutableList<Pontos> = ArrayList()
        var format : DecimalFormat

        try {
            var cont = 0

            for(posto in destinLocation){
                val location = Location("location")
                location.latitude = posto.polatitude
                location.longitude = posto.polongitude

                val distancia: Double = origemlocation.distanceTo(location) / 1000.toDouble()

                if (distancia <= 50) {
                    posto.distancia = distancia.toString()
                    locais.add(posto)
                }

                format = DecimalFormat("0.0")
                destinLocation[cont].distancia = format.format(distancia).toString()

                cont++
            }

        } catch (e: Exception) {
        }

        // Stores the full input, not only the kept points, so later recomputations see every
        // point.
        listPontos = destinLocation
        this.img = img

        val blankList = ArrayList<Pontos>()
        // With no point in range, the list shows this single placeholder row instead of going
        // empty.
        blankList.add(0, Pontos(185267, "", "Não há informações", 0, "", 0.0, 0.0, "", "", false))

        if(locais.size == 0){
            updateAdapter(blankList, img, 1, 1)
        }else {
            // ORDENANDO OBJETOS
            locais.sortWith(PontosChainedComparator(ComparatorDistance(), ComparatorDescricao()))
            // After sorting by distance and then description, if the second-to-last distance
            // parses larger than the last, that item moves to the end: for example 12,0 then 8,5
            // becomes 8,5 then 12,0.
            if (locais.size > 1 && locais[locais.size - 2].distancia.replace(",", ".").toDouble() >  locais[locais.size - 1].distancia.replace(",", ".").toDouble()){

                val desrc = locais[locais.size - 2]
                locais.removeAt(locais.size - 2)
                locais.add(desrc)
            }
            updateAdapter(locais, img, 1, 1)
        }

        return locais
    }


    /**
     * Builds a new adapter on each call and replaces the old one, passing this activity to it.
     */
    internal fun updateAdapter(upList: List<Pontos>, img: Int, sortOrder : Int, viewMode: Int) {
        adapter = PontosUpAdapter(upList, img, applicationContext,this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager = LinearLayoutManager(this)

        Log.d("scrolx e y", "$scrolX $scrolY")
        // Scrolls by the stored offsets before the new adapter is attached.
        recyclerView.scrollTo(scrolX, scrolY)

        recyclerView.adapter = adapter
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Returning false leaves the map's default marker behaviour in place.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        return false
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return false
    }

    /**
     * Provider status and on/off changes are ignored; only location fixes affect this screen.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderEnabled(provider: String?) {

    }

    override fun onProviderDisabled(provider: String?) {

    }
}
