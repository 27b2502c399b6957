package com.evlato.eagle.eagleapp.Adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evlato.eagle.eagleapp.R
import com.evlato.eagle.eagleapp.Rastreador.Fragments.ListPontosF
import com.evlato.eagle.eagleapp.Rastreador.MapsPontosActivity
import java.io.Serializable

/**
 * listImg is read at each row's place in frag.list (all categories), so it needs an entry for each
 * category; the row count comes from list alone.
 */
class PontosAdapter(var frag: ListPontosF, var list: List<String>,
                    var listImg: List<Int>, var context: Context): RecyclerView.Adapter<PontosAdapter.PontosHolder>(), Serializable{

    /**
     * Holds only the most recently inflated row.
     */
    lateinit var myView: View
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PontosHolder {
        myView = LayoutInflater.from(parent!!.context).inflate(R.layout.items_pontos, parent, false)
        return PontosHolder(myView)
    }

    override fun getItemCount(): Int {
       return list.size
    }

    override fun onBindViewHolder(holder: PontosHolder?, position: Int) {
        holder!!.ponto.text = list[position]
        // A filtered list keeps each row's icon and category from its place in the full list.
        holder.pontoImg.setImageResource(listImg[frag.list.indexOf(list[position])])
        holder.linear.setOnClickListener (object: View.OnClickListener{
            override fun onClick(view: View?) {

                val intent = Intent(context, MapsPontosActivity::class.java)
                val bundle = Bundle()
                // The cast throws ClassCastException if usuarioApp is not Serializable.
                bundle.putSerializable("usuarioApp", frag.act.usuarioApp as Serializable)
                // Only categories 0 to 3 put "position"; any other leaves the key out of the bundle.
                when(frag.list.indexOf(list[position])){

                    0-> bundle.putInt("position", 0)
                    1-> bundle.putInt("position", 1)
                    2-> bundle.putInt("position", 2)
                    3-> bundle.putInt("position", 3)
                }
                intent.putExtras(bundle)
                // The result comes back to frag.act with request code 1.
                frag.act.startActivityForResult(intent, 1)

            }
        })
    }


    class PontosHolder(itemView: View?): RecyclerView.ViewHolder(itemView){
        var ponto = itemView!!.findViewById<TextView>(R.id.txtPontos)
        var pontoImg = itemView!!.findViewById<ImageView>(R.id.imgPonto)
        var linear = itemView!!.findViewById<LinearLayout>(R.id.lLayout)
    }


}
