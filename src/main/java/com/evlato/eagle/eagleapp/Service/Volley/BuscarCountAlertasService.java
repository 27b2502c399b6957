/*
 * Fetches a tracking user's panic and speed alert counts. Creating the object is enough to start
 * the fetch, because the constructor builds a blocking progress dialog and then calls callVolley.
 * callVolley checks connectivity, shows the dialog and queues a form POST on the shared FilaVolley
 * queue. The success listener reads both counts and starts the next screen. The error listener
 * hands the failure to BuscarVeiculosService.avisarErro. Both listeners dismiss the dialog first.
 */
package com.evlato.eagle.eagleapp.Service.Volley;

import android.app.ProgressDialog;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.Rastreador.MainRastreadorActivity;
import com.evlato.eagle.eagleapp.Rastreador.TipoAlertasActivity;
import com.evlato.eagle.eagleapp.Service.Config;
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao;
import com.evlato.eagle.eagleapp.Service.Utils.ServiceConexaoInternet;
import com.evlato.eagle.eagleapp.Service.Utils.ToastManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * O construtor já busca a quantidade de alertas de pânico e de velocidade e abre
 * TipoAlertasActivity com as duas contagens (texto de inteiros) e o usuário em JSON do Gson.
 */
public class BuscarCountAlertasService {
    private MainRastreadorActivity act;
    private UsuarioApp usuarioApp;
    private ProgressDialog loading;

    public BuscarCountAlertasService(MainRastreadorActivity act, UsuarioApp usuarioApp) {
        this.act = act;
        this.usuarioApp = usuarioApp;

        loading = new ProgressDialog(act);
        loading.setTitle("Buscando Alertas, aguarde!");
        // Not cancelable, so the dialog stays up until one of the two listeners dismisses it.
        loading.setCancelable(false);

        callVolley(usuarioApp);
    }

    private void callVolley(final UsuarioApp usuarioApp) {
        // When offline, the method returns before show(), so no dialog is left open and nothing is
        // queued; the warning toast is the only signal to the caller.
        if (!ServiceConexaoInternet.isOnline(act)) {
            ToastManager.showWarning(act, "Você está desconectado da internet!");
            return;
        }

        StringRequest s = new StringRequest(Request.Method.POST, Config.BUSCAR_COUNT_ALERTAS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so a malformed body, which ends in the
                // catch below, still closes it.
                loading.dismiss();
                try {
                    String respFix = VolleyFormatJson.fixEncoding(response);
                    // If either key is missing or its value is not a number, getInt throws
                    // JSONException; the error toast is then shown and no screen opens.
                    JSONObject rootObject = new JSONObject(respFix);

                    // getInt garante um inteiro, que TipoAlertasActivity lê com Integer.parseInt.
                    int alertasPanico = rootObject.getInt("alertas_panico");
                    int alertasVelocidade = rootObject.getInt("alertas_velocidade");

                    iniciarActivityTipoAlertas(alertasPanico, alertasVelocidade);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastManager.showError(act, "Erro ao buscar alertas!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                loading.dismiss();
                BuscarVeiculosService.avisarErro(act, e, "Nenhum Alerta Encontrado!", "Erro ao buscar alertas!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The values go as form fields of the POST body. Volley calls getParams while
                // building that body, so the token is generated at send time, not when this object
                // is created.
                Map<String, String> params = new HashMap<>();

                params.put("idusuarioapp", String.valueOf(usuarioApp.getUsacodigo()));
                params.put("token", new GerarChaveAutenticacao().gerarChave());

                return params;
            }
        };

        // The dialog is shown only after the online check passes, right before the request is
        // queued, so every shown dialog has a listener that will dismiss it.
        loading.show();
        FilaVolley.get(act).add(s);
    }

    private void iniciarActivityTipoAlertas(int alertasPanico, int alertasVelocidade) {
        Intent intent = new Intent(act, TipoAlertasActivity.class);
        intent.putExtra("usuario_app", new Gson().toJson(usuarioApp));
        intent.putExtra("alertas_panico", String.valueOf(alertasPanico));
        intent.putExtra("alertas_velocidade", String.valueOf(alertasVelocidade));
        act.startActivity(intent);
    }
}
