/*
 * Orders Pontos numerically by their distance string, accepting a comma decimal separator, so
 * "2,5" becomes 2.5 and sorts before "10".
 */
package com.evlato.eagle.eagleapp.Service.Utils.Ordenacao;

import com.evlato.eagle.eagleapp.Entity.Pontos;

import java.util.Comparator;

public class ComparatorDistance implements Comparator<Pontos>{

    @Override
    public int compare(Pontos o1, Pontos o2) {
        return Double.compare(Double.parseDouble(o1.getDistancia().replace(",", ".")), Double.parseDouble(o2.getDistancia().replace(",", ".")));
    }
}
