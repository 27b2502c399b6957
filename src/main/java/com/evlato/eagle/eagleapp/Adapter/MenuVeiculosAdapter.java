/*
 * Holds two lists: the full vehicle list and the rows currently shown, which start as the same
 * reference. The single Filter builds a new list on a worker thread, and publishResults swaps it
 * in on the UI thread. Rows are raw ArrayLists read by index and cast as they are used. Clicks
 * resolve their row from the shown list at click time, so they follow whatever filter is active.
 */
package com.evlato.eagle.eagleapp.Adapter;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Service.Utils.ToastManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lista de veículos do menu lateral. Cada elemento de veiculos é a lista posicional montada em
 * MainRastreadorActivity.callVolley: 1 vedescricao, 2 veplaca, 4 latitude, 5 longitude, 9
 * veprefixo. Tocar numa linha centraliza o mapa no veículo e fecha o menu.
 */
public class MenuVeiculosAdapter extends RecyclerView.Adapter<MenuVeiculosAdapter.ViewHolder> implements Filterable {

    /**
     * Each element must be an ArrayList with at least ten entries, because the filter reads index
     * 9; a shorter row throws IndexOutOfBoundsException as soon as a non-empty search runs.
     */
    private final ArrayList veiculos;
    // Linhas exibidas: a própria lista veiculos sem filtro, ou as que passaram no filtro.
    private ArrayList veiculosFiltrados;
    /**
     * May be null; irParaVeiculo then skips the camera move but still closes the drawer when dl is
     * set.
     */
    private final GoogleMap map;
    private final DrawerLayout dl;
    /**
     * Used only for the "Veículo sem posição" toast.
     */
    private final Context context;
    /**
     * Created lazily by getFilter and reused afterwards.
     */
    private Filter filtro;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPlaca;
        public TextView tvDescricao;

        public ViewHolder(View v) {
            super(v);
            tvPlaca = (TextView) v.findViewById(R.id.tv_menu_placa);
            tvDescricao = (TextView) v.findViewById(R.id.tv_menu_descricao);
        }
    }

    // map e dl são null quando ListVeiculosF monta a lista antes de setAttr.
    public MenuVeiculosAdapter(ArrayList veiculos, GoogleMap map, DrawerLayout dl, Context context) {
        this.veiculos = veiculos;
        // Sharing the reference means the unfiltered state shows every vehicle without a copy.
        this.veiculosFiltrados = veiculos;
        this.map = map;
        this.dl = dl;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_veiculos_row, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        // Set once per holder rather than per bind; the position is read at click time because the
        // holder is reused for other rows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION occurs while the row is being removed or the data is being reset, so
                // such a click is ignored.
                if (position != RecyclerView.NO_POSITION)
                    irParaVeiculo((ArrayList) veiculosFiltrados.get(position));
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ArrayList veic = (ArrayList) veiculosFiltrados.get(position);
        holder.tvPlaca.setText(String.valueOf(veic.get(2)));
        holder.tvDescricao.setText(String.valueOf(veic.get(1)));
    }

    @Override
    public int getItemCount() {
        return veiculosFiltrados != null ? veiculosFiltrados.size() : 0;
    }

    private void irParaVeiculo(ArrayList veic) {
        // Both values must be Numbers; a String in slot 4 or 5 throws ClassCastException here.
        double latitude = ((Number) veic.get(4)).doubleValue();
        double longitude = ((Number) veic.get(5)).doubleValue();

        // Latitude 0 é veículo sem posição, como no mapa do rastreador.
        if (latitude == 0) {
            ToastManager.showWarning(context, "Veículo sem posição");
            return;
        }

        if (map != null)
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
        if (dl != null)
            dl.closeDrawers();
    }

    @Override
    public Filter getFilter() {
        // Um só Filter, para que buscas seguidas sejam publicadas na ordem em que foram digitadas.
        if (filtro == null) {
            filtro = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // The search text is trimmed and lowercased; for example "  ABC " becomes
                    // "abc", which matches the plate "abc1234".
                    String busca = constraint != null ? constraint.toString().trim().toLowerCase(Locale.getDefault()) : "";

                    // An empty search returns the original list itself, so publishing it restores
                    // veiculosFiltrados to the same reference as veiculos.
                    if (busca.isEmpty() || veiculos == null) {
                        results.values = veiculos;
                        results.count = veiculos != null ? veiculos.size() : 0;
                        return results;
                    }

                    ArrayList<Object> encontrados = new ArrayList<>();
                    for (Object item : veiculos) {
                        ArrayList veic = (ArrayList) item;
                        // Plate, description and prefix are tested in that order, and the first
                        // match stops the checks for that row.
                        if (contem(veic.get(2), busca) || contem(veic.get(1), busca) || contem(veic.get(9), busca))
                            encontrados.add(veic);
                    }
                    results.values = encontrados;
                    results.count = encontrados.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the shown list reference and redraws every row; click positions
                    // then index into this new list.
                    veiculosFiltrados = (ArrayList) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filtro;
    }

    // placa, descrição ou prefixo contendo o texto buscado, sem diferenciar maiúsculas
    private static boolean contem(Object campo, String busca) {
        // A null field never matches; other values are compared through toString, so a numeric
        // prefix 123 matches the search "12".
        return campo != null && campo.toString().toLowerCase(Locale.getDefault()).contains(busca);
    }
}
