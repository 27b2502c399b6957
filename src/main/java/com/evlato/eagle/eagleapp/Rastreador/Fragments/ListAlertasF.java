/*
 * Fetches the user's panic (type 2) and speed (type 3) alerts from the server in one POST and
 * shows them as two groups of an ExpandableListView. onStart binds the views, wires the search box
 * and calls alert(). The Volley response is split by alert type and handed back through an
 * AlertaCallback, which builds the two Continent groups and then calls displayList() to create the
 * adapter. continentList and alertasCount are shared by the response handler and the adapter, and
 * onResume empties both so each start rebuilds them. update() installs the expand listener that
 * keeps at most one group open, tracked through lastposition.
 */
package com.evlato.eagle.eagleapp.Rastreador.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evlato.eagle.eagleapp.Adapter.Interface.AlertaCallback;
import com.evlato.eagle.eagleapp.Adapter.MyListAdapter;
import com.evlato.eagle.eagleapp.Entity.Alerta;
import com.evlato.eagle.eagleapp.Entity.Continent;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Rastreador.MainRastreadorActivity;
import com.evlato.eagle.eagleapp.Service.Config;
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao;
import com.evlato.eagle.eagleapp.Service.Utils.ToastManager;
import com.evlato.eagle.eagleapp.Service.Volley.FilaVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * list de grupos
 */
@SuppressLint("ValidFragment")
public class ListAlertasF extends Fragment implements SearchView.OnQueryTextListener,SearchView.OnCloseListener{

    /**
     * Null until the first successful response reaches displayList; the search handlers read it.
     */
    private MyListAdapter listAdapter;
    public ExpandableListView myList;
    /**
     * Group expanded most recently, read and written by the listener from update(); -1 means no
     * group has been expanded yet.
     */
    public int lastposition = -1;
    public RecyclerView recyclerView;
    /**
     * The two alert groups, filled by the callback in onStart and handed to the adapter in
     * displayList.
     */
    private ArrayList<Continent> continentList = new ArrayList<Continent>();
    /**
     * Holds the counts as strings, index 0 for type 3 (speed) and index 1 for type 2 (panic), in
     * the order alert() appends them; emptied in onResume.
     */
    List<String> alertasCount = new ArrayList<>();
    public MainRastreadorActivity act;
    private android.support.v7.widget.SearchView search;
    /**
     * Sent as idusuarioapp in the request body and passed to the adapter.
     */
    int idUsuarioApp;
    UsuarioApp usuarioApp;

