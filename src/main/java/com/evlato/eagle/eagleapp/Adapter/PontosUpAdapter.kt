/*
 * Shows Pontos rows in a RecyclerView and filters them from the activity's SearchView.
 * pontosUpList holds the rows on screen, while pontosContextList keeps the list given to the
 * constructor, so each query filters the full set rather than the last result. Binding a row also
 * changes views owned by the activity: it shows the recycler container and the search field, and
 * registers the search listeners again. The location listener only stores the latest fix in
 * location, which this adapter never reads.
 */
package com.evlato.eagle.eagleapp.Adapter

import android.content.Context
import android.location.Location
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.location.LocationListener
import com.evlato.eagle.eagleapp.Entity.Pontos
import com.evlato.eagle.eagleapp.R
import com.evlato.eagle.eagleapp.Rastreador.Fragments.ListPontosF
import com.evlato.eagle.eagleapp.Rastreador.MapsPontosActivity

class PontosUpAdapter(pontosUpList: List<Pontos>, var img: Int, mContext: Context,  var act: MapsPontosActivity): RecyclerView.Adapter<PontosUpAdapter.PontosHolder>()
        , LocationListener {

    var location: Location? = null

    var pontosUpList = pontosUpList
    /**
     * Starts as the same list as pontosUpList. Filtering replaces pontosUpList with a new
     * ArrayList and never reassigns this one, so clearing the query brings back every point.
     */
    var pontosContextList = pontosUpList
     override fun onLocationChanged(location: Location?) {
         // The fix may be null; it is stored as given, and a later call overwrites it.
         this.location = location
     }

     override fun getItemCount(): Int {
        // Counts the filtered list, so a query that matches nothing leaves no rows, and no bind
        // runs to show noData or the placeholder.
        return pontosUpList.size
    }

    lateinit var myView: View

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PontosHolder {
        // myView keeps only the most recently inflated row; each holder keeps its own view.
        myView = LayoutInflater.from(parent!!.context).inflate(R.layout.row_pontos, parent, false)
        return PontosHolder(myView)
    }

    override fun onBindViewHolder(holder: PontosHolder?, position: Int) {

       var pontos = pontosUpList[position]

        // Every bind, including rebinds while scrolling, sets isFirst to false.
        act.isFirst = false

        holder!!.title.text = pontos.podescricao

        holder.km.text = pontos.distancia

        holder.progressBar.visibility = View.GONE
        act.findViewById<LinearLayout>(R.id.rl_recycler)
                .visibility = View.VISIBLE

        holder.rlPontosRow.visibility = View.VISIBLE

        holder.noData.visibility = View.GONE

        // Every row gets the same drawable, the one passed to the constructor.
        holder.img.setImageResource(img)


        holder.subtitle.text = pontos.poendereco

        // Both an empty address and the literal text "null" show "Sem endereço".
        if(pontos.poendereco.equals("") || pontos.poendereco.equals("null")){

            holder.subtitle.text = "Sem endereço"
        }else{

            holder.subtitle.text = pontos.poendereco

        }

        holder.txtKm.text = "Km distante"
        holder.txtPipe.text = "|"

        // Shown again on each bind, so a later bind of a normal row undoes the placeholder hiding
        // it below.
        act.findViewById<SearchView>(R.id.search)!!
                .visibility = View.VISIBLE

            // Placeholder entry shown when there is no data
            if(pontos.pocodigo  == 185267 ){

                holder.title.text = "Não há informações"
                holder.subtitle.visibility = View.GONE
                holder.km.visibility = View.GONE


                holder.txtPipe.visibility = View.GONE

                act.findViewById<SearchView>(R.id.search)
                        .visibility = View.GONE
                holder.txtKm.visibility = View.GONE
            }

        holder.progressBar.visibility = View.GONE

        try{
           // Any IndexOutOfBoundsException from registering the listeners is dropped, so the bind
           // still finishes.
           search(holder)
        }catch (e: IndexOutOfBoundsException){
            e.message
        }

    }


    /**
     * Replaces both SearchView listeners on each call, and every bind calls it, so only the latest
     * registration is active. The holder argument is not read.
     */
    fun search(holder: PontosHolder?){


            act.findViewById<SearchView>(R.id.search)!!
            .setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener{
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    // The soft keyboard resizes the window. notifyDataSetChanged then rebinds the
                    // visible rows, and each rebind calls search again.
                    act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

                    notifyDataSetChanged()
                }

            })

            act.findViewById<SearchView>(R.id.search)!!
            .setOnQueryTextListener(object: SearchView.OnQueryTextListener{
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Returning false leaves the submit to SearchView's default handling.
                    // Filtering happens only as the text changes.
                    return false
                }

                // A point matches if its title, address or distance contains the query. The fields
                // and the query are lowercased and passed through removerAcentos. Each point is
                // added at most once, and an empty query keeps every point. newText!! throws if
                // the text is null.
                override fun onQueryTextChange(newText: String?): Boolean {

                    Log.d("teste ",  newText)
                    val list = ArrayList<Pontos>()
                    val busca = ListPontosF.removerAcentos(newText!!.toLowerCase())
                    for (pontos in pontosContextList){
                        val title = ListPontosF.removerAcentos(pontos.podescricao.toLowerCase())
                        val subtitle = ListPontosF.removerAcentos(pontos.poendereco.toLowerCase())
                        val km = ListPontosF.removerAcentos(pontos.distancia.toLowerCase())
                        if(title.contains(busca)){
                            list.add(pontos)
                            }else if(subtitle
                                .contains(busca)){
                            list.add(pontos)
                        }else if(km.contains(busca)){
                            list.add(pontos)
                        }
                       Log.d("sim ", list.size.toString())

                    }
                    Log.d("list ", list.size.toString())

                    // For example, the query "Rua" becomes "rua" and matches every point whose
                    // address contains "rua". Those points become the rows until the next change.
                    pontosUpList = list
                    notifyDataSetChanged()

                    return true
                }

            })
    }

    class PontosHolder(itemView: View?): RecyclerView.ViewHolder(itemView){

        /**
         * Each view is found once per holder. A cast throws if the layout gives an id to a view of
         * another type.
         */
        var img  = itemView!!.findViewById<View>(R.id.imgPontoUp) as ImageView
        var title = itemView!!.findViewById<View>(R.id.txtTitlePontosUp) as TextView
        var km = itemView!!.findViewById<View>(R.id.txtKmPontosUp) as TextView
        var subtitle =  itemView!!.findViewById<View>(R.id.txtSubtitlePontosUp) as TextView
        var noData =   itemView!!.findViewById<View>(R.id.txtNoData) as TextView
        var rlPontosRow = itemView!!.findViewById<View>(R.id.rlPontosRow) as RelativeLayout
        var progressBar = itemView!!.findViewById<View>(R.id.progressPontos) as ProgressBar
        var txtKm = itemView!!.findViewById<View>(R.id.txtKm) as TextView
        var txtPipe = itemView!!.findViewById<View>(R.id.Txtpipe) as TextView
    }

}
