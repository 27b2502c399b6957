/*
 * Callback that receives one list of Pontos plus separate lists named Saidas and Retornos.
 */
package com.evlato.eagle.eagleapp.Adapter.Interface;

import com.evlato.eagle.eagleapp.Entity.Pontos;

import java.util.List;

public interface PontosCallback {

    public void pontosRequest(List<Pontos> pontosList,List<Pontos> Saidas,List<Pontos> Retornos);

}
