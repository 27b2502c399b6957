/*
 * Downloads delivery, pickup and reference points from the server when the stored due day has come
 * or an update is forced, stores them through the DAOs, and then reloads routes, route items and
 * justifications before asking MainActivity to show the route. atualizar checks connectivity and
 * the next due day kept in the pontos_config preferences, then callVolley posts the request. Its
 * answer is parsed on a worker thread that calls update once for each point array, and the third
 * call starts updateTable's Retrofit request. The outcome of the point sync goes to the sincronia
 * preferences through saveStatus. The shared fields c and me are set by atualizar and read by
 * every later step, and init must have set the MainActivity before the route reload finishes.
 */
package com.evlato.eagle.eagleapp.Service.Volley;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonObject;
import com.evlato.eagle.eagleapp.DB.DAO.DaoGeoPoint;
import com.evlato.eagle.eagleapp.DB.DAO.DaoItemRota;
import com.evlato.eagle.eagleapp.DB.DAO.DaoJustificativa;
import com.evlato.eagle.eagleapp.DB.DAO.DaoReferencePoint;
import com.evlato.eagle.eagleapp.DB.DAO.DaoRota;
import com.evlato.eagle.eagleapp.MainActivity;
import com.evlato.eagle.eagleapp.Model.GeoPoint;
import com.evlato.eagle.eagleapp.Model.ItensRotas;
import com.evlato.eagle.eagleapp.Model.Justificativas;
import com.evlato.eagle.eagleapp.Model.MotoristaAjudante;
import com.evlato.eagle.eagleapp.Model.PontoReferencia;
import com.evlato.eagle.eagleapp.Model.Rotas;
import com.evlato.eagle.eagleapp.Service.Config;
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.RotasItensRotasJustificativas;
import com.evlato.eagle.eagleapp.Service.Retrofit.Interface.RotasItensRotasJustificativasRetrofit;
import com.evlato.eagle.eagleapp.Service.Retrofit.RequestRetrofit;
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao;
import com.evlato.eagle.eagleapp.Service.Utils.NetworkUtil;
import com.evlato.eagle.eagleapp.Service.Utils.ServiceConexaoInternet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AtualizarPontosService {
    /**
     * Context used for every DAO, toast and preference access. Each atualizar call sets it, so the
     * other methods only work after one such call.
     */
    Context c;
    /**
     * Set only when atualizar finds a connection. getParams and updateTable read its auth token.
     */
    MotoristaAjudante me;
    /**
     * Set by init. updateTable calls its exibirRota after the route tables are written.
     */
    MainActivity act;

    /**
     * True when a download is due. getUpdateDay recomputes it on each online atualizar call.
     */
    Boolean notUpdatedDay = true;
    /**
     * Today's date as dd-MM-yyyy, written by updateDate and compared against the stored day in
     * getUpdateDay.
     */
    String strDate = "";

    /**
     * The worker that parses the points answer. It is kept in a field so that run() can pass its
     * own thread to update. Each new answer replaces it.
     */
    Thread thread = null;

    public AtualizarPontosService() {

    }
    public void init(MainActivity act){
        this.act = act;
    }

    public void atualizar(Context c, MotoristaAjudante me, Boolean forceUpdate) {
        Log.d("info ", "pontos");
        this.c = c;


        // Only with a connectivity status above zero are me and the due flag refreshed. Offline,
        // the method goes straight to the toast.
        if (NetworkUtil.getConnectivityStatusString(c) > 0) {
            this.me = me;
            updateDate();
            getUpdateDay(c);
            // The request goes out when the stored day is today or earlier, or when forceUpdate is
            // true.
            if (notUpdatedDay || forceUpdate) {
                callVolley(me);
            }



        }
        // Runs whether or not a request was sent.
        createDialog();
    }


    /**
     * Shows a short toast only when Config.SHOW_TOAST is set. Without it, nothing is shown.
     */
    public void createDialog() {

        if (Config.SHOW_TOAST){
            Toast.makeText(c, "Atualizando pontos de referencia!", Toast.LENGTH_SHORT).show();
        }

    }

    void updateDate(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        strDate = df.format(c.getTime());
    }
    void getUpdateDay(Context c){
        SharedPreferences pref = c.getSharedPreferences("pontos_config", Context.MODE_PRIVATE);
        // The stored day is the next one still to load: today at login, the server's day after a
        // sync. It is due on that day and on any later one; a missing day is due at once.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        try {
            // after is strict, so a stored day equal to today gives after=false and a download is
            // due. Only a stored day later than today holds the request back, unless it is forced.
            this.notUpdatedDay = !df.parse(pref.getString("notUpdatedDay", "")).after(df.parse(strDate));
        } catch (ParseException e) {
            this.notUpdatedDay = true;
        }
    }

    /**
     * Stores the day string sent by the server, not strDate. getUpdateDay reads it in the same
     * dd-MM-yyyy form.
     */
    void setUpdateDay(String day){
        updateDate();
        SharedPreferences pref = c.getSharedPreferences("pontos_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("notUpdatedDay", day);
        // commit writes synchronously. Here it runs on the worker thread that parses the answer.
        editor.commit();
    }

    private void atualizar(ArrayList<PontoReferencia> pontos) {

        DaoReferencePoint daoReferencePoint = new DaoReferencePoint(c);
        daoReferencePoint.deleteAllReferencePoint();
    }

    /**
     * Runs once, after the last batch (reference points). Geo points are written before this runs
     * because items look them up by external code.
     */
    void updateTable(MotoristaAjudante me){
        Log.d("entrou ", "downloading...");
        if (Config.SHOW_TOAST){
            Toast.makeText(c,"Atualizando rotas",Toast.LENGTH_LONG).show();
        }

        // The DAOs are created once and captured by the Retrofit callback below.
        DaoRota daoRota = new DaoRota(c);
        DaoJustificativa daoJ = new DaoJustificativa(c);
        DaoItemRota daoItemRota = new DaoItemRota(c);
        DaoGeoPoint daoGeoPoint = new DaoGeoPoint(c);

        Retrofit retrofit = RequestRetrofit.INSTANCE.getRetrofit();
        RotasItensRotasJustificativasRetrofit rotasItensRotasJustificativas = retrofit.create(RotasItensRotasJustificativasRetrofit.class);
        JsonObject req = new JsonObject();
        // Each call gets a freshly generated token, paired with the user's auth token.
        req.addProperty("token", new GerarChaveAutenticacao().gerarChave());
        req.addProperty("idusuarioapp", me.getAuth_token());

        // enqueue sends the request asynchronously. On Android, Retrofit delivers onResponse and
        // onFailure on the main thread, so the DAO writes below run there.
        rotasItensRotasJustificativas.getAllInfo(req).enqueue(new Callback<RotasItensRotasJustificativas>() {
            @Override
            public void onResponse(Call<RotasItensRotasJustificativas> call, Response<RotasItensRotasJustificativas> response) {
                List<Integer> rotasCodes = new ArrayList<>();
                try {
                    // deleteAll clears items, routes and justifications. The items' numbers are read
                    // first: an error answer without body, or a non-numeric cubagem or peso, ends in
                    // the catch with the stored ones kept.
                    for (com.evlato.eagle.eagleapp.Service.Retrofit.Entity.ItensRotas ir:
                            response.body().getItensRotas()) {
                        Double.parseDouble(ir.getIrcubagem());
                        Double.parseDouble(ir.getIrpeso());
                    }
                    daoItemRota.deleteAll();
                    Log.d("new_rotas ", "true");
                    Log.d("success ", "true");
                    List<Rotas> rotas = new ArrayList<>();
                    List<Justificativas> justificativas = new ArrayList<>();
                    List<ItensRotas> itensRotas = new ArrayList<>();

                    // Justifications and routes are written before the items, because each item
                    // resolves its route and justification by id through daoRota.findById and
                    // daoJ.findById.
                    for (com.evlato.eagle.eagleapp.Service.Retrofit.Entity.Justificativas justificativas1:
                            response.body().getJustificativas()) {

                        justificativas.add(new Justificativas(justificativas1.getJucodigo(), justificativas1.getJudescricao(), justificativas1.getJucliente()));
                    }
                    daoJ.addJustificativa(justificativas);
                    for (com.evlato.eagle.eagleapp.Service.Retrofit.Entity.Rotas rot:
                         response.body().getRotas()) {
                        rotas.add(new Rotas( rot.getRocodigo(), rot.getRodata(),
                                rot.getPonto_saida().getPocodigo(), rot.getPonto_retorno().getPocodigo(), rot.getRostatus(), rot.getRoplaca()));
                        rotasCodes.add(rot.getRocodigo());
                    }
                    daoRota.addRoute(rotas);

                    for (com.evlato.eagle.eagleapp.Service.Retrofit.Entity.ItensRotas ir:
                            response.body().getItensRotas()) {
                        // Each item gets its route, its geo point looked up by external code, and
                        // its justification from the tables just written, plus the two numbers
                        // checked above.
                        itensRotas.add(new ItensRotas(ir.getIrcodigo(), ir.getIrcliente(), ir.getIrnome(), ir.getIrplaca(), ir.getIrordem(), ir.getIrstatus(), ir.getIrcodigoexterno(),
                                daoRota.findById(ir.getIrrota()),
                                daoGeoPoint.findByPontCode(ir.getIrcodigoexterno()),
                                daoJ.findById(ir.getIrjustificativa()),Double.parseDouble(ir.getIrcubagem()), Double.parseDouble(ir.getIrpeso())
                        ));
                    }
                    daoItemRota.addItemRota(itensRotas);

                    // Needs init to have set act. With act null, the exception lands in the catch
                    // after all tables are already written.
                    act.exibirRota();

                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<RotasItensRotasJustificativas> call, Throwable t) {

            }
        });

    }

    /**
     * Posts the point download. The listener parses on a new thread and the error listener records
     * the failure in the sincronia preferences.
     */
    private void callVolley(final MotoristaAjudante me){
        Log.d("pontos_request ", "true");
        new GerarChaveAutenticacao().gerarChave();
        final DaoGeoPoint daoGeoPoint = new DaoGeoPoint(c);
        final DaoReferencePoint daoReferencePoint = new DaoReferencePoint(c);

        // A second online check. When it fails, no request is sent and no status is saved.
        if (ServiceConexaoInternet.isOnline(c)){
            StringRequest s = new StringRequest(Request.Method.POST, Config.ATUALIZAR_PONTOS_URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Parsing and database writes are moved off the Volley listener onto a new
                    // thread.
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject rootObject = null;
                            try {
                                String respFix = VolleyFormatJson.fixEncoding(response);
                                rootObject = new JSONObject(respFix);
                                // The server's day is stored before any array is read. A
                                // JSONException later on still leaves it saved, so the next run
                                // waits for that day unless forced.
                                setUpdateDay(rootObject.getString("data"));

                                // Cleared once here because each update call only adds rows. The
                                // three batches therefore fill an empty reference table, while geo
                                // points are not cleared.
                                daoReferencePoint.deleteAllReferencePoint();

                                JSONArray pontosEntrega = rootObject.getJSONArray("entrega");
                                JSONArray pontosColeta = rootObject.getJSONArray("coleta");
                                JSONArray pontosReferencia = rootObject.getJSONArray("referencia");
                                // The numbers 1, 2 and 3 only tell update when it has reached the
                                // last batch. The stored type comes from each element's potipo.
                                update(pontosEntrega, 1, thread);
                                update(pontosColeta, 2, thread);
                                // Recorded once the three arrays were read, before the last batch,
                                // whose route refresh interrupts this thread.
                                saveStatus(true, "Atualização de Pontos Completada com Sucesso!");
                                update(pontosReferencia, 3, thread);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                saveStatus(false, "Erro ao sincronizar Pontos!");
                            }
                        }

                    });
                    thread.start();

                    // The size logged next may not yet include the new points.
                    Log.d("'pontos_size ", ""+daoGeoPoint.getAll().size());
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // networkResponse is null when no answer arrived, for example on a timeout.
                    // Then only the generic message below stays.
                    NetworkResponse response = e.networkResponse;

                    // Each saveStatus overwrites the one before, so the last call wins. For
                    // example, a 500 ends with the message "500", and a 403 ends with the
                    // unauthorized text.
                    saveStatus(false, "Erro ao sincronizar Pontos!");
                    if (response != null && response.data != null) {
                        saveStatus(false, String.valueOf(response.statusCode));
                        switch (response.statusCode){
                            case 403:
                                saveStatus(false, "Erro ao sincronizar Pontos! Operação não autorizada");
                                break;
                            case 402:
                                saveStatus(false, "Usuário Inativo no Sistema!");
                                // A 402 wipes the stored login preferences and ends the screen,
                                // as the tracker screens do.
                                c.getSharedPreferences("pref_login", Context.MODE_PRIVATE).edit().clear().commit();
                                if (c instanceof Activity) ((Activity) c).finish();
                                break;
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the body, so each send gets a new
                    // token.
                    Map<String, String> params = new HashMap<>();

                    params.put("idusuarioapp", me.getAuth_token());
                    params.put("token", new GerarChaveAutenticacao().gerarChave());

                    return params;
                }
            };
            try {

                // Each attempt has a 35000 ms initial timeout, with Volley's default retry count
                // and backoff.
                s.setRetryPolicy(new DefaultRetryPolicy(
                        35000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The request joins the queue that FilaVolley.get returns for this context.
                FilaVolley.get(c).add(s);
            } catch (OutOfMemoryError e) {
            }
        }
    }
    /**
     * Turns one server array into geo points and reference points and writes both lists in one
     * batch each. On the last batch it starts the route reload.
     */
    void update(JSONArray response, int tipo, Thread thread){

        PontoReferencia pontoReferencia;

        DaoGeoPoint daoGeoPoint = new DaoGeoPoint(c);
        DaoReferencePoint daoReferencePoint = new DaoReferencePoint(c);

        List<PontoReferencia> pontoReferenciaList = new ArrayList<>();
        List<GeoPoint> pontos = new ArrayList<>();

        Integer length = response.length();
        for (int i = 0; i < length; i++) {
            // The try is per element, so an element with a missing key or a wrong type is skipped
            // and the others are still stored.
            try {
                JSONObject object = response.getJSONObject(i);

                pontoReferencia = new PontoReferencia();

                pontoReferencia.setDescricao(object.getString("podescricao"));

                GeoPoint geoPoint = new GeoPoint(object.getString("pocodigo"), object.getString("polatitude"), object.getString("polongitude"), object.getString("poendereco"), object.getInt("poraio"), object.getString("pocodigoexterno"));
                // The geo point is added before potipo is read. An element without potipo
                // therefore keeps its geo point but gets no reference point.
                pontos.add(geoPoint);

                pontoReferencia.setPoint(geoPoint);
                pontoReferencia.setRaio(object.getInt("poraio"));
                pontoReferencia.setTipo(object.getString("potipo"));
                pontoReferencia.setDescricao(object.getString("podescricao"));

                pontoReferenciaList.add(pontoReferencia);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The writes happen after the loop. An empty array writes two empty lists.
        daoReferencePoint.addReferencePoint(pontoReferenciaList);
        daoGeoPoint.addGeoPoint(pontos);

        // the reference points are the last batch; stop the download thread
        if (tipo == 3){
            // interrupt only sets this worker's interrupt flag. updateTable still runs on the same
            // thread and enqueues its Retrofit call.
            thread.interrupt();
            updateTable(me);
        }
    }

    /**
     * Records the latest point-sync result as a flag plus a message. Every call replaces both.
     */
    private void saveStatus(boolean bool, String message){

        SharedPreferences preferences = c.getSharedPreferences("sincronia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sinc_pontos_referencia", bool);
        editor.putString("sinc_pontos_referencia_last_message", message);
        editor.commit();
    }

    public String trimMessage(String json, String key){
        String trimmedString = null;

        try{
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch(JSONException e){
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }


}
