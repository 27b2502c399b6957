/*
 * Declares a callback that hands over a list of Pontos.
 */
package com.evlato.eagle.eagleapp.Adapter.Interface

import com.evlato.eagle.eagleapp.Entity.Pontos

interface GasStationRequest {
    fun pontosGasStation(gasPontosList : MutableList<Pontos>)
}