    //      expandir lista e expandir todos
    public void expandAll(Boolean expandGroup) {
        // Nothing is expanded here directly: each pass sets a listener that re-expands whatever
        // group the user opens and then calls update(), and update() replaces that listener with
        // the one that collapses the previous group.
        int count = listAdapter.getGroupCount();

        for (int i = 0; i < count; i++) {
            myList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    myList.expandGroup(groupPosition);
                    update();
                }
            });
            update();
        }
    }
    public void expand(int groupPosition){
        // Expands groupPosition, repeating the call once per group; each update() leaves the
        // collapse-previous listener installed.
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            myList.expandGroup(groupPosition);
            update();
        }
    }

    //      lista a ser exibida
    private void displayList() {
        // The image order (panic, then speed) matches the group indices 0 and 1 given to the
        // Continents in onStart.
        List<Integer> listImage = new ArrayList<>();

        listImage.add(R.mipmap.ic_panic);
        listImage.add(R.mipmap.ic_velocidade);

        // A new adapter is built on each call over the shared continentList and alertasCount, with
        // this fragment and the user id.
        listAdapter = new MyListAdapter(idUsuarioApp,this,getContext(),listImage,alertasCount,continentList);

        myList.setAdapter(listAdapter);

    }
    // metodos de busca
    @Override
    public boolean onClose() {
        // Passes an empty query to the adapter and re-arms the expand listener; returning false
        // keeps the SearchView's default close handling of clearing the field.
        listAdapter.filterData("");
        expandAll(true);
        return false;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Unlike the listener set in onStart, these handlers pass the query as typed, without
        // lowercasing.
        listAdapter.filterData(query);
        expandAll(true);
        return false;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        listAdapter.filterData(newText);
        expandAll(true);
        return false;
    }

    /**
     * Used when the framework re-creates the fragment (rotation, process restore); onStart then
     * takes the activity and the user from getActivity().
     */
    public ListAlertasF() {
    }

    /**
     * Stores the activity and user id so that onStart does not have to take them from
     * getActivity().
     */
    public ListAlertasF(MainRastreadorActivity act,int idUsuarioApp) {

        this.act = act;
        this.idUsuarioApp = idUsuarioApp;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.list_alertas_fragment, container, false);

        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Only on the no-argument path: the user id then comes from the hosting activity's
        // usuarioApp.
        if (act == null) {
            act = (MainRastreadorActivity) getActivity();
            idUsuarioApp = act.usuarioApp.getUsacodigo();
        }

        // getView() returns the view from onCreateView, which runs before onStart; the views are
        // looked up again on every start.
        myList = (ExpandableListView)getView().findViewById(R.id.expandableList);
        search = (android.support.v7.widget.SearchView) getView().findViewById(R.id.searchall);

        // Returning false from submit leaves the SearchView's default handling in place.
        search.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Before the first response (or after a failed one) there is no list to filter.
                if (listAdapter != null)
                    listAdapter.filterData(newText.toLowerCase());
                return false;
            }
        });
        // Returning false keeps the default close behaviour of clearing the query.
        search.setOnCloseListener(new android.support.v7.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        try {
            alert(new AlertaCallback() {
                @Override
                public void getAllAlerta(List<Alerta> listAlerta2,List<Alerta> listAlerta3,List<String> contAlerta) {
                    // Copies each list element by element into new ArrayLists before they go into
                    // the groups.
                    ArrayList<Alerta> list2 = new ArrayList<>();
                    ArrayList<Alerta> list3 = new ArrayList<>();
                    for (int i=0;i<listAlerta2.size();i++){ list2.add(listAlerta2.get(i));}

                    for (int i=0;i<listAlerta3.size();i++){ list3.add(listAlerta3.get(i));}

                    // Type 2 alerts form the "Pânico" group at index 0 and type 3 the "Velocidade"
                    // group at index 1, matching the image order in displayList.
                    continentList.add(new Continent("Pânico",list2,0));

                    continentList.add(new Continent("Velocidade",list3,1));
                    // After the two adds the size is at least 2, so the adapter is rebuilt on
                    // every callback.
                    if (continentList.size()>1){
                        Log.d("teste_ok ","entrou");
                        displayList();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
    public void update(){

        // Replaces any earlier expand listener with one that keeps a single group open. With group
        // 0 open (lastposition 0), expanding group 1 collapses group 0 and sets lastposition to 1;
        // expanding the same group again collapses nothing.
        myList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastposition != -1 && groupPosition != lastposition)
                    myList.collapseGroup(lastposition);
                lastposition = groupPosition;

            }
        });
    }

    void alert(final AlertaCallback callback) throws JSONException {
        // The body carries an authentication token, the user id and the alert types [2, 3]; a
        // JSONException from these puts propagates to onStart.
        JSONObject dataCall = new JSONObject();
        JSONArray jsonArray =  new JSONArray();
        jsonArray.put(2);
        jsonArray.put(3);
        dataCall.put("token", new GerarChaveAutenticacao().gerarChave());
        dataCall.put("idusuarioapp",idUsuarioApp);
        dataCall.put("tipoalerta",jsonArray);

        //Gerando requisição para carregar lista de alertas
        JsonObjectRequest jsonDataRequest = new JsonObjectRequest
                (Request.Method.POST, Config.BUSCAR_ALL_ALERTAS,dataCall, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response1 ", response.toString());

                        try {

                            // Each row of data becomes an Alerta built from alcodigo, alstatus,
                            // veplaca, aldatahora and alvelocidade, and alalerta picks its list.
                            JSONArray JsonArrayAlerta = response.getJSONArray("data");
                            Log.d("response1 ", String.valueOf(JsonArrayAlerta.length()));
                            List<Alerta> rvLista2 = new ArrayList<>();
                            List<Alerta> rvLista3 = new ArrayList<>();
                            // Rows whose alalerta is neither 2 nor 3 are dropped. alvelocidade
                            // arrives as a string; a non-numeric value raises
                            // NumberFormatException, caught below like a JSONException.
                            for(int i =0;i<JsonArrayAlerta.length();i++){
                                JSONObject jsonObject = JsonArrayAlerta.getJSONObject(i);
                                Alerta alerta = new Alerta(jsonObject.getInt("alcodigo"),
                                        jsonObject.getString("alstatus"),
                                        jsonObject.getString("veplaca"),
                                        jsonObject.getString("aldatahora"),
                                        Integer.parseInt(jsonObject.getString("alvelocidade"))
                                );
                                if (jsonObject.getInt("alalerta")==2){
                                    rvLista2.add(alerta);
                                }else if (jsonObject.getInt("alalerta")==3){
                                    rvLista3.add(alerta);
                                }
                            }
                             // If any JSON read above fails, the callback is never reached: no
                             // groups are shown and an error toast says so.
                             alertasCount.add(response.getString("alertas3"));
                             alertasCount.add(response.getString("alertas2"));

                            // Both counts are appended to the shared alertasCount, which the
                            // adapter receives. They come from the response's own alertas3 and
                            // alertas2 fields, not from the list sizes.
                            callback.getAllAlerta(rvLista2,rvLista3,alertasCount);
                        }catch (JSONException | NumberFormatException e){
                            e.printStackTrace();
                            ToastManager.showError(act, "Erro ao buscar alertas!");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the callback is never invoked; an error
                        // toast is shown instead.
                        Log.d("response ", "erro");
                        ToastManager.showError(act, "Erro ao buscar alertas!");
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Both headers are sent with every attempt of this request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "Application/json");
                params.put("Content-Type", "Application/json");
                return params;
            }
        };
        //Adicionando request à uma fila
        jsonDataRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each attempt waits up to 25000 ms before timing out, with Volley's default retry count
        // and backoff multiplier; the request then goes to the queue FilaVolley returns for this
        // context.
        FilaVolley.get(getContext()).add(jsonDataRequest);
    }

    @Override
    @SuppressLint("ValidFragment")
    public void onResume() {
        super.onResume();
        // removeAll with the list itself empties it. Without this, a later onStart would append a
        // second Pânico/Velocidade pair and a second pair of counts to the old ones.
        continentList.removeAll(continentList);
        alertasCount.removeAll(alertasCount);
    }

}
