/*
 * RecyclerView view holder that looks up an alert card's text views and its CardView once per
 * inflated row, so binding code can set them without repeated findViewById calls.
 */
package com.evlato.eagle.eagleapp.Adapter.Holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlato.eagle.eagleapp.R;

public class AlertaHolder extends RecyclerView.ViewHolder {

    public TextView data,placa,nome_motorista,velocidade;
    public CardView cardView;


    public AlertaHolder(View v) {
        super(v);

        // Each of these ids must exist in the inflated layout, or the matching field stays null.
        data= (TextView) v.findViewById(R.id.id_tv_data);
        placa= (TextView) v.findViewById(R.id.id_tvplaca);
        nome_motorista=(TextView) v.findViewById(R.id.id_tv_nome_motorista);

        velocidade=(TextView) v.findViewById(R.id.id_tv_velocidade);
        cardView = (CardView) v.findViewById(R.id.card_view_alerta);
    }



}
