/*
 * Shows how many panic and speed alerts the user has, from counts passed as strings in the Intent,
 * and opens either list on tap. A card with a positive count asks BuscarAlertasService for alerts
 * of type 2 (panic) or 3 (speed) when online. Otherwise the screen shows a snackbar or a warning
 * toast. The user is parsed from the Intent's JSON in onCreate, before any card can be tapped.
 */
package com.evlato.eagle.eagleapp.Rastreador;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Service.Utils.ServiceConexaoInternet;
import com.evlato.eagle.eagleapp.Service.Utils.ToastManager;
import com.evlato.eagle.eagleapp.Service.Volley.BuscarAlertasService;

import java.lang.reflect.Type;

public class TipoAlertasActivity extends AppCompatActivity {

    private CardView cvPanico, cvVelocidade;
    private UsuarioApp usuarioApp;
    private TextView tvPanico, tvVelocidade;
    private String alertas_panico, alertas_velocidade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipo_alertas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvVelocidade = findViewById(R.id.tvVelocidade);
        tvPanico = findViewById(R.id.tvPanico);

        fromIntent(getIntent().getStringExtra("usuario_app"));
        // Counts stay strings and are shown as given; a missing extra leaves the label empty.
        alertas_panico = getIntent().getStringExtra("alertas_panico");
        alertas_velocidade = getIntent().getStringExtra("alertas_velocidade");

        tvPanico.setText(alertas_panico);
        tvVelocidade.setText(alertas_velocidade);

        cvPanico = findViewById(R.id.id_panico);
        cvPanico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null count, or a count of 0 or less, shows the snackbar instead of requesting
                // type 2 alerts.
                if(alertas_panico != null && Integer.parseInt(alertas_panico) > 0)
                    buscarAlertas(2, usuarioApp);
                else
                    Snackbar.make(findViewById(R.id.activity_tipo_alertas), "Não há alertas de pânico", Snackbar.LENGTH_SHORT).show();
            }
        });

        cvVelocidade = findViewById(R.id.id_velocidade);
        cvVelocidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule for speed: only a non-null, positive count requests type 3 alerts,
                // otherwise the snackbar explains there are none.
                if(alertas_velocidade != null && Integer.parseInt(alertas_velocidade)>0)
                    buscarAlertas(3, usuarioApp);
                else
                    Snackbar.make(findViewById(R.id.activity_tipo_alertas), "Não há alertas de velocidade", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * tipo is the alert category handed to the service, 2 for panic and 3 for speed here; offline,
     * only a warning toast appears.
     */
    private void buscarAlertas(int tipo, UsuarioApp usuarioApp){
        if(ServiceConexaoInternet.isOnline(getApplicationContext())) {
            // The instance is not kept, so the whole request depends on what its constructor
            // starts.
            new BuscarAlertasService(TipoAlertasActivity.this, usuarioApp, tipo);
        }else{
            ToastManager.showWarning(getApplicationContext(), "Você está desconectado da internet!");
        }
    }

    /**
     * Gson returns null for a null string, so without the extra usuarioApp is null when passed to
     * the service.
     */
    private void fromIntent(String json){

        Gson gson = new Gson();
        Type type = new TypeToken<UsuarioApp>(){}.getType();
        usuarioApp = gson.fromJson(json,type);
    }
}
