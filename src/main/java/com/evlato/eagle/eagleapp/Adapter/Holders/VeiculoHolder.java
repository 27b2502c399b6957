/*
 * RecyclerView view holder that keeps a vehicle card's title, description and CardView from the
 * moment the row view is created, for reuse on every bind.
 */
package com.evlato.eagle.eagleapp.Adapter.Holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlato.eagle.eagleapp.R;

public class VeiculoHolder extends RecyclerView.ViewHolder {

    public ImageButton deleteButton;
    public ImageButton moreButton;
    public TextView title;
    public TextView text;
    public CardView cardView;


    public VeiculoHolder(View v) {
        super(v);

        // Any id missing from the inflated layout leaves its field null.
        title = (TextView) v.findViewById(R.id.main_card_title);
        text = (TextView) v.findViewById(R.id.main_card_desc);
        cardView = (CardView) v.findViewById(R.id.card_view_veiculo);
    }



}
