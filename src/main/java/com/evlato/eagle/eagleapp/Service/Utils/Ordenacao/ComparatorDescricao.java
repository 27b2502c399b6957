/*
 * Orders Pontos by getPodescricao text using case-sensitive String.compareTo; a null value throws.
 */
package com.evlato.eagle.eagleapp.Service.Utils.Ordenacao;

import com.evlato.eagle.eagleapp.Entity.Pontos;

import java.util.Comparator;

public class ComparatorDescricao implements Comparator<Pontos>{

    @Override
    public int compare(Pontos o1, Pontos o2) {
        return o1.getPodescricao().compareTo(o2.getPodescricao());
    }
}
