package com.evlato.eagle.eagleapp.Service;

/**
 * Addresses of the backend. ROOT_URL is a setting: the system property "eagle.root_url", read once
 * when this class loads, with this machine as the default.
 */
public class Config {

    public static final String ROOT_URL = System.getProperty("eagle.root_url", "http://localhost:8080");

    public static final String LOGIN_URL = ROOT_URL + "/api/login";

    public static final String UPDATE_STATUS = ROOT_URL + "/api/alertas/status";
    public static final String UPDATE_STATUS_M = ROOT_URL + "/api/alertas/status_multiplos";
    public static final String BUSCAR_ALERTAS = ROOT_URL + "/api/alertas/buscar";
    public static final String BUSCAR_ALL_ALERTAS = ROOT_URL + "/api/alertas/buscar_todos";
    public static final String BUSCAR_COUNT_ALERTAS = ROOT_URL + "/api/alertas/contar";

    public static final String ATUALIZAR_PONTOS_URL = ROOT_URL + "/api/pontos/atualizar";
    public static final String BUSCAR_PONTOS = ROOT_URL + "/api/pontos/buscar";

    public static final String BUSCAR_VEICULOS = ROOT_URL + "/api/veiculos/buscar";
    public static final String BUSCAR_ULTIMA_POSICAO_VEICULOS = ROOT_URL + "/api/veiculos/ultima_posicao";
    public static final String BUSCAR_VEICULOS_BY_MODULO = ROOT_URL + "/api/veiculos/por_modulo";
    public static final String BUSCAR_ROTA_VEICULO = ROOT_URL + "/api/veiculos/rastro";
    public static final String BUSCAR_VEICULO_VELOCIDADE = ROOT_URL + "/api/veiculos/velocidade";
    public static final String BUSCAR_VEICULO_PARADAS = ROOT_URL + "/api/veiculos/paradas";
    public static final String BUSCAR_VEICULO_ACIONAMENTO_PORTAS = ROOT_URL + "/api/veiculos/portas";

    // Places-style search for gas stations: API_POSTO + LOCATION + "lat,lng" + "&" + RADIUS + metres
    // + "&" + TYPE + "&" + KEY_MAPS_API
    public static final String API_POSTO = ROOT_URL + "/maps/api/place/nearbysearch/json?";
    public static final String LOCATION = "location=";
    public static final String RADIUS = "radius=";
    public static final String TYPE = "type=gas_station";
    public static final String KEY_MAPS_API = "key=" + System.getProperty("eagle.maps_key", "");

    // Progress toasts of the background updates.
    public static final boolean SHOW_TOAST = false;
}
