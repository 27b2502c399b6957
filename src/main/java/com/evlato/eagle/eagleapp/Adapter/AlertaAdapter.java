/*
 * Each card gets its vehicle by scanning veiculos for the first one whose vemodulo equals the
 * alert's almodulo. The card shows the alert's date, the vehicle's plate and driver code, and a
 * speed text that falls back to the vehicle's maximum. A tap passes four JSON extras to the action
 * screen: the alert, the user, a Modulo carrying only the module code, and the vehicle.
 */
package com.evlato.eagle.eagleapp.Adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.evlato.eagle.eagleapp.Adapter.Holders.AlertaHolder;
import com.evlato.eagle.eagleapp.Model.Alerta;
import com.evlato.eagle.eagleapp.Model.Modulo;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.Model.Veiculo;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Rastreador.AcoesAlertaActivity;
import com.evlato.eagle.eagleapp.Rastreador.AlertasActivity;
import com.evlato.eagle.eagleapp.Service.Utils.ToastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lista os alertas com o veículo de cada um (o veículo cujo vemodulo é o almodulo do alerta).
 * Tocar num cartão abre AcoesAlertaActivity para aquele alerta.
 */
public class AlertaAdapter extends RecyclerView.Adapter<AlertaHolder> {

    /**
     * Kept by reference without copying; a null list makes getItemCount return 0, so
     * onBindViewHolder is never reached.
     */
    private final ArrayList<Alerta> alertas;
    private final UsuarioApp usuarioApp;
    /**
     * May be null; veiculoDoAlerta then returns null, so every card shows "Veículo não encontrado"
     * and taps only show a warning.
     */
    private final ArrayList<Veiculo> veiculos;
    /**
     * Serves both as the Toast context and as the activity that starts AcoesAlertaActivity.
     */
    private final AlertasActivity act;

    public AlertaAdapter(ArrayList<Alerta> alertas, UsuarioApp usuarioApp, ArrayList<Veiculo> veiculos, AlertasActivity act) {
        this.alertas = alertas;
        this.usuarioApp = usuarioApp;
        this.veiculos = veiculos;
        this.act = act;
    }

    @Override
    public AlertaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alerta_line_view, parent, false);
        return new AlertaHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlertaHolder holder, int position) {
        final Alerta alerta = alertas.get(position);
        // The lookup runs again on every bind, so its cost grows with the number of vehicles times
        // the number of cards bound.
        final Veiculo veiculo = veiculoDoAlerta(alerta);

        // A new formatter is built per bind; a null date leaves the field empty instead of
        // throwing.
        holder.data.setText(alerta.getAldatahora() != null
                ? new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(alerta.getAldatahora())
                : "");

        if (veiculo != null) {
            holder.placa.setText(veiculo.getVeplaca());
            // O veículo só traz o código do motorista, não o nome.
            holder.nome_motorista.setText(veiculo.getVemotorista() != 0
                    ? "Motorista: " + veiculo.getVemotorista()
                    : "Motorista: Não informado");
        } else {
            holder.placa.setText("Veículo não encontrado");
            holder.nome_motorista.setText("Motorista: Não informado");
        }

        // alinfoalerta é o texto do alerta (a velocidade no excesso); sem ele, a máxima do veículo.
        if (alerta.getAlinfoalerta() != null && !alerta.getAlinfoalerta().isEmpty()) {
            holder.velocidade.setText(alerta.getAlinfoalerta());
        } else if (veiculo != null && veiculo.getVevelocidademax() > 0) {
            holder.velocidade.setText("Máx: " + veiculo.getVevelocidademax() + " km/h");
        } else {
            holder.velocidade.setText("");
        }

        // The listener is replaced on every bind so that a recycled holder captures this
        // position's alert and vehicle, not those of the row it showed before.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AcoesAlertaActivity usa o veículo no mapa e no bloqueio, então sem ele não abre.
                if (veiculo == null) {
                    ToastManager.showWarning(act, "Veículo do alerta não encontrado!");
                    return;
                }
                iniciarActivityAcoes(alerta, veiculo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return alertas != null ? alertas.size() : 0;
    }

    // null quando nenhum veículo tem o módulo do alerta
    private Veiculo veiculoDoAlerta(Alerta alerta) {
        if (veiculos == null)
            return null;
        for (Veiculo veiculo : veiculos) {
            // The first match wins, so a later vehicle with the same module code is never shown
            // for that alert.
            if (veiculo.getVemodulo() == alerta.getAlmodulo())
                return veiculo;
        }
        return null;
    }

    private void iniciarActivityAcoes(Alerta alerta, Veiculo veiculo) {
        Gson gson = new Gson();

        // Only the code is set; every other Modulo field keeps its default before being
        // serialized.
        Modulo modulo = new Modulo();
        modulo.setMocodico(alerta.getAlmodulo());

        Intent intent = new Intent(act, AcoesAlertaActivity.class);
        // The receiving activity must read the extras under these exact keys: alerta, usuario_app,
        // modulo and veiculo.
        intent.putExtra("alerta", gson.toJson(alerta));
        intent.putExtra("usuario_app", gson.toJson(usuarioApp));
        intent.putExtra("modulo", gson.toJson(modulo));
        intent.putExtra("veiculo", gson.toJson(veiculo));
        act.startActivity(intent);
    }
}
