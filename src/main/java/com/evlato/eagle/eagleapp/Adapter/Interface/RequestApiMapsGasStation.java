/*
 * Callback that receives a list of strings in a single call.
 */
package com.evlato.eagle.eagleapp.Adapter.Interface;

import java.util.List;

public interface RequestApiMapsGasStation {

    public void callbackStation(List<String> stations);

}
