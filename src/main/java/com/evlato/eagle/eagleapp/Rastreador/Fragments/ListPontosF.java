/*
 * Shows four fixed point categories, each with an icon, in a RecyclerView through PontosAdapter,
 * and filters them by name as the user types. onStart builds the name and image lists in matching
 * order and creates the adapter. Each query change builds a fresh filtered name list and a new
 * adapter, matching text with accents and case ignored via removerAcentos.
 */
package com.evlato.eagle.eagleapp.Rastreador.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlato.eagle.eagleapp.Adapter.PontosAdapter;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Rastreador.MainRastreadorActivity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ListPontosF extends Fragment {
    RecyclerView recyclerView;
    PontosAdapter adapter;
    public MainRastreadorActivity act;
    int idusuarioApp;
    // All four categories in order; a row's place here is the "position" MapsPontosActivity gets.
    public List<String> list;
    /**
     * Used when the framework re-creates the fragment (rotation, process restore); onStart then
     * takes the activity from getActivity().
     */
    public ListPontosF() {
    }

    /**
     * Keeps the activity so that onStart does not take it from getActivity().
     */
    public ListPontosF(MainRastreadorActivity act,int idusuarioApp) {
        this.act = act;
        this.idusuarioApp = idusuarioApp;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_pontos_fragment, null);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (act == null)
            act = (MainRastreadorActivity) getActivity();

        // Both lists are rebuilt on every start, so there are always four names and four icons, in
        // the same order.
        list = new ArrayList<>();
        final List<Integer> listImage = new ArrayList<>();
        list.add("Referência");
        list.add("Postos de Combustível");
        list.add("Pontos de Coleta");
        list.add("Pontos de Entrega");
        listImage.add(R.mipmap.ic_food);
        listImage.add(R.mipmap.ic_fuel);
        listImage.add(R.mipmap.ic_collect);
        listImage.add(R.mipmap.ic_delivery);

        recyclerView = (RecyclerView)getView().findViewById(R.id.recycler_pontos);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PontosAdapter(this,list,listImage,getContext());
        recyclerView.setAdapter(adapter);
        SearchView searchView = (SearchView)getView().findViewById(R.id.search_pontos_menu);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            List<String> listPontos;
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A new list and a new adapter are made on every keystroke. The full list is never
                // changed, so clearing the query brings back all four rows. Returning true marks
                // the change as handled.
                listPontos = new ArrayList<>();
                Log.d("text ", newText);
                for (int i=0;i<list.size();i++){
                    // Accents are stripped from both the item names and the query, so
                    // "combustivel" and "combustível" both match "Postos de Combustível". An empty
                    // query matches every item.
                    if (removerAcentos(list.get(i).toLowerCase()).contains(removerAcentos(newText.toLowerCase()))){
                        listPontos.add(list.get(i));
                    }
                }
                adapter = new PontosAdapter(ListPontosF.this,listPontos,listImage,getContext());
                recyclerView.setAdapter(adapter);

                return true;
            }
        });


    }

    public static String removerAcentos(String str) {
        // NFD splits an accented letter into its base letter and a combining mark, and the regex
        // deletes every non-ASCII character, so "Referência" becomes "Referencia". Any other
        // non-ASCII character is deleted as well.
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

}
