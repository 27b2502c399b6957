/*
 * Reads route items' irstatus codes to pick the next open item, test completion and tally
 * progress, keeping no state.
 */
package com.evlato.eagle.eagleapp.Service

import com.evlato.eagle.eagleapp.Model.ItensRotas

class RotaService{
    /**
     * First item in list order whose status is neither F nor P, or null if none.
     */
    fun descobrirProximo(itensRotas: List<ItensRotas>):ItensRotas? {

        for (rota in itensRotas){

            if(rota.irstatus != "F" && rota.irstatus != "P"){
                return rota
            }

        }
        return null
    }

    fun isFinishRoute (itensRotas: List<ItensRotas>): Boolean{

        var status = 0
        for (rota in itensRotas){

            if(rota.irstatus == "F"){
                status++
            }

        }

        // Completion means every status is F; an empty list yields true because zero equals size
        // zero.
        if(status == itensRotas.size){
            return true
        }
        return false
    }

    /**
     * Retornará um array com os valores de finalizados[0], justificados[1], aguardando[2]
     */
    fun counterItens(itensRotas: List<ItensRotas>): List<Int>{

        var finalizados = 0
        var justificados = 0
        var aguardando = 0

        for (rota in itensRotas){

            if(rota.irstatus == "F"){
                finalizados++
            }

            if(rota.irstatus != "F" && rota.irstatus != "P" && rota.irjustificativa == null){
                aguardando++
            }

            // Counts are not exclusive: an F item with a justification adds to both.
            if(rota.irjustificativa != null){
                justificados++
            }
        }

        return arrayListOf<Int>(finalizados, justificados, aguardando)
    }
}
