package com.evlato.eagle.eagleapp.Service.Retrofit

/**
 * Retrofit resolves these against Config.ROOT_URL. A leading '/' replaces the base URL's own path.
 */
object ConstUrls {
    /**
     * Não pode ter '/' no final;
     * Pode ter '/' no inicial
     */
    const val SEND_EVENTOS_APP_ERRO = "/api/eventos_erro/saveErro"
    const val ITENSROTA_ROTA_JUSTIFICATIVA = "/api/rotas"
    const val BILHETE_UPDATE = "/api/bilhetes/updateBilhetes"
    const val RESPONSE_ERROR_EVENTOS_APP = "/api/eventos/inserir_eventos_app"
    const val IGNICAO_VEICULO_UPDATE = "/api/bilhetes/updateIgnicaoVeiculo"
}
