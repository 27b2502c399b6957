/*
 * Merges several Pontos comparators into one: the first that tells two items apart decides, and
 * the rest only break ties.
 */
package com.evlato.eagle.eagleapp.Service.Utils.Ordenacao;

import com.evlato.eagle.eagleapp.Entity.Pontos;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PontosChainedComparator implements Comparator<Pontos> {
    private List<Comparator<Pontos>> listComparators;

    @SafeVarargs
    public PontosChainedComparator(Comparator<Pontos>... comparators) {
        // The list keeps the argument order, which is the priority order.
        this.listComparators = Arrays.asList(comparators);
    }

    @Override
    public int compare(Pontos pontos, Pontos t1) {
        // For example, distance then description: equal distances fall through to description
        // order; if every comparator returns 0 the items count as equal.
        for (Comparator<Pontos> pontosComparator : listComparators){
            int result = pontosComparator.compare(pontos, t1);
            if (result != 0){
                return result;
            }
        }
        return 0;
    }
}
