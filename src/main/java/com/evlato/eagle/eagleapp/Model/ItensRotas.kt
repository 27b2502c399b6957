/*
 * Holds one item of a route: nullable ids, name, plate, order, status and external code, plus
 * links to its Rotas, GeoPoint and Justificativas objects, and weight and cubage values.
 */
package com.evlato.eagle.eagleapp.Model

class ItensRotas(
    irCodigo: Int?,
    irCliente: Int?,
    irNome: String?,
    irPlaca: String?,
    irOrdem: Int?,
    irStatus: String?,
    irCodigoExterno: String?,
    rota: Rotas?,
    ponto: GeoPoint?,
    justificativa: Justificativas?,
    cubagem:Double,
    peso: Double
) {
    /**
     * Each nullable field takes null from the constructor unchanged, so callers must check before
     * use.
     */
    var ircodigo: Int? = null
    var ircliente: Int? = null
    var irnome: String? = null
    var irplaca: String? = null
    var irordem: Int? = null
    var irstatus: String? = null
    var ircodigoexterno: String? = null
    var irrota: Rotas? = null
    var irponto: GeoPoint? = null
    var irjustificativa: Justificativas? = null
    var irpeso = 0.0
    var ircubagem = 0.0

    init {
        this.ircodigo = irCodigo
        this.ircliente = irCliente
        this.irnome = irNome
        this.irplaca = irPlaca
        this.irordem = irOrdem
        this.irstatus = irStatus
        this.ircodigoexterno = irCodigoExterno
        this.irrota = rota
        this.irponto = ponto
        this.irjustificativa= justificativa
        // Cubage and weight are non-null doubles, unlike the other fields.
        this.ircubagem = cubagem
        this.irpeso = peso

    }
}
