/*
 * Fetches the user's vehicles and opens a screen chosen by the caller. Unlike
 * BuscarCountAlertasService, the constructor only stores its arguments and builds the dialog;
 * nothing is sent until callVolley is called. callVolley checks connectivity, shows the dialog and
 * queues a form POST of idusuarioapp and token on FilaVolley. The success listener decodes the
 * "data" array into Veiculo objects and starts the target screen. The error listener turns the
 * HTTP status into a message through avisarErro, which is package-visible so that the alert count
 * service can reuse it.
 */
package com.evlato.eagle.eagleapp.Service.Volley;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.Model.Veiculo;
import com.evlato.eagle.eagleapp.Rastreador.MainRastreadorActivity;
import com.evlato.eagle.eagleapp.Service.Config;
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao;
import com.evlato.eagle.eagleapp.Service.Utils.ServiceConexaoInternet;
import com.evlato.eagle.eagleapp.Service.Utils.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Busca os veículos do usuário e abre a tela destino (VeiculosActivity) com a lista em
 * "veiculos" e o usuário em "usuario_app", ambos em JSON do Gson.
 */
public class BuscarVeiculosService {
    private MainRastreadorActivity act;
    private UsuarioApp usuarioApp;
    /**
     * The target activity comes from the caller, so the same fetch can feed different screens.
     */
    private Class<?> destino;
    private ProgressDialog loading;

    public BuscarVeiculosService(MainRastreadorActivity act, UsuarioApp usuarioApp, Class<?> destino) {
        this.act = act;
        this.usuarioApp = usuarioApp;
        this.destino = destino;

        loading = new ProgressDialog(act);
        loading.setTitle("Buscando Veículos, aguarde!");
        loading.setCancelable(false);
    }

    /**
     * Each call queues a new request. The user passed here, not the field, is the one sent to the
     * server and forwarded to the next screen.
     */
    public void callVolley(final UsuarioApp usuarioApp) {
        if (!ServiceConexaoInternet.isOnline(act)) {
            ToastManager.showWarning(act, "Você está desconectado da internet!");
            return;
        }

        StringRequest s = new StringRequest(Request.Method.POST, Config.BUSCAR_VEICULOS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                try {
                    String respFix = VolleyFormatJson.fixEncoding(response);
                    // A body without a "data" array throws JSONException, which shows the error
                    // toast instead of opening a screen.
                    JSONArray data = new JSONObject(respFix).getJSONArray("data");

                    Gson gson = new Gson();
                    ArrayList<Veiculo> veiculos = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        // A JsonParseException from any one element is caught together with the
                        // JSON errors below, so one bad element drops the whole list.
                        Veiculo veiculo = gson.fromJson(data.getJSONObject(i).toString(), Veiculo.class);
                        // VeiculoAdapter grava getId() como veículo selecionado, que o rastreador envia como idveic (o vecodigo do servidor).
                        veiculo.setId(veiculo.getVecodigo());
                        veiculos.add(veiculo);
                    }

                    // An empty array counts as an answer, not an error. For example, {"data":[]}
                    // ends here with a warning, the dialog already closed and no screen opened.
                    if (veiculos.isEmpty()) {
                        ToastManager.showWarning(act, "Nenhum veículo encontrado!");
                        return;
                    }

                    iniciarActivityVeiculos(veiculos, usuarioApp);

                } catch (JSONException | JsonParseException e) {
                    e.printStackTrace();
                    ToastManager.showError(act, "Erro ao buscar veículos!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                loading.dismiss();
                avisarErro(act, e, "Nenhum veículo encontrado!", "Erro ao buscar veículos!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("idusuarioapp", String.valueOf(usuarioApp.getUsacodigo()));
                params.put("token", new GerarChaveAutenticacao().gerarChave());

                return params;
            }
        };

        loading.show();
        // As in the alert count service, the dialog is shown only once a request is really queued,
        // and both listeners close it.
        FilaVolley.get(act).add(s);
    }

    private void iniciarActivityVeiculos(ArrayList<Veiculo> veiculos, UsuarioApp usuarioApp) {
        Gson gson = new Gson();

        Intent intent = new Intent(act, destino);
        intent.putExtra("veiculos", gson.toJson(veiculos));
        intent.putExtra("usuario_app", gson.toJson(usuarioApp));
        act.startActivity(intent);
    }

    /**
     * A mensagem de um pedido recusado, conforme o status; um 402 também apaga a sessão salva.
     * Usado também por BuscarCountAlertasService.
     */
    static void avisarErro(Context context, VolleyError e, String nenhumEncontrado, String erro) {
        // networkResponse is null when no HTTP answer was received. That case, and an answer whose
        // data is null, fall through to the "server not found" branch.
        NetworkResponse networkResponse = e.networkResponse;

        if (networkResponse != null && networkResponse.data != null) {
            // The caller supplies the two texts. For the vehicle list, a 404 shows "Nenhum veículo
            // encontrado!", and any other status apart from 402 and 403, such as 500, shows "Erro
            // ao buscar veículos!".
            switch (networkResponse.statusCode) {
                case 404:
                    ToastManager.showWarning(context, nenhumEncontrado);
                    break;
                case 402:
                    ToastManager.showError(context, "Usuário Inativo no Sistema!");
                    // Um 402 apaga a sessão salva.
                    context.getSharedPreferences("pref_login", Context.MODE_PRIVATE).edit().clear().commit();
                    break;
                case 403:
                    ToastManager.showError(context, "Operação Não Autorizada!");
                    break;
                default:
                    ToastManager.showError(context, erro);
                    break;
            }
        } else {
            ToastManager.showError(context, "Servidor não encontrado!");
        }
    }
}
