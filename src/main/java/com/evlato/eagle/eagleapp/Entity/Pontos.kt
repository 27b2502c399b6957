/*
 * Holds one point record: codes, description, type, latitude and longitude, address, a distance
 * kept as text and an isPosto flag, all copied from the constructor into mutable fields.
 */
package com.evlato.eagle.eagleapp.Entity

class Pontos(
    pocodigo: Int, pocodigoexterno: String, podescricao: String,
    pocodigocliente: Int, potipo: String, polatitude: Double,
    polongitude: Double, poendereco: String, distancia: String,
    isPosto:Boolean
) {

    var pocodigoexterno = ""
    var podescricao = ""
    var potipo = ""
    var poendereco = ""
    var distancia= ""
    var pocodigo = 0
    var pocodigocliente = 0
    var polatitude = 0.0
    var polongitude = 0.0
    /**
     * Declared without a default, so Kotlin requires the init block to assign it.
     */
    var isPosto: Boolean

    init {
        this.pocodigo = pocodigo
        this.pocodigoexterno = pocodigoexterno
        this.podescricao = podescricao
        this.pocodigocliente = pocodigocliente
        this.potipo = potipo
        this.polatitude = polatitude
        this.polongitude = polongitude
        this.poendereco = poendereco
        this.isPosto = isPosto
        this.distancia = distancia


    }
}
