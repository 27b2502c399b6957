/*
 * Signs a user in with an access code and sends them to either the driver screen or the tracking
 * screen. On creation it first checks the "pref_login" preferences for a saved profile ("M" or
 * "A") and a stored id. If it finds one, it reloads the local records and starts the next activity
 * before the form is used. Otherwise the form posts the typed code plus a generated key to the
 * login URL and parses the JSON reply. It then rewrites the local UsuarioApp table (and, for
 * drivers, the MotoristaAjudante table), saves ids and profile to "pref_login", and starts the
 * matching activity.
 */
package com.evlato.eagle.eagleapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.evlato.eagle.eagleapp.DB.DAO.DaoMotoristaAjudante;
import com.evlato.eagle.eagleapp.DB.DAO.DaoUsuarioApp;
import com.evlato.eagle.eagleapp.Model.MotoristaAjudante;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.Rastreador.MainRastreadorActivity;
import com.evlato.eagle.eagleapp.Receivers.Alarm;
import com.evlato.eagle.eagleapp.Service.Config;
import com.evlato.eagle.eagleapp.Service.Macros;
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao;
import com.evlato.eagle.eagleapp.Service.Utils.ServiceConexaoInternet;
import com.evlato.eagle.eagleapp.Service.Volley.FilaVolley;
import com.evlato.eagle.eagleapp.Service.Volley.VolleyFormatJson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Driver/helper record rebuilt from the local database during a direct login; its id is passed
     * to MainActivity.
     */
    private MotoristaAjudante ma;
    /**
     * App-user record reloaded during a direct login; the login response path uses its own local
     * instance instead of this field.
     */
    private UsuarioApp usuarioApp;

    /**
     * Reassigned by several methods, each time to the "pref_login" file, so every read and write
     * here goes to the same store.
     */
    private SharedPreferences sharedpreferences;
    /**
     * Blocking progress dialog shown while the login request runs; both the success and error
     * listeners dismiss it.
     */
    private ProgressDialog dialog;
    /**
     * Holds the typed access code and is also where every login error message is shown.
     */
    private AutoCompleteTextView accessCode;
    private GoogleMap mMap;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set so a saved session can jump straight to the next screen;
        // finish() there does not stop the rest of onCreate from running.
        loginDireto();

        setContentView(R.layout.activity_login);
        // Set up the login form.
        accessCode = (AutoCompleteTextView) findViewById(R.id.access_code);
        accessCode.requestFocus();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_login);
        // The map is delivered later through onMapReady, which only positions the camera.
        mapFragment.getMapAsync(this);

        CardView mEmailSignInButton = (CardView) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

    }

    private void loginDireto() {
        // Must be loaded before isLogged, which reads the profile from this field.
        sharedpreferences = getSharedPreferences("pref_login", Context.MODE_PRIVATE);
        if(isLogged()) {
            Log.d("codar ",  sharedpreferences.getString("perfil", ""));
            // Profile "M" needs both records because MainActivity gets both ids; profile "A" only
            // needs the app user; any other value leaves the user on the form.
            if (sharedpreferences.getString("perfil", "").equals("M")){
                // Must run before ma.getId() below, since ma is only assigned here.
                preencherMotoristaAjudantePreferences();
                preencherUsuarioAppPreferences();
                Intent main = new Intent(getApplicationContext(), MainActivity.class);
                main.putExtra("motorista_ajudante_id", ma.getId());
                main.putExtra("usuario_app_id", usuarioApp.getId());
                startActivity(main);
                finish();

            }else if(sharedpreferences.getString("perfil", "").equals("A")) {
                Log.d("rastreador ", "true");
                preencherUsuarioAppPreferences();
                Intent main = new Intent(getApplicationContext(), MainRastreadorActivity.class);
                main.putExtra("usuario_app_id", usuarioApp.getId());
                startActivity(main);
                finish();
            }
        }
    }

    /**
     * Attempts to sign in with the access code typed in the login form.
     * If the field is empty, the error is shown and no login attempt is made.
     */
    private void attemptLogin() {


        // Reset errors.
        accessCode.setError(null);

        View focusView = null;
        boolean cancel = false;

        // Only a zero-length code is rejected; a code made only of spaces still goes to the
        // server.
        if (TextUtils.isEmpty(accessCode.getText().toString())) {
            accessCode.setError(getString(R.string.error_field_required));
            focusView = accessCode;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The request is sent only when the connectivity check returns true; login() repeats
            // that check before showing the dialog.
            if(ServiceConexaoInternet.verificaInternet(getApplicationContext(), accessCode)){
                login();
            }
        }
    }

    /**
     * Loads the driver record matching the saved "token". If the loaded record has an empty auth
     * token, the table is reset to a single row rebuilt from the preferences, and ma takes that
     * row's new id.
     */
    private void preencherMotoristaAjudantePreferences() {
        if (ma == null)
            ma = new MotoristaAjudante();

        DaoMotoristaAjudante daoMotoristaAjudante = new DaoMotoristaAjudante(getApplicationContext());
        // Replaces the object created above, so that default instance is only used when this
        // lookup is skipped.
        ma = daoMotoristaAjudante.finByToken(sharedpreferences.getString("token", ""));

        // An empty auth token leads to delete-all-then-insert, so the table ends with exactly one
        // driver row.
        if(ma.getAuth_token().equals("")){
            ma.setAuth_token(sharedpreferences.getString("token", ""));
            ma.setCodigo_motorista_ajudante(sharedpreferences.getString("motorista_ajudante",""));
            daoMotoristaAjudante.deleteAllMotoristaAjudante();
            int id = (int)daoMotoristaAjudante.addMotoristaAjudante(ma);
            ma.setId(id);
        }
    }
    /**
     * Reloads the app user by the saved "usappid". When found (id not 0), it rewrites the table as
     * a single row and adopts the new row id. For example, "7" loads row 7, which is deleted and
     * reinserted under whatever id the insert returns.
     */
    private void preencherUsuarioAppPreferences() {
        if (usuarioApp==null)
            usuarioApp = new UsuarioApp();

        DaoUsuarioApp daoUsuarioApp = new DaoUsuarioApp(getApplicationContext());
        if(!sharedpreferences.getString("usappid","").equals("")){
            // parseInt throws on non-numeric text; the value is only written here from an int row
            // id.
            usuarioApp = daoUsuarioApp.findById(Integer.parseInt(sharedpreferences.getString("usappid","")));
            if (usuarioApp.getId()!=0) {
                daoUsuarioApp.deleteAllUsuarioApp();
                int id = (int) daoUsuarioApp.addUsuarioApp(usuarioApp);
                usuarioApp.setId(id);
            }
        }

    }

    /**
     * A session counts as logged in only when the profile's own id key is non-empty: "id_ajudante"
     * for "M", "usappid" for "A".
     */
    private boolean isLogged() {

        if(sharedpreferences.getString("perfil", "").equals("M")) {
            if (!buscarSharedPreferencesForMotoristaAjudante().equals("")) {
                return true;
            }
        }else if(sharedpreferences.getString("perfil", "").equals("A")) {
            if (!buscarSharedPreferencesForUsuarioApp().equals("")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores today's date as day-month-year with dashes under "notUpdatedDay" in the
     * "pontos_config" file; commit() writes it synchronously.
     */
    void initSharedPontos(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("pontos_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("notUpdatedDay", sdf.format(calendar.getTime()));
        editor.commit();
    }

    private void login()
    {
        // The key produced here is discarded; the key actually sent is generated again in
        // getParams.
        new GerarChaveAutenticacao().gerarChave();
        if(ServiceConexaoInternet.verificaInternet(getApplicationContext(),accessCode)){
            // Not cancelable, so the user waits until one of the two listeners dismisses it.
            dialog = ProgressDialog.show(LoginActivity.this, "", "Verificando usuário. Aguarde...", true);
            dialog.setCancelable(false);

            StringRequest strRequest = new StringRequest(Request.Method.POST, Config.LOGIN_URL,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            // Runs for every HTTP success, including replies later rejected as
                            // inactive or malformed.
                            initSharedPontos();
                            try {
                                String strEncoding = VolleyFormatJson.fixEncoding(response);
                                JSONObject jsonresponse = new JSONObject(strEncoding);
                                JSONObject usuappJson = jsonresponse.getJSONObject("usuapp");
                                JSONObject usupro = null;
                                JSONObject cliente = null;
                                // A missing "usuapp" ends in the catch below. A missing "cliente"
                                // or "usuario" leaves that object null; only the stack trace is
                                // printed.
                                try {
                                    cliente = usuappJson.getJSONObject("cliente");
                                    // Read after "cliente" in the same try, so a missing "cliente"
                                    // also leaves usupro null.
                                    usupro = usuappJson.getJSONObject("usuario");
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                JSONObject mot = null;
                                // Each optional part of the reply has its own try, so a missing
                                // "motorista", "veiculo" or "climage" does not affect the others.
                                try {
                                    mot = jsonresponse.getJSONObject("motorista");
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                JSONObject vei = null;
                                try {
                                    vei = jsonresponse.getJSONObject("veiculo");
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                String img = null;
                                try {
                                    img = jsonresponse.getString("climage");
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                // Stays null when there is no client object, which then counts as
                                // route tracking off.
                                String rastreioAtivo = cliente == null ? null : cliente.getString("clmodotratamentorota");

                                SharedPreferences sharedPref = getApplication().getSharedPreferences("pref_routes", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Objects.equals tolerates null, so "status_routes" is true only
                                // when the client mode is exactly "A".
                                Boolean result = Objects.equals(rastreioAtivo, "A");
                                Log.d("salvando ", result.toString());
                                editor.putBoolean("status_routes", result);
                                editor.commit();

                                // Any status other than the active macro skips all local writes
                                // except the route flag and pontos date above.
                                if (usuappJson.getString("usastatus").equals(Macros.MACRO_USER_ACTIVE)){
                                    String perfil = usuappJson.getString("usaperfil");
                                    DaoUsuarioApp daoUsuarioApp = new DaoUsuarioApp(getApplicationContext());
                                    // The app-user table is wiped before the profile is checked,
                                    // so even an unknown profile or a driver without "motorista"
                                    // replaces the stored user.
                                    daoUsuarioApp.deleteAllUsuarioApp();

                                    UsuarioApp usuarioApp = new UsuarioApp();

                                    usuarioApp.setUsacodigo(usuappJson.getInt("usacodigo"));
                                    usuarioApp.setUsastatus(usuappJson.getString("usastatus"));
                                    usuarioApp.setUsaperfil(usuappJson.getString("usaperfil"));
                                    // "usausuario" is optional; the other getInt/getString fields
                                    // are required, and a missing one throws into the outer catch
                                    // with "Resposta inválida do servidor!".
                                    if(!usuappJson.isNull("usausuario"))
                                        usuarioApp.setUsuausuario(usuappJson.getInt("usausuario"));
                                    usuarioApp.setUsacliente(usuappJson.getInt("usacliente"));
                                    usuarioApp.setUsarastreado(usuappJson.getString("usarastreador"));
                                    if (img != null)
                                        usuarioApp.setUsaimage(img);
                                    if(cliente != null)
                                        usuarioApp.setClnome(cliente.getString("clfantasia"));
                                    if(usupro != null)
                                        usuarioApp.setUsuanome(usupro.getString("name"));
                                    // The insert's row id, cast to int, becomes the id passed in
                                    // intents and saved as "usappid".
                                    int id = (int) new DaoUsuarioApp(getApplication()).addUsuarioApp(usuarioApp);
                                    usuarioApp.setId(id);

                                    // A driver without a "motorista" object gets an error; the
                                    // preferences are not written, so the next launch still shows
                                    // the form.
                                    if(perfil.equals(Macros.MACRO_USER_MOTORISTA) && mot == null) {
                                        accessCode.setError("Motorista não encontrado!");
                                    }else if(perfil.equals(Macros.MACRO_USER_MOTORISTA)) {

                                        MotoristaAjudante motoristaAjudante = new MotoristaAjudante();
                                        // The auth token is "usacodigo" as text, matching the
                                        // "token" preference that
                                        // preencherMotoristaAjudantePreferences later looks
                                        // records up by.
                                        motoristaAjudante.setAuth_token(usuappJson.getString("usacodigo"));
                                        motoristaAjudante.setCodigo_motorista_ajudante(mot.getString("mtperfil"));

                                        motoristaAjudante.setName(mot.getString("mtnome"));
                                        motoristaAjudante.setMtcodigo(mot.getInt("mtcodigo"));

                                        if(vei != null){
                                            motoristaAjudante.setPlacaVeiculo(vei.getString("veplaca"));
                                            // A missing or non-integer "veprefixo" leaves the
                                            // prefix unset; the plate is still kept.
                                            try {
                                                motoristaAjudante.setPrefixoVeiculo(vei.getInt("veprefixo"));
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                        }

                                        DaoMotoristaAjudante daoMotoristaAjudante = new DaoMotoristaAjudante(getApplicationContext());
                                        // Delete-all-then-insert keeps a single driver row whose
                                        // id goes to MainActivity.
                                        daoMotoristaAjudante.deleteAllMotoristaAjudante();
                                        id = (int)new DaoMotoristaAjudante(getApplicationContext()).addMotoristaAjudante(motoristaAjudante);
                                        motoristaAjudante.setId(id);

                                        Intent main = new Intent(getApplicationContext(), MainActivity.class);
                                        main.putExtra("motorista_ajudante_id", motoristaAjudante.getId());
                                        main.putExtra("usuario_app_id", usuarioApp.getId());
                                        main.putExtra("url_imagem", usuarioApp.getUsaimage());

                                        // Order matters: the app-user save writes profile "A", and
                                        // the driver save then overwrites it with "M". Swapping
                                        // them would send the next direct login to the tracking
                                        // screen.
                                        saveSharedPreferencesForUsuarioApp(usuarioApp);
                                        saveSharedPreferencesForMotoristaAjudante(motoristaAjudante);

                                        startActivity(main);
                                        finish();
                                    }else if(perfil.equals(Macros.MACRO_USER_RASTREAMENTO)){
                                        Log.d("perfil ", perfil);
                                        // The tracking profile cancels the app's alarm before
                                        // opening its screen.
                                        Alarm alarm = new Alarm();
                                        alarm.cancelAlarm(getApplicationContext());

                                        saveSharedPreferencesForUsuarioApp(usuarioApp);
                                        Intent intent = new Intent(getApplicationContext(), MainRastreadorActivity.class);
                                        intent.putExtra("usuario_app_id", usuarioApp.getId());
                                        startActivity(intent);
                                        finish();
                                    }else{
                                        accessCode.setError("Perfil não identificado");
                                    }
                                }else{
                                    accessCode.setError("Usuário desativado");
                                }

                            }catch  (JSONException e){
                                e.printStackTrace();
                                // Reached for malformed JSON or a missing required field; the
                                // dialog is still dismissed below.
                                accessCode.setError("Resposta inválida do servidor!");
                            }
                            dialog.dismiss();
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            // A null networkResponse means no HTTP reply arrived, which is
                            // reported as server not found.
                            NetworkResponse response = error.networkResponse;
                            if(response != null && response.data != null){
                                // Known statuses 402, 403, 405 and 406 get specific messages; any
                                // other status, for example 500, is reported as an invalid access
                                // code.
                                switch(response.statusCode){
                                    case 403:
                                        accessCode.setError("Usuário Não Encontrado!");
                                        break;
                                    case 405:
                                        accessCode.setError("Cliente Inativo no Sistema!");
                                        break;
                                    case 406:
                                        accessCode.setError("Usuario Inativo no Sistema!");
                                        break;
                                    case 402:
                                        accessCode.setError("Usuário App Inativo no Sistema!");
                                        break;
                                    default:
                                        accessCode.setError("Código de acesso inválido! ");
                                }
                            }else{
                                accessCode.setError("Servidor não encontrado!");
                            }
                        }
                    })
            {
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("idusuarioapp",accessCode.getText().toString());
                    params.put("token",new GerarChaveAutenticacao().gerarChave());
                    return params;
                }
            };
            // The request goes on the shared Volley queue; its listeners are delivered on the main
            // thread, where updating views and the dialog is allowed.
            FilaVolley.get(getApplicationContext()).add(strRequest);
        }

    }

    private void logout()
    {
        // Clearing all of "pref_login" removes the profile and ids, so isLogged returns false on
        // the next launch.
        sharedpreferences = getApplicationContext().getSharedPreferences("pref_login", Context.MODE_PRIVATE);
        sharedpreferences.edit().clear().commit();
        finish();
    }


    /**
     * Saves the driver session: the auth token, the local row id under "id_ajudante" (the key
     * isLogged checks for "M"), and profile "M".
     */
    private void saveSharedPreferencesForMotoristaAjudante(MotoristaAjudante motoristaAjudante) {
        sharedpreferences = getSharedPreferences("pref_login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("token", motoristaAjudante.getAuth_token());
        Log.d("info_getMtcodigo ", motoristaAjudante.getMtcodigo()+"");
        Log.d("info_getCodigo_mot ", motoristaAjudante.getCodigo_motorista_ajudante()+"");
        Log.d("info_getId ", motoristaAjudante.getId()+"");
        editor.putString("id_ajudante", String.valueOf(motoristaAjudante.getId()));
        editor.putString("perfil", "M");
        editor.commit();
    }

    /**
     * Saves the app-user session: the row id under "usappid", "usacodigo" as "token", and profile
     * "A".
     */
    private void saveSharedPreferencesForUsuarioApp(UsuarioApp usuarioApp) {
        sharedpreferences = getSharedPreferences("pref_login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("usappid", String.valueOf(usuarioApp.getId()));
        editor.putString("token", String.valueOf(usuarioApp.getUsacodigo()));
        editor.putString("perfil", "A");
        editor.commit();
    }



    /**
     * Re-reads the file and returns "" when no driver session is stored.
     */
    private String buscarSharedPreferencesForMotoristaAjudante() {
        sharedpreferences = getSharedPreferences("pref_login", Context.MODE_PRIVATE);
        return sharedpreferences.getString("id_ajudante","");
    }
    /**
     * Re-reads the file and returns "" when no app-user session is stored.
     */
    private String buscarSharedPreferencesForUsuarioApp() {
        sharedpreferences = getSharedPreferences("pref_login", Context.MODE_PRIVATE);
        return sharedpreferences.getString("usappid","");
    }

    /**
     * Returns the string field named by valor, or null when the JSON is unparsable or lacks that
     * key. For example, ("{\"message\":\"x\"}", "message") gives "x".
     */
    public String trimMessage(String json, String valor){
        String trimmedString = null;

        try{
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(valor);
        } catch(JSONException e){
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Check if we have been granted access to the user's location
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Get LocationManager object from System Service LOCATION_SERVICE
            try {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Get last known location
                Location myLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));
                // Get latitude of the current location
                double latitude = myLocation.getLatitude();
                // Get longitude of the current location
                double longitude = myLocation.getLongitude();
                // Show the current location in Google Map
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));

            }catch (Exception e){
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-13.198344, -54.881264), 3));
            }
        }else{
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-13.198344, -54.881264), 3));
        }



    }
}
