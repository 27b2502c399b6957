package com.evlato.eagle.eagleapp.Service.Retrofit.Entity

/*
    Classe referente a Rotas, ItensRotas e Justificativas
 */
class RotasItensRotasJustificativas{

    /**
     * Each list stays null, not empty, when its key is absent.
     */
    var rotas:List<Rotas>? = null
    var itensRotas:List<ItensRotas>? = null
    var justificativas:List<Justificativas>? = null
}
