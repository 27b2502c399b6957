/*
 * Callback that receives two lists of Alerta objects and a list of strings in one call.
 */
package com.evlato.eagle.eagleapp.Adapter.Interface;

import com.evlato.eagle.eagleapp.Entity.Alerta;

import java.util.List;

public interface AlertaCallback {

    public void getAllAlerta(List<Alerta> alertaList, List<Alerta> listCombustivel, List<String> stringList);

}
