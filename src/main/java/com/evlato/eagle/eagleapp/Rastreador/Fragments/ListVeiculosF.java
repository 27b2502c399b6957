/*
 * Shows the side menu's vehicle list in a RecyclerView through MenuVeiculosAdapter, filtered by a
 * SearchView. menuLists builds the list. It is reached from onCreateView with the hosting
 * activity's veiculos, or from setAttr, which also supplies the map and the drawer layout. When
 * the vehicle list is null, nothing is built.
 */
package com.evlato.eagle.eagleapp.Rastreador.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.evlato.eagle.eagleapp.Adapter.MenuVeiculosAdapter;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Rastreador.MainRastreadorActivity;

import java.util.ArrayList;

/**
 * {@link Fragment} subclass.
 * menu Lateral
 */
@SuppressLint("ValidFragment")
public class ListVeiculosF extends Fragment {


    //Atributos
    private RecyclerView rvVeiculos;
    public MenuVeiculosAdapter mVAdapter;
    private SearchView sv_search_veic_menu;
    public LinearLayout ll;
    private DrawerLayout dl;
    private GoogleMap map;
    /**
     * Raw ArrayList, passed unchanged to the adapter.
     */
    private ArrayList veiculos;
    private MainRastreadorActivity act;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the no-argument path the activity comes from getActivity(), which is already set when
        // onCreateView runs.
        if (act == null)
            act = (MainRastreadorActivity) getActivity();
        ll =  (LinearLayout) inflater.inflate(R.layout.list_veiculos_fragment, null);
        veiculos = act.veiculos;
        // On this path map and dl stay null unless setAttr ran earlier.
        if (veiculos != null)
            menuLists();
        return ll;

    }

    /**
     * Used when the framework re-creates the fragment (rotation, process restore); onCreateView
     * then takes the activity from getActivity().
     */
    public ListVeiculosF() {
    }

    @SuppressLint("ValidFragment")
    public ListVeiculosF(MainRastreadorActivity act) {
        this.act = act;
    }

    /**
     * iniciar menu veiculo
     */

    private void menuLists (){
        rvVeiculos = (RecyclerView) ll.findViewById(R.id.recycler_veic);
        // Each call builds a new adapter, so calling setAttr after onCreateView replaces the list
        // and binds the map and drawer.
        mVAdapter = new MenuVeiculosAdapter(veiculos,map,dl,getContext());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvVeiculos.setLayoutManager(mLayoutManager);
        rvVeiculos.setItemAnimator(new DefaultItemAnimator());
        rvVeiculos.setAdapter(mVAdapter);
        rvVeiculos.setNestedScrollingEnabled(true);
        mVAdapter.notifyDataSetChanged();
        sv_search_veic_menu = (SearchView) ll.findViewById(R.id.search_veic_menu);
        // Re-submits whatever query the box already holds.
        sv_search_veic_menu.setQuery(sv_search_veic_menu.getQuery(), true);

        sv_search_veic_menu.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering is left to the adapter's Filter, which runs it asynchronously;
                // returning true marks the change as handled.
                mVAdapter.getFilter().filter(s);
                return true;
            }
        });
    }
    /**
     * Replaces the vehicles, map and drawer that menuLists uses, and rebuilds the list when
     * vehicles are given. It reads ll, so onCreateView must have run first.
     */
    public void setAttr(ArrayList veiculos,GoogleMap map,DrawerLayout dl){
        this.veiculos =veiculos;
        this.map=map;
        this.dl=dl;
        if (this.veiculos  != null)
        menuLists();
    }




}
