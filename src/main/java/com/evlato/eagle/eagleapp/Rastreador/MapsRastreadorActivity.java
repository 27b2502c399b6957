/*
 * Shows the fleet's last known positions on a Google map and refreshes them by polling. onCreate
 * reads the user and an optional vehicle id from the Intent, requests the map and starts
 * AsyncTaskAtualizarVeiculos. That task calls callVolley, sleeps UPDATE_INTERVAL and then starts a
 * fresh copy of itself. Each fully parsed response replaces veiculos, a list of 13-field
 * positional lists, and setInMap rebuilds markersVeiculos from it once mMap exists. A marker and
 * its vehicle share one index, which onMarkerClick uses to fill the sliding panel. onDestroy
 * cancels the latest runner to end the chain.
 */
package com.evlato.eagle.eagleapp.Rastreador;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Service.Config;
import com.evlato.eagle.eagleapp.Service.Macros;
import com.evlato.eagle.eagleapp.Service.Utils.FuncoesGPS;
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao;
import com.evlato.eagle.eagleapp.Service.Utils.ServiceConexaoInternet;
import com.evlato.eagle.eagleapp.Service.Utils.ToastManager;
import com.evlato.eagle.eagleapp.Service.Volley.FilaVolley;
import com.evlato.eagle.eagleapp.Service.Volley.VolleyFormatJson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsRastreadorActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private GoogleMap mMap;
    /**
     * Markers currently on the map, kept at the same positions as their vehicles in veiculos so an
     * index found here selects that vehicle's row; setInMap replaces the whole list on every
     * redraw.
     */
    private ArrayList markersVeiculos = new ArrayList();
    SlidingUpPanelLayout mSlidingPanel;
    private CardView btCloseMenu;
    private UsuarioApp usuarioApp;
    private TextView tv_empresa, tv_placa, tv_descricao, tv_motorista, tv_kms_rodados;
    /**
     * Sent as idveic with every request; stays 0 when the Intent carries no such extra, and a
     * non-zero value turns on the zero-latitude check in setInMap.
     */
    private int id_veic;
    /**
     * Each element is an ArrayList with fixed positions: 0 vecodigo, 1 vedescricao, 2 veplaca, 3
     * mocodigo, 4 latitude, 5 longitude, 6 direction, 7 ignition flag, 8 vetipo, 9 veprefixo, 10
     * clnome, 11 mtnome, 12 total_km; null until the first response parses.
     */
    private ArrayList veiculos;
    /**
     * Holds only the most recently started polling task, since every cycle reassigns it; cancel
     * calls therefore reach the current cycle only.
     */
    private AsyncTaskAtualizarVeiculos runner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_rastreador);

        Log.d("oncreate ", "create");

        // Must run before startTask, because getParams reads usuarioApp on every request.
        userFromIntent(getIntent().getStringExtra("usuario_app"));

        id_veic = 0;
        // Bundle.getInt returns 0 for an absent key, and the catch covers getExtras() returning
        // null, so id_veic ends at 0 in both cases.
        try{
            id_veic = getIntent().getExtras().getInt("id_veic");
        }catch (Exception e){
            e.printStackTrace();
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Polling starts before the map is ready. The first response may arrive before onMapReady
        // has set mMap; onMapReady then draws it.
        startTask();

        mSlidingPanel = findViewById(R.id.sliding_layout);
        btCloseMenu = findViewById(R.id.close_menu_veic);
        btCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingPanel.setPanelState(PanelState.COLLAPSED);
            }
        });

        tv_empresa = (TextView) findViewById(R.id.tv_empresa);
        tv_placa = (TextView) findViewById(R.id.tv_placa);
        tv_descricao = (TextView) findViewById(R.id.tv_descricao);
        tv_motorista = (TextView) findViewById(R.id.tv_motorista);
        tv_kms_rodados = (TextView) findViewById(R.id.tv_kms_rodados);

        // When isActiveLocation reports location off, openIntentToActiveGPS is invoked; the map
        // and polling set up above continue regardless.
        if(!FuncoesGPS.isActiveLocation(getApplicationContext()))
            FuncoesGPS.openIntentToActiveGPS(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //mata as tasks quando fecha a atividade, se não, continua acessando as atualizações de frota
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the task's thread; an interrupted Thread.sleep throws before
        // startTask runs, so no further cycle is scheduled.
        runner.cancel(true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnMarkerClickListener(this);

        mMap.getUiSettings().setRotateGesturesEnabled(false);

        // The my-location layer and the initial camera move need fine location permission; without
        // it the camera only moves when setInMap gets a single vehicle.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            try{
                // Get the location manager
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // getLastKnownLocation may return null when there is no fix; the
                // NullPointerException on getLatitude is caught below and only logged, leaving the
                // camera unmoved.
                Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);

                // Zoom 10 frames the device's surroundings; a one-vehicle response later
                // re-centres at zoom 12 in setInMap.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        latLng, 10));

            }catch (Exception e){
                Log.d("ErrorMap",e.toString());
            }
        }

        // A fleet that arrived before the map is drawn now.
        if (veiculos != null)
            setInMap();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The panel opens for any marker tap, before the matching vehicle is looked up.
        mSlidingPanel.setPanelState(PanelState.EXPANDED);

        // i walks markersVeiculos in step with veiculos; the matching marker's position selects
        // the row, from which fields 10 (company), 2 (plate), 1 (description), 11 (driver) and 12
        // (total km) are shown.
        int i = 0;
        for(Object object: markersVeiculos){
            if(marker.equals(object)){
                tv_empresa.setText(((ArrayList) veiculos.get(i)).get(10).toString());
                tv_placa.setText(((ArrayList)veiculos.get(i)).get(2).toString());
                tv_descricao.setText(((ArrayList)veiculos.get(i)).get(1).toString());
                String motorista = ((ArrayList)veiculos.get(i)).get(11).toString();
                // org.json's getString turns a JSON null into the text "null", so that text means
                // no driver was sent.
                if(motorista.equals("null"))
                    motorista = "Não informado";
                tv_motorista.setText(motorista);
                tv_kms_rodados.setText(((ArrayList)veiculos.get(i)).get(12).toString());
            }
            i = i + 1;
        }

        // Returning false lets the map also apply its default marker-click behaviour after the
        // panel is filled.
        return false;
    }

    /**
     * Gson returns null for a null string, so a missing "usuario_app" extra leaves usuarioApp
     * null.
     */
    private void userFromIntent(String json){

        Gson gson = new Gson();
        Type type = new TypeToken<UsuarioApp>(){}.getType();
        usuarioApp = gson.fromJson(json,type);
    }

    /**
     * Offline, nothing is sent; the polling task still sleeps and schedules the next call, so
     * requests resume when connectivity returns.
     */
    private void callVolley(final UsuarioApp usuarioApp){

        if (ServiceConexaoInternet.isOnline(getApplicationContext())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.BUSCAR_ULTIMA_POSICAO_VEICULOS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The new fleet replaces the previous one only once it has parsed
                            // whole, so veiculos always pairs with the markers on the map.
                            ArrayList novos = new ArrayList();

                            try {
                                response = VolleyFormatJson.fixEncoding(response);

                                JSONObject jsonObject1 = new JSONObject(response);

                                JSONArray jsonArray = jsonObject1.getJSONArray("data");

                                // The order of the adds below fixes the indices read by setInMap
                                // and onMarkerClick; a missing or mistyped key in any object
                                // throws JSONException and drops the whole response.
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject jsonVeiculoObject = jsonArray.getJSONObject(k);
                                    List veiculo = new ArrayList();

                                    veiculo.add(jsonVeiculoObject.getInt("vecodigo"));
                                    veiculo.add(jsonVeiculoObject.getString("vedescricao"));
                                    veiculo.add(jsonVeiculoObject.getString("veplaca"));
                                    veiculo.add(jsonVeiculoObject.getString("mocodigo"));
                                    veiculo.add(jsonVeiculoObject.getDouble("moultimalat"));
                                    veiculo.add(jsonVeiculoObject.getDouble("moultimalon"));
                                    veiculo.add(jsonVeiculoObject.getString("moultimadirecao"));
                                    // Stored as Integer; setInMap treats 1 as ignition on and any
                                    // other value as off.
                                    veiculo.add(jsonVeiculoObject.getInt("moultimaignicao"));
                                    veiculo.add(jsonVeiculoObject.getString("vetipo"));
                                    veiculo.add(jsonVeiculoObject.getString("veprefixo"));
                                    veiculo.add(jsonVeiculoObject.getString("clnome"));
                                    veiculo.add(jsonVeiculoObject.getString("mtnome"));
                                    veiculo.add(jsonVeiculoObject.getString("total_km"));

                                    novos.add(veiculo);
                                }

                                // Markers are redrawn only after the whole array parsed; a
                                // JSONException leaves the old markers and vehicles in place.
                                veiculos = novos;
                                if (mMap != null)
                                    setInMap();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // networkResponse is null when no HTTP reply arrived, such as a timeout or
                    // lost connection; those failures show no toast.
                    NetworkResponse response = error.networkResponse;
                    ToastManager toast_manager = new ToastManager();

                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            // 400 and 401 read the body into a String but show nothing to the
                            // user.
                            case 400:
                                String json400 = new String(response.data);

                                break;
                            case 401:
                                String json401 = new String(response.data);

                                break;
                            case 402:
                                // 402 logs the user out locally: every entry in "pref_login" is
                                // cleared with a synchronous commit, then finish() closes the
                                // screen, which makes isFinishing true below.
                                ToastManager.showError(getApplicationContext(), "Usuário Inativo no Sistema!");

                                //retirar sharedPreferences
                                SharedPreferences sp = getApplicationContext().getSharedPreferences("pref_login", Context.MODE_PRIVATE);
                                SharedPreferences.Editor spe = sp.edit();

                                spe.clear().commit();

                                finish();

                                break;
                            case 403:
                                toast_manager.showError(getApplicationContext(), "Operação Não Autorizada!");

                                break;
                            case 404:

                                toast_manager.showError(getApplicationContext(), "Veículos não encontrado!");

                                break;

                            case 500:
                                toast_manager.showError(getApplicationContext(), "Erro no servidor!");
                                break;

                            default:
                                toast_manager.showError(getApplicationContext(), "Ocorreu um erro!");
                                break;
                        }
                    }

                    // Only an error that closed the screen (402) stops the polling chain; after a
                    // timeout or a server error the next cycle fetches again.
                    if (isFinishing())
                        runner.cancel(true);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    // Volley calls getParams when it builds the request body, so a new token is
                    // generated for every request and usuarioApp must be non-null by then.
                    params.put("idusuarioapp", String.valueOf(usuarioApp.getUsacodigo()));
                    // "0" is sent when the Intent carried no vehicle id.
                    params.put("idveic", String.valueOf(id_veic));

                    GerarChaveAutenticacao seg = new GerarChaveAutenticacao();
                    String token = seg.gerarChave();

                    params.put("token", token);

                    return params;
                }
            };

            FilaVolley.get(getApplicationContext()).add(stringRequest);
        }
    }

    /**
     * Dereferences mMap, so both callers check it is non-null first; old markers are removed
     * before new ones are added, so markers never accumulate across polls.
     */
    private void setInMap(){

        //limpa os marcadores existentes

        for (Object marker : markersVeiculos) {
            ((Marker)marker).remove();
        }

        markersVeiculos = new ArrayList<Marker>();

        for (int k = 0; k < veiculos.size(); k++) {

            ArrayList veiculo = (ArrayList)veiculos.get(k);

            // With a specific vehicle requested, a latitude of exactly 0.0 counts as no position:
            // a toast is shown and no marker is drawn. This runs on each redraw, so the toast
            // repeats every polling cycle while the position is missing.
            if(id_veic != 0){
                if((double)veiculo.get(4) == 0){

                        ToastManager.showError(getApplicationContext(), "Veículo sem posição");

                    continue;
                }
            }

            LatLng position = new LatLng((double)veiculo.get(4), (double)veiculo.get(5));


            String status = "desligada";

            // The casts match what callVolley stored: Integer at 7, Double at 4 and 5.
            if((int) veiculo.get(7)==1)
                status = "ligada";

            // Only vetipo is lowercased; for example vetipo "Moto", ignition 0 and direction "2"
            // give the drawable name "motodesligada2".
            String resource_name = veiculo.get(8).toString().toLowerCase()+status+veiculo.get(6);

            int id = getResources().getIdentifier(resource_name, "drawable", this.getPackageName());

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
            // decodeResource returns an immutable bitmap, so a mutable ARGB_8888 copy is made for
            // the Canvas to draw on.
            Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(mutableBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(20);


            // The vehicle prefix (field 9) is drawn in black at text size 20, baseline starting at
            // pixel (10, 50) of the icon.
            canvas.drawText(veiculo.get(9).toString(), 10, 50, paint);

            Marker marker = mMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(mutableBitmap)));

            // Only a response with exactly one vehicle moves the camera, re-centring at zoom 12 on
            // every poll.
            if(veiculos.size() == 1){
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        position, 12));
            }

            // Inserting at k keeps marker k paired with vehicle k for onMarkerClick's index
            // lookup.
            markersVeiculos.add(k, marker);
        }
    }

    /**
     * A new task is built each time because an AsyncTask instance can execute only once; the
     * argument is the interval in whole seconds, used only in the result text (integer division,
     * e.g. 1500 ms gives "1").
     */
    private void startTask(){

        runner = new AsyncTaskAtualizarVeiculos();
        runner.execute(String.valueOf(Macros.UPDATE_INTERVAL / 1000));
    }

    private class AsyncTaskAtualizarVeiculos extends AsyncTask<String, String, String> {

        private String resp;

        @Override
        protected String doInBackground(String... params) {
            try {

                // Cancellation is checked once at the start; a cancel arriving during callVolley
                // or the sleep ends the chain through the interrupted sleep instead.
                if (!isCancelled()) {

                    callVolley(usuarioApp);

                    Thread.sleep(Macros.UPDATE_INTERVAL);
                    // Runs on the background thread after the sleep, chaining the next cycle and
                    // replacing runner.
                    startTask();
                }

                // resp is only returned; with no onPostExecute defined, nothing reads it.
                resp = "Slept for " + params[0] + " seconds";

            } catch (InterruptedException e) {
                e.printStackTrace();
                resp = e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                resp = e.getMessage();
            }

            return resp;
        }

    }
}
