/*
 * Lists alerts together with the vehicles of their modules. onCreate rebuilds the alert list and
 * the user from the "alertas" and "usuario_app" JSON extras and collects each alert's module
 * number. It then posts those modules with the user's client code to the vehicle lookup endpoint
 * behind a blocking progress dialog. The response handler turns each entry of the reply's "data"
 * array into a Veiculo, then builds the RecyclerView adapter from alerts, user and vehicles. The
 * error handler maps HTTP status codes to toasts, log lines or logout.
 */
package com.evlato.eagle.eagleapp.Rastreador;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evlato.eagle.eagleapp.Adapter.AlertaAdapter;
import com.evlato.eagle.eagleapp.Model.Alerta;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.Model.Veiculo;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Service.Config;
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

public class AlertasActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private AlertaAdapter mAdapter;
    /**
     * Filled only by the response handler. It starts empty so the handler can append to it.
     */
    private ArrayList<Veiculo> veiculos;
    private ArrayList<Alerta> alertas;
    private UsuarioApp usuarioApp;
    private List<Integer> modulos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertas);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.alertas_recycler_view);
        // alertas, usuarioApp and modulos get placeholder values here, which alertasFromIntent and
        // getModulosFromAlertas replace a few lines later.
        alertas = new ArrayList<Alerta>();
        veiculos = new ArrayList<Veiculo>();
        usuarioApp = new UsuarioApp();
        modulos = new ArrayList<Integer>();

        String alertasIntent = getIntent().getStringExtra("alertas");
        String usuarioIntent = getIntent().getStringExtra("usuario_app");
        alertasFromIntent(alertasIntent, usuarioIntent);
        // Must follow alertasFromIntent, since it reads the alert list that call assigns.
        modulos = getModulosFromAlertas(alertas);
        callVolley(usuarioApp, alertas, modulos);




    }
    /**
     * Keeps one entry per alert in list order, duplicates included: alerts for modules 3, 7 and 3
     * give [3, 7, 3]. It expects a non-null list, so the "alertas" extra must hold a JSON array.
     */
    private List<Integer> getModulosFromAlertas(ArrayList<Alerta> arrayAlertas){
        List<Integer> modulos = new ArrayList<Integer>();

        for(Alerta alerta : arrayAlertas){
            modulos.add(alerta.getAlmodulo());
        }
        return modulos;
    }
    private void alertasFromIntent(String alertaIntent, String usuarioOnIntent) {

        Gson gson = new Gson();
        // The generic TypeToken keeps the List element type, so Gson builds Alerta objects rather
        // than generic maps.
        Type type = new TypeToken<List<Alerta>>(){}.getType();
        Type typeApp = new TypeToken<UsuarioApp>(){}.getType();


        alertas = gson.fromJson(alertaIntent, type);
        usuarioApp = gson.fromJson(usuarioOnIntent, typeApp);

    }

    /**
     * Called only from the response handler, after every vehicle has been parsed, so the adapter
     * gets the full vehicle list at once. The offline and error paths never install an adapter.
     */
    private void setupRecycler(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new AlertaAdapter(alertas, usuarioApp, veiculos, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The user cannot cancel the dialog; the response and error listeners dismiss it, and offline
     * it is dismissed at once.
     */
    private void callVolley(final UsuarioApp usuarioApp, final ArrayList<Alerta> alertas, final List<Integer> modulos) {

        // Shown before the connectivity check, so even the offline branch briefly shows the dialog
        // and then dismisses it.
        final ProgressDialog loading = new ProgressDialog(this);

        loading.setMessage("Estamos preparando tudo para voce! Aguarde.");
        loading.setCancelable(false);
        loading.show();
        // Connectivity is checked once, before queueing. A connection lost afterwards goes to the
        // error listener instead.
        if(ServiceConexaoInternet.isOnline(this)){


            StringRequest request = new StringRequest(Request.Method.POST, Config.BUSCAR_VEICULOS_BY_MODULO, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String jsonResponse = VolleyFormatJson.fixEncoding(response);
                        // A reply without a "data" array throws JSONException, which is caught
                        // below. The list is then never set up, an error toast is shown and the
                        // dialog still closes.
                        JSONObject jsonObject = new JSONObject(jsonResponse);

                        JSONArray mData = jsonObject.getJSONArray("data");

                        // Each entry has its own try, so a malformed vehicle is skipped with a
                        // stack trace and the rest still load. A reply of three entries with one
                        // bad entry gives a two-vehicle list.
                        for(int i=0; i<mData.length(); i++){
                            try {
                                // each entry of "data" is an array wrapping the vehicle object
                                JSONObject veiculoObject = ((JSONArray) jsonObject.getJSONArray("data").get(i)).getJSONObject(0);



                                Veiculo veiculo = new Veiculo();
                                // Reads each value with the strict getters, so a missing key
                                // throws and drops that whole entry. id, veajudante, moultimalat
                                // and moultimalong are never set here.
                                veiculo.setVecodigo(veiculoObject.getInt("vecodigo"));
                                veiculo.setVeprefixo(veiculoObject.getString("veprefixo"));
                                veiculo.setVeplaca(veiculoObject.getString("veplaca"));
                                veiculo.setVechassi(veiculoObject.getString("vechassi"));
                                veiculo.setVemaxpeso(veiculoObject.getDouble("vemaxpeso"));
                                veiculo.setVecubagem(veiculoObject.getDouble("vecubagem"));
                                // getInt truncates a fractional JSON number, so 12.8 here, and in
                                // vecusto below, becomes 12 before it is widened into the double
                                // field.
                                veiculo.setVeautonomia(veiculoObject.getInt("veautonomia"));
                                veiculo.setVemaxentregas(veiculoObject.getInt("vemaxentregas"));
                                veiculo.setVemaxhoras(veiculoObject.getString("vemaxhoras"));
                                veiculo.setVecusto(veiculoObject.getInt("vecusto"));
                                veiculo.setVeproprietario(veiculoObject.getInt("veproprietario"));
                                veiculo.setVemodulo(veiculoObject.getInt("vemodulo"));
                                veiculo.setVemotorista(veiculoObject.getInt("vemotorista"));
                                veiculo.setVevelocidademax(veiculoObject.getInt("vevelocidademax"));
                                veiculo.setVedescricao(veiculoObject.getString("vedescricao"));
                                veiculo.setVestatus(veiculoObject.getString("vestatus"));

                                // Vehicles are added in reply order, which is the order the
                                // adapter later receives.
                                AlertasActivity.this.veiculos.add(veiculo);




                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        setupRecycler();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastManager.showError(AlertasActivity.this, "Ocorreu um erro!");
                    }

                    loading.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Dismissed first, so no status branch leaves the dialog showing, including
                    // the 402 case that finishes the activity.
                    loading.dismiss();
                    NetworkResponse networkResponse = error.networkResponse;

                    ToastManager toastMaganer = new ToastManager();
                    // With no response or no body, as with a timeout or a lost connection, no
                    // branch runs and the user sees no message.
                    if (networkResponse != null && networkResponse.data != null) {
                        switch (networkResponse.statusCode){
                            case 500:
                                toastMaganer.showError(AlertasActivity.this, "Erro no servidor!");
                                break;
                            // 400 and 401 only write the body to the log under VOLLEYERROR,
                            // without telling the user.
                            case 400:
                                String jsonError = new String(networkResponse.data);
                                if(jsonError != null) {
                                    Log.d("VOLLEYERROR", jsonError.toString());
                                }
                                break;
                            case 401:
                                String loginError = new String(networkResponse.data);

                                if(loginError != null) {
                                    Log.d("VOLLEYERROR", loginError.toString());
                                }
                                break;
                            // 402 clears every entry in the "pref_login" preferences, committed
                            // synchronously, then closes this screen.
                            case 402:
                                toastMaganer.showError(AlertasActivity.this, "Usuário Inativo no Sistema!");
                                SharedPreferences sharedPreferences = getSharedPreferences("pref_login", Context.MODE_PRIVATE);
                                sharedPreferences.edit().clear().commit();
                                finish();

                                break;
                            case 403:
                                toastMaganer.showError(AlertasActivity.this, "Operação Não Autorizada!");
                                break;
                            case 404:
                                toastMaganer.showError(AlertasActivity.this, "Nenhum Veículo Encontrado!");
                                break;
                            default:
                                toastMaganer.showError(AlertasActivity.this, "Ocorreu um erro!");
                                break;


                        }
                    }
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // getParams runs when Volley builds the request body, so the token is
                    // generated at that moment.
                    params.put("codigo_cliente", String.valueOf(usuarioApp.getUsacliente()));
                    params.put("token", new GerarChaveAutenticacao().gerarChave());
                    // String.valueOf gives the list's toString form, so modules 3 and 7 are sent
                    // as the single form value "[3, 7]".
                    params.put("modulos", String.valueOf(modulos));

                    return params;
                }
            };
            // The request runs asynchronously, so onCreate returns before any vehicle arrives.
            FilaVolley.get(AlertasActivity.this).add(request);

        }else{
            // Offline, the dialog closes at once and only a warning is shown; no retry is
            // scheduled.
            loading.dismiss();
            ToastManager.showWarning(this, "Você está desconectado da internet!");
        }
    }

}
