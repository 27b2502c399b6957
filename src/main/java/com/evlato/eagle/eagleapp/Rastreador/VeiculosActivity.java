/*
 * Lists the user's vehicles in a two-column staggered grid. onCreate decodes the vehicle list and
 * the user from the Intent's JSON extras, then hands both to VeiculoAdapter. Decoding must come
 * first, because the adapter receives the values when it is constructed.
 */
package com.evlato.eagle.eagleapp.Rastreador;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evlato.eagle.eagleapp.Adapter.VeiculoAdapter;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.Model.Veiculo;
import com.evlato.eagle.eagleapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VeiculosActivity extends AppCompatActivity {

    private VeiculoAdapter mAdapter;
    private ArrayList<Veiculo> veiculos;
    private UsuarioApp usuarioApp;
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veiculos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These defaults are overwritten by veiculosFromIntent; Gson returns null for a null
        // string, so a missing extra leaves null here, not these empty values.
        veiculos = new ArrayList<Veiculo>();
        usuarioApp = new UsuarioApp();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_layour_recycler);

        veiculosFromIntent(getIntent().getStringExtra("veiculos"), getIntent().getStringExtra("usuario_app"));

        setupRecycler();
    }

    private void veiculosFromIntent(String veiculosFromJson, String usuarioFromJson){
        Gson gson = new Gson();

        // TypeToken captures the generic List<Veiculo> type, which a plain class literal cannot
        // express, so Gson builds Veiculo elements instead of generic maps.
        Type type = new TypeToken<List<Veiculo>>(){}.getType();
        Type type2 = new TypeToken<UsuarioApp>(){}.getType();
        veiculos = gson.fromJson(veiculosFromJson, type);
        usuarioApp = gson.fromJson(usuarioFromJson, type2);
    }

    private void setupRecycler(){
        // Two columns scrolling vertically; items of differing heights pack into each column
        // without forcing aligned rows.
        StaggeredGridLayoutManager mStaggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
        mAdapter = new VeiculoAdapter(veiculos, usuarioApp);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow simply finishes, returning to whichever screen started this one.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
