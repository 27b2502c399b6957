/*
 * Shows action cards for one alert. onCreate reads the "alerta", "usuario_app", "modulo" and
 * "veiculo" extras as JSON strings, rebuilds them with Gson into fields, then attaches the click
 * listeners. The map card serializes the vehicle and user again and opens MapsRastreadorActivity.
 * The block card asks for confirmation and names the plate, and the call card shows a toast. The
 * listeners read the fields when a card is tapped, not when they are attached.
 */
package com.evlato.eagle.eagleapp.Rastreador;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evlato.eagle.eagleapp.Model.Alerta;
import com.evlato.eagle.eagleapp.Model.Modulo;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.Model.Veiculo;
import com.evlato.eagle.eagleapp.R;

import java.lang.reflect.Type;

public class AcoesAlertaActivity extends AppCompatActivity {


    private CardView cvMapa;
    private CardView cvBloquear;
    private CardView cvSirene;
    private CardView cvLigar;
    private Alerta alerta;
    private Veiculo veiculo;
    private UsuarioApp usuarioApp;
    private Modulo modulo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before every findViewById below, otherwise those lookups find
        // no views.
        setContentView(R.layout.activity_acoes_alerta);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);

        String alertaIntent = getIntent().getStringExtra("alerta");
        String usuarioOnIntent = getIntent().getStringExtra("usuario_app");
        String moduloIntent =  getIntent().getStringExtra("modulo");
        String veiculoIntent = getIntent().getStringExtra("veiculo");

        // Gson returns null for a null string, so each field ends up null when the caller did not
        // send that key.
        dadosFromIntent(alertaIntent, usuarioOnIntent, moduloIntent, veiculoIntent);

        cvMapa = (CardView) findViewById(R.id.id_ver_mapa);
        cvBloquear = (CardView) findViewById(R.id.id_bloquear);
        cvSirene = (CardView) findViewById(R.id.id_sirene);
        cvLigar = (CardView) findViewById(R.id.id_ligar);

        // Runs after the four CardView lookups, because it calls setOnClickListener on those
        // fields.
        clickListners();




    }

    private void clickListners(){
        cvMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarActiityVeiculo(AcoesAlertaActivity.this, veiculo);
            }
        });
        cvBloquear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the plate from the deserialized vehicle, so this card needs the "veiculo"
                // extra to have held a vehicle object.
                confirmarAcao( veiculo.getVeplaca().toString() );
            }
        });
        cvLigar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Acao ligar para motorista", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dadosFromIntent(String alertaIntent, String usuarioOnIntent, String moduloIntent, String veiculoIntent){
        Gson gson = new Gson();
        // Each TypeToken captures its target class as a Type. For these non-generic classes this
        // has the same effect as passing the class itself.
        Type type = new TypeToken<Alerta>(){}.getType();
        Type typeApp = new TypeToken<UsuarioApp>(){}.getType();
        Type typeModulo = new TypeToken<Modulo>(){}.getType();
        Type typeVeiculo = new TypeToken<Veiculo>(){}.getType();


        alerta = gson.fromJson(alertaIntent, type);
        usuarioApp = gson.fromJson(usuarioOnIntent, typeApp);
        modulo = gson.fromJson(moduloIntent, typeModulo);
        veiculo = gson.fromJson(veiculoIntent, typeVeiculo);

    }

    /**
     * The veiculo parameter shadows the field of the same name; clickListners passes the field.
     * Vehicle and user go on as JSON strings under the same keys this screen reads, plus the
     * vehicle's vecodigo as the int extra "id_veic".
     */
    private void iniciarActiityVeiculo(Context context, Veiculo veiculo){

        Gson gson = new Gson();
        String veiculoIntent = gson.toJson(veiculo);
        String usuarioOnIntent = gson.toJson(usuarioApp);

        Intent intent = new Intent(context, MapsRastreadorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("veiculo", veiculoIntent);
        intent.putExtra("id_veic", veiculo.getVecodigo());
        intent.putExtra("usuario_app", usuarioOnIntent);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a new dialog on each tap, with the plate appended straight after the colon. Cancel
     * only closes the dialog.
     */
    private void confirmarAcao(String placa){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Deseja bloquear o veículo com placas:"+placa);
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "Ação bloquear veículo", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setTitle("Confirmação de Operação");
        builder.show();
    }
}
