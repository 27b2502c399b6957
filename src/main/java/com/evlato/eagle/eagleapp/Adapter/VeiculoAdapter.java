/*
 * Shows each Veiculo as a card with its description and plate, and reports the user's pick back
 * through SharedPreferences. A tap stores the vehicle's id under "id_veic_selecionado" and
 * finishes the hosting activity, so whatever reads that preference afterwards sees the choice. The
 * vehicle list is held by reference and read on every bind and count.
 */
package com.evlato.eagle.eagleapp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.evlato.eagle.eagleapp.Adapter.Holders.VeiculoHolder;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.Model.Veiculo;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Rastreador.MapsRastreadorActivity;

import java.util.ArrayList;
import java.util.Locale;

public class VeiculoAdapter extends RecyclerView.Adapter<VeiculoHolder> {

    // Atributo com a lista de veículos
    private final ArrayList<Veiculo> veiculos;


    /**
     * Only serialized into the extras built by iniciarActiityVeiculo.
     */
    private final UsuarioApp usuarioApp;

    // Construtor da classe
    public VeiculoAdapter(ArrayList<Veiculo> veiculos, UsuarioApp usuarioApp) {
        this.veiculos = veiculos;
        this.usuarioApp = usuarioApp;
    }

    @Override
    public VeiculoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Infla o layout do elemento da lista criando uma nova View
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.main_line_view, parent, false);

        // Cria e retorna uma nova instância de VeiculoHolder passando a View criada acima
        return new VeiculoHolder(view);
    }

    @Override
    public void onBindViewHolder(VeiculoHolder holder, int position) {

        // Formats with the default locale; "%s" turns a null description or plate into the text
        // "null".
        holder.title.setText(String.format(Locale.getDefault(), "%s", veiculos.get(position).getVedescricao()));
        holder.text.setText(String.format(Locale.getDefault(), "%s", veiculos.get(position).getVeplaca()));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes asynchronously, and the view's context must be an Activity or the
                // cast below throws ClassCastException.
                SharedPreferences prefVeiculoSelecionado = v.getContext().getSharedPreferences("id_veic_selecionado", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefVeiculoSelecionado.edit();
                editor.putInt("id_veic_selecionado",veiculos.get(position).getId());
                editor.apply();
                ((Activity) v.getContext()).finish();
            }
        });
    }

    /**
     * After the removal, rows from position onward are rebound so their click listeners capture
     * the shifted positions; e.g. removing index 2 of five rebinds starting at 2 with a count of
     * 4.
     */
    private void removerItem(int position) {
        veiculos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, veiculos.size());
    }

    /**
     * Vehicle and user travel as Gson JSON strings, plus the vehicle's vecodigo as "id_veic";
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start MapsRastreadorActivity.
     */
    private void iniciarActiityVeiculo(Context contexto, Veiculo veiculo) {
        Gson gson = new Gson();
        String json = gson.toJson(veiculo);
        String usuarioApp = gson.toJson(this.usuarioApp);
        Intent intent = new Intent(contexto, MapsRastreadorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("veiculo", json);
        intent.putExtra("id_veic", veiculo.getVecodigo());
        intent.putExtra("usuario_app", usuarioApp);
        contexto.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return veiculos != null ? veiculos.size() : 0;
    }
}
