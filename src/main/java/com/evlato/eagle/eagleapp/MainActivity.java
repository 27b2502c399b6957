package com.evlato.eagle.eagleapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlato.eagle.eagleapp.Adapter.SimpleAdapter;
import com.evlato.eagle.eagleapp.DB.DAO.DaoItemRota;
import com.evlato.eagle.eagleapp.DB.DAO.DaoMotoristaAjudante;
import com.evlato.eagle.eagleapp.Model.ItensRotas;
import com.evlato.eagle.eagleapp.Model.MotoristaAjudante;
import com.evlato.eagle.eagleapp.Service.RotaService;
import com.evlato.eagle.eagleapp.Service.Volley.AtualizarPontosService;

import java.util.ArrayList;
import java.util.List;

/**
 * Driver's home screen (perfil "M"). Loads the driver of the session, starts the update of the
 * points and routes, and shows the stored route items with their counts and the next item.
 */
public class MainActivity extends AppCompatActivity {

    private MotoristaAjudante motoristaAjudante;
    private AtualizarPontosService atualizarPontosService;

    private TextView tvMotorista, tvFinalizados, tvJustificados, tvAguardando, tvProximo;
    private RecyclerView recyclerItensRota;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tvMotorista = findViewById(R.id.tv_motorista_main);
        tvFinalizados = findViewById(R.id.tv_finalizados);
        tvJustificados = findViewById(R.id.tv_justificados);
        tvAguardando = findViewById(R.id.tv_aguardando);
        tvProximo = findViewById(R.id.tv_proximo);

        recyclerItensRota = findViewById(R.id.recycler_itens_rota);
        recyclerItensRota.setLayoutManager(new LinearLayoutManager(this));

        // findById never returns null: an unknown id gives an empty driver.
        motoristaAjudante = new DaoMotoristaAjudante(getApplicationContext())
                .findById(getIntent().getIntExtra("motorista_ajudante_id", 0));

        String motorista = motoristaAjudante.getName() != null ? motoristaAjudante.getName() : "";
        if (motoristaAjudante.getPlacaVeiculo() != null && !motoristaAjudante.getPlacaVeiculo().isEmpty()) {
            motorista += " - " + motoristaAjudante.getPlacaVeiculo();
        }
        tvMotorista.setText(motorista);

        // init must come before atualizar: the route refresh calls back exibirRota().
        atualizarPontosService = new AtualizarPontosService();
        atualizarPontosService.init(this);

        Button btMapaPontos = findViewById(R.id.bt_mapa_pontos);
        btMapaPontos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MapsActivity.class));
            }
        });

        Button btAtualizar = findViewById(R.id.bt_atualizar);
        btAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forced: asks the server whatever day was last synced.
                atualizarPontosService.atualizar(MainActivity.this, motoristaAjudante, true);
            }
        });

        // The route stored by an earlier sync is shown at once; the update calls exibirRota()
        // again when new routes arrive.
        exibirRota();
        atualizarPontosService.atualizar(this, motoristaAjudante, false);
    }

    /**
     * Shows the stored route items in order ("ordem - nome (status)"), RotaService's counts and
     * the next item. Called by AtualizarPontosService from its Retrofit callback, whose thread is
     * not the main one when Retrofit does not see a Dalvik VM, so the views are set on the UI
     * thread.
     */
    public void exibirRota() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<ItensRotas> itensRotas = new DaoItemRota(getApplicationContext()).getAllItensRoutes();
                if (itensRotas == null) {
                    itensRotas = new ArrayList<>();
                }

                ArrayList<String> linhas = new ArrayList<>();
                for (ItensRotas item : itensRotas) {
                    linhas.add(item.getIrordem() + " - " + item.getIrnome() + " (" + item.getIrstatus() + ")");
                }
                recyclerItensRota.setAdapter(new SimpleAdapter(linhas, getApplicationContext()));

                RotaService rotaService = new RotaService();
                // finalizados[0], justificados[1], aguardando[2]
                List<Integer> contadores = rotaService.counterItens(itensRotas);
                tvFinalizados.setText("Finalizados: " + contadores.get(0));
                tvJustificados.setText("Justificados: " + contadores.get(1));
                tvAguardando.setText("Aguardando: " + contadores.get(2));

                ItensRotas proximo = rotaService.descobrirProximo(itensRotas);
                // No next item also when every item is finished.
                if (proximo == null) {
                    tvProximo.setText("Rota finalizada");
                } else {
                    tvProximo.setText("Próximo: " + proximo.getIrnome());
                }
            }
        });
    }
}
