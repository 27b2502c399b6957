/*
 * Feeds an ExpandableListView in ListAlertasF with up to two alert groups, each a Continent
 * holding Alerta rows. Binding a group header also drives the server: opening group 0 sends its
 * alert codes once per opening, and an expand while group 1 is open sends group 1's codes, both
 * through updateAlStatusForM. After that, update collapses the previously opened group using the
 * fragment's lastposition. Tapping a row PATCHes that single alert with updateAlStatus, and
 * filterData rebuilds continentList from originalList by text query. The fragment's myList,
 * lastposition and update are state the adapter reads and changes.
 */
package com.evlato.eagle.eagleapp.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evlato.eagle.eagleapp.Entity.Alerta;
import com.evlato.eagle.eagleapp.Entity.Continent;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Rastreador.Fragments.ListAlertasF;
import com.evlato.eagle.eagleapp.Service.Config;
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao;
import com.evlato.eagle.eagleapp.Service.Volley.FilaVolley;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The groups actually shown; getGroupView trims it and filterData replaces its content.
     */
    private ArrayList<Continent> continentList;
    /**
     * Unfiltered source for filterData; it is the caller's list object itself, while continentList
     * starts as a copy of it.
     */
    private ArrayList<Continent> originalList;
    /**
     * Icon resources indexed by a group's id, not by its position.
     */
    private List<Integer> listImage = new ArrayList<>();
    private int idUsuarioApp;
    private ListAlertasF frag;
    /**
     * Counts as numeric strings: index 1 is the panic count and index 0 the speed count, both read
     * by setSubtitle.
     */
    List<String> alertasCount;
    /** Whether the alerts of the open group 0 were already sent; cleared once it is closed. */
    private boolean grupo0Enviado;

    public MyListAdapter(int idusuarioApp,ListAlertasF frag,Context context, List<Integer> listImage, List<String> count, ArrayList<Continent> continentList) {
        this.context = context;

        this.continentList = new ArrayList<Continent>();
        this.continentList.addAll(continentList);

        this.originalList = new ArrayList<Continent>();
        this.originalList = continentList;
        this.frag = frag;
        this.listImage = listImage;
        this.alertasCount = count;
        this.idUsuarioApp = idusuarioApp;
    }

    /**
     * Rows come from the group's country list; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<Alerta> CountryList = continentList.get(groupPosition).getCountryList();
        return CountryList.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            final Alerta country = (Alerta) getChild(
                    groupPosition, childPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.child_row, null);
            }
            TextView code = (TextView) convertView.findViewById(R.id.code);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView population = (TextView) convertView
                    .findViewById(R.id.population);
            // Code and speed go to the row as they are, but the name goes through convertDate, so
            // each Alerta name must be a date string of at least 16 characters.
            code.setText(country.getCode().trim());
            name.setText(convertDate(country.getName().trim()));

            // Uses US grouping with a unit suffix, e.g. 1200 becomes "1,200Km/h" with no space
            // before the unit.
            population.setText(NumberFormat.getNumberInstance(
                    Locale.US).format(country.getPopulation())+ "Km/h");
        }catch (ClassCastException e) {

        }

        // No notifyDataSetChanged here: notifying while a row is bound lays the list out and binds
        // it again, without end.
        frag.update();
        return convertView;
    }
    /**
     * Reads fixed character positions 8-9, 5-6, 2-3 and 11-15.
     * For a "yyyy-MM-dd HH:mm..." layout this gives "dd/MM/yy - HH:mm". Input shorter than 16
     * characters throws StringIndexOutOfBoundsException.
     */
    String convertDate (String date){
        String dia = date.substring(8,10);
        String month = date.substring(5,7);
        String ano = date.substring(2,4);
        String hora = date.substring(11,16);
        return dia+"/"+month+"/"+ano+ " - "+hora;
    }

    public int getChildrenCount(int groupPosition) {
        ArrayList<Alerta> countryList = continentList.get(groupPosition).getCountryList();
        return countryList.size();
    }

    public Object getGroup(int groupPosition) {
        return continentList.get(groupPosition);
    }

    public int getGroupCount() {
        return continentList.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // On every header bind the list is cut to its first two groups, removing from the end down
        // to index 2; e.g. five groups lose indices 4, 3 and 2 in that order.
        if (continentList.size() > 1) {
            for (int i = continentList.size() - 1; i >= 2; i--) {
                continentList.remove(i);
            }
        }
        final Continent continent = (Continent) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.group_row, null);
        }

        TextView heading = (TextView) convertView.findViewById(R.id.heading);
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        ImageView img = (ImageView) convertView
                .findViewById(R.id.imgAlertIcon);
        // Only positions 0 and 1 get a heading, icon and subtitle. Icon and subtitle follow the
        // group's id (0 panic, 1 speed), which a search keeps when it drops the other group.
        if (groupPosition < 2) {
            heading.setText(continent.getName().trim());
            img.setImageResource(listImage.get(continent.getId()));
            setSubtitle(continent.getId(), subtitle);
            // Puts the expand indicator in the rightmost 200 pixels of the list's current width.
            frag.myList.setIndicatorBounds(frag.myList.getWidth() - 200, frag.myList.getWidth());
            // Group 0's alerts are sent once per opening, not on every bind while it is open.
            if (frag.myList.isGroupExpanded(0)) {
                if (!grupo0Enviado) {
                    grupo0Enviado = true;
                    enviarAlertas(0, groupPosition);
                    Log.d("andi ", "0");
                }
            } else {
                grupo0Enviado = false;
            }
            // The listener is replaced on each header bind; when any group expands while group 1
            // is open, group 1's alerts are sent, so they can go out again on each later expand.
            frag.myList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    if (frag.myList.isGroupExpanded(1)) {
                        enviarAlertas(1, groupPosition);
                        Log.d("andi ", "1");
                    }

                }
            });
        }
       // Set on every header bind and reads continentList at tap time; a tap marks the tapped
       // alert through updateAlStatus and returns true so the list treats the click as handled.
       frag.myList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                Log.d("value ", String.valueOf(continentList.get(i).getCountryList().get(i1).getAlcodigo()));
                updateAlStatus(continentList.get(i).getCountryList().get(i1).getAlcodigo());
                return true;
            }
        });
        onGroupCollapsed(groupPosition);
        return convertView;
    }

    /**
     * Gathers every alert code of group index and sends them in one request when there is at least
     * one. It then records index as the open group, collapsing the previous one, and refreshes the
     * list. An empty group sends nothing but still runs update.
     */
    private void enviarAlertas(int index, int groupPosition) {
        List<Integer> codigos = new ArrayList<>();
        for (Alerta alerta : continentList.get(index).getCountryList()) {
            Log.d("valoresndi ", String.valueOf(alerta.getAlcodigo()));
            codigos.add(alerta.getAlcodigo());
        }
        if (codigos.size() > 0) {
            try{
            // The first argument is the group's first alert.
            updateAlStatusForM(continentList.get(index).getCountryList().get(0).getAlcodigo(), codigos);
            }catch (IndexOutOfBoundsException e){

            }
        }
        this.update(index);
        notifyDataSetChanged();
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * PATCHes the status of one alert for this user. Responses and errors are ignored.
     */
    private void updateAlStatus(final int al) {
        // The token comes from GerarChaveAutenticacao on each call; a JSONException is only
        // printed, and the request still goes out with the fields put so far.
        JSONObject eObject = new JSONObject();
        try {

            eObject.put("token", new GerarChaveAutenticacao().gerarChave());
            eObject.put("idusuarioapp", idUsuarioApp);
            eObject.put("alcodigo",al);
            Log.d("value11q ", String.valueOf(idUsuarioApp));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.PATCH,
                Config.UPDATE_STATUS, eObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }) {
            // Only JSON accept and content-type headers are sent; the token travels in the body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> info = new HashMap<>();
                info.put("Accept", "application/json");
                info.put("Content-Type", "application/json");
                return info;
            }
        };
        // Queued through FilaVolley; the method returns without waiting for the result.
        FilaVolley.get(context).add(postReq);
    }

    /**
     * Sends all codes of a group as the idsalertas array with a PUT, the bulk counterpart of
     * updateAlStatus; like it, it ignores responses and errors.
     */
    private void updateAlStatusForM(final int al, final List<Integer> list) {
        JSONObject eObject = new JSONObject();
        try {
            eObject.put("token", new GerarChaveAutenticacao().gerarChave());
            eObject.put("idusuarioapp", idUsuarioApp);
            JSONArray array = new JSONArray();
            for (int i : list) {
                Log.d("values ", String.valueOf(i));
                array.put(i);
            }
            eObject.put("idsalertas", array);
            Log.d("value11q ", String.valueOf(idUsuarioApp));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.PUT,
                Config.UPDATE_STATUS_M, eObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> info = new HashMap<>();
                info.put("Accept", "application/json");
                info.put("Content-Type", "application/json");
                return info;
            }
        };
        FilaVolley.get(context).add(postReq);
    }

    /**
     * frag.lastposition holds the index of the group opened last, -1 for none. Example:
     * lastposition 1 and index 0 collapses group 1 and leaves lastposition 0; an index equal to
     * lastposition collapses nothing. Returns the new value.
     */
    private int update(int index) {
        // Closing last opened group
        if (frag.lastposition != -1 && index!=frag.lastposition) {
            frag.myList.collapseGroup(frag.lastposition);
        }

        frag.lastposition = index;
        return frag.lastposition;
    }
    // Keeps only the alerts whose code, date or speed contain the query
    public void filterData(String query) {

        // Lowercased once so that matching ignores case on both sides.
        query=query.toLowerCase();
        Log.v("MyListAdapter", String.valueOf(continentList.size()));
        // continentList is cleared before refilling; originalList is only read, so each query
        // starts from the full data.
        continentList.clear();

        if(query.isEmpty()){
            // An empty query restores every original group with its full alert list.
            continentList.addAll(originalList);
        }
        else {
            for(Continent continent: originalList){
                ArrayList<Alerta> alertas = continent.getCountryList();
                ArrayList<Alerta> newData = new ArrayList<Alerta>();

                for(Alerta alerta: alertas){
                    // Speed is matched as its decimal text, so query "8" matches 80 and 180; code
                    // and date match as substrings, e.g. "ab" matches code "XAB1".
                    if(alerta.getCode().toLowerCase().contains(query)||alerta.getName().toLowerCase().contains(query)
                    ||String.valueOf(alerta.getPopulation()).toLowerCase().contains(query)){
                        newData.add(alerta);
                    }
                }
                // Groups without matches are dropped; the rest keep their id.
                if(newData.size()>0){
                    // The new Continent objects carry only the matches, so the originals keep
                    // their full lists for the next query.
                    Continent nContinent = new Continent(continent.getName(),newData,continent.getId());
                    continentList.add(nContinent);
                }
            }
        }
        Log.v("MyListAdapter", String.valueOf(continentList.size()));
        notifyDataSetChanged();
    }
    /**
     * Group id 0 reads the panic count at alertasCount index 1, and id 1 reads the speed count at
     * index 0. An empty list leaves the subtitle unchanged; a non-empty list needs both entries as
     * numeric text, or get or parseInt throws. Example: ["3","0"] gives group 0 "Não há alertas de
     * Pânico" and group 1 "3 Alertas de Velocidade".
     */
    void setSubtitle(int idGrupo, TextView subtitle) {
        if (alertasCount.size() > 0) {
            if (idGrupo == 0) {
                if (Integer.parseInt(alertasCount.get(1)) > 0) {
                    subtitle.setText(alertasCount.get(1) + " Alertas de Pânico");
                } else {
                    subtitle.setText("Não há alertas de Pânico");
                }
            } else if (idGrupo == 1) {
                if (Integer.parseInt(alertasCount.get(0)) > 0) {
                    subtitle.setText(alertasCount.get(0) + " Alertas de Velocidade");
                } else {
                    subtitle.setText("Não há alertas de Velocidade");
                }
            }
        }
    }
}
