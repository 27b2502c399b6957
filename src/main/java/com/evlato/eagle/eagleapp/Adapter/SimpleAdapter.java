package com.evlato.eagle.eagleapp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlato.eagle.eagleapp.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter that shows each string of itens in one recycler_simple row.
 */
public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleHolder>{
    // Atributo com a lista de itens passada como parâmetro
    private ArrayList<String> itens;

    // Construtor da classe
    public SimpleAdapter(
            ArrayList<String> itens,
            Context contex) {

        // The list is kept by reference, not copied. Changes made by the caller appear only after
        // a notify call on this adapter.
        this.itens = itens;
    }

    /**
     * Método invocado sempre que o RecyclerView precisar criar um novo {@link SimpleHolder}
     * para representar um item
     * Um <code>SimpleHolder</code> representa um único layout de elemento da lista
     * */
    /**
     * Seu trabalho neste método é inflar o layout de um item da lista e retornar um novo
     * holder para este item
     */
    @Override
    public SimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Infla o layout do elemento da lista criando uma nova View
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_simple, parent, false);

        // Cria e retorna uma nova instância de SimpleHolder
        return new SimpleHolder(view);
    }

    /**
     * Método que associa um holder aos dados em uma determinada posição.
     * Faz um bind das informações do layout e do objeto que vão popular o layout na posição solicitada
     */
    @Override
    public void onBindViewHolder(SimpleHolder holder, int position) {


        // Associa o texto do item ao layout.
        holder.texto.setText((itens.get(position).toString()));
    }

    /**
     * Método que tem como objetivo retornar a quantidade de itens da lista
     */
    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of throwing.
        return itens != null ? itens.size() : 0;
    }

    /**
     * Classe que representa um único layout para exibir um item da lista
     */
    public class SimpleHolder extends RecyclerView.ViewHolder{

        // Atributo para a TextView item
        public TextView texto;

        /**
         * recycler_simple must contain a TextView with id id_texto, otherwise texto is null and
         * binding fails.
         */
        public SimpleHolder(View itemView) {
            super(itemView);

            // Recupera a TextView do XML.
            texto = (TextView)itemView.findViewById(R.id.id_texto);


        }
    }
}
