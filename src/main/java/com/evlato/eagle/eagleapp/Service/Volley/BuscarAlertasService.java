/*
 * Fetches one type of alert for a user and opens AlertasActivity with them, or posts a
 * notification when the request fails. The constructor builds a non-cancelable progress dialog and
 * sends the request at once, so creating the object is the whole call. The success listener turns
 * the data array into Alerta objects and passes them, together with the user, as Gson JSON to the
 * activity. On failure the status code picks the notification text, and a 402 also clears the
 * stored login.
 */
package com.evlato.eagle.eagleapp.Service.Volley;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.evlato.eagle.eagleapp.Model.Alerta;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.Rastreador.AlertasActivity;
import com.evlato.eagle.eagleapp.Service.Config;
import com.evlato.eagle.eagleapp.Service.Macros;
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao;
import com.evlato.eagle.eagleapp.Service.Utils.ServiceConexaoInternet;
import com.evlato.eagle.eagleapp.Service.Utils.ToastManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarAlertasService {
    private Context context;
    private UsuarioApp usuarioApp;
    private int tipoAlerta;
    private ProgressDialog loading;

    public BuscarAlertasService(Context context, UsuarioApp usuarioApp, int tipoAlerta) {
        this.context = context;
        this.usuarioApp = usuarioApp;
        this.tipoAlerta = tipoAlerta;

        loading = new ProgressDialog(context);
        loading.setTitle("Buscando Alertas, aguarde!");
        loading.setCancelable(false);

        // The request leaves from the constructor. When offline, the object does nothing at all:
        // no dialog, no request and no notification.
        callVolley(usuarioApp);
    }

    private void callVolley(final UsuarioApp usuarioApp){
        if (ServiceConexaoInternet.isOnline(context)){
            StringRequest s = new StringRequest(Request.Method.POST, Config.BUSCAR_ALERTAS, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        String respFix = VolleyFormatJson.fixEncoding(response);
                        JSONObject rootObject = new JSONObject(respFix);
                        ArrayList<Alerta> alertas = new ArrayList<>();
                        // Every element needs all seven keys with the right types. A single bad
                        // element ends in the catch, and then no alerts are shown.
                        JSONArray data = rootObject.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++){
                            JSONObject alertaObject = data.getJSONObject(i);
                            Alerta alerta = new Alerta();
                            alerta.setAlcodigo(alertaObject.getInt("alcodigo"));
                            alerta.setAlcliente(alertaObject.getInt("alcliente"));
                            alerta.setAlmodulo(alertaObject.getInt("almodulo"));
                            alerta.setAlinfoalerta(alertaObject.getString("alinfoalerta"));
                            alerta.setAlstatus(alertaObject.getString("alstatus"));
                            // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form. Any other
                            // form throws IllegalArgumentException, caught below.
                            alerta.setAldatahora(Timestamp.valueOf(alertaObject.getString("aldatahora")));
                            alerta.setAlalerta(alertaObject.getInt("alalerta"));
                            alertas.add(alerta);
                        }

                        // The dialog is dismissed before the new activity starts.
                        loading.dismiss();
                        iniciarActiityAlertas(alertas);

                    } catch (JSONException | IllegalArgumentException e){
                        e.printStackTrace();
                        loading.dismiss();
                        ToastManager.showError(context, "Erro ao buscar alertas!");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    loading.dismiss();
                    NetworkResponse networkResponse = e.networkResponse;
                    // The default text stays unless a status code below replaces it.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setSmallIcon(android.R.drawable.ic_popup_sync)
                            .setContentTitle("Sincronização!").setContentText("Erro ao sincronizar alertas!").setAutoCancel(true);

                    // With no answer, as on a timeout, the notification keeps the default text.
                    if (networkResponse != null && networkResponse.data != null){
                        switch (networkResponse.statusCode) {
                            case 404:
                                builder.setContentText("Nenhum Alerta Encontrado!");
                                break;
                            case 400:
                                // For 400 and 401 the server's message is only logged, and the
                                // notification keeps the default text.
                                String res = new String(networkResponse.data);
                                String msgError = trimMessage(res, "message");
                                if(msgError != null){
                                    Log.d("VOLLEYERROR", msgError.toString());
                                }
                                break;
                            case 402:
                                builder.setContentText("Usuário Inativo no Sistema!");
                                // A 402 wipes the stored login preferences and ends the screen, as
                                // the tracker screens do.
                                context.getSharedPreferences("pref_login", Context.MODE_PRIVATE).edit().clear().commit();
                                if (context instanceof Activity) ((Activity) context).finish();
                                break;
                            case 500:
                                builder.setContentText("Erro ao sincronizar alertas!");
                                break;
                            case 401:
                                res = new String(networkResponse.data);
                                msgError = trimMessage(res, "message");
                                if(msgError != null){
                                    Log.d("VOLLEYERROR", msgError.toString());
                                }
                                break;
                            case 403:
                                builder.setContentText("Operação Não Autorizada!");
                                break;
                            default:
                                builder.setContentText("Erro ao sincronizar alertas!");
                                break;
                        }
                    }

                    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed id Macros.NTF_ALERTA makes a new failure notification replace the
                    // previous one.
                    notificationManager.notify(Macros.NTF_ALERTA, builder.build());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    // Sends the user's numeric code, the requested alert type and a token that is
                    // generated anew on each getParams call.
                    params.put("idusuarioapp", String.valueOf(usuarioApp.getUsacodigo()));
                    params.put("tipoalerta", String.valueOf(tipoAlerta));
                    params.put("token",new GerarChaveAutenticacao().gerarChave());

                    return params;
                }
            };

            // Shown only when a request goes out: offline, nothing would dismiss it.
            loading.show();
            FilaVolley.get(context).add(s);
        }
    }

    /**
     * Serializes the alerts and the user with Gson into string extras. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work when the context is not an Activity.
     */
    private void iniciarActiityAlertas(ArrayList<Alerta> alertas){
        Gson gson = new Gson();
        String alertasJson = gson.toJson(alertas);
        String usaJson = gson.toJson(usuarioApp);

        Intent intent = new Intent(context, AlertasActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alertas", alertasJson);
        intent.putExtra("usuario_app", usaJson);
        context.startActivity(intent);
    }

    /**
     * Returns the string under key from a JSON object, or null when the text is not a JSON object
     * or lacks the key. For example, {"message":"x"} with key "message" gives "x".
     */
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
