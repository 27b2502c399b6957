package com.evlato.eagle.eagleapp.Service.Utils.Ordenacao;

import com.evlato.eagle.eagleapp.Entity.Pontos;

import java.util.Comparator;

public class ComparatorDistance implements Comparator<Pontos>{

    @Override
    public int compare(Pontos o1, Pontos o2) {
        return o1.getDistancia().replace(",", ".").compareTo(o2.getDistancia().replace(",", "."));
    }
}
