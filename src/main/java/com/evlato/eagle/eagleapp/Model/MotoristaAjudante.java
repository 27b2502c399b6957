/*
 * Stores an id, two further ints, four Strings and a GeoPoint as a mutable, serializable bean
 * whose getters return what the constructor or setters last stored.
 */
package com.evlato.eagle.eagleapp.Model;

import java.io.Serializable;

/**
 * Java serialization succeeds only if ultimaPosicao is null or GeoPoint is itself Serializable;
 * otherwise writing the object throws NotSerializableException.
 */
public class MotoristaAjudante implements Serializable {
    private int id;
    private int prefixoVeiculo;
    /**
     * The four String fields default to "" so the no-argument constructor never leaves them null,
     * while ultimaPosicao starts as null.
     */
    private String name = "";
    private String placaVeiculo = "";
    private GeoPoint ultimaPosicao;
    private String codigo_motorista_ajudante = "";
    private int mtcodigo;
    private String auth_token = "";

    public MotoristaAjudante() {
    }

    /**
     * Parameter order differs from field order: auth_token comes before mtcodigo, so a call passes
     * the token seventh and the int eighth.
     */
    public MotoristaAjudante(int id, int prefixoVeiculo, String name, String placaVeiculo
            , GeoPoint ultimaPosicao, String codigo_motorista_ajudante, String auth_token, int mtcodigo) {
        this.id = id;
        this.prefixoVeiculo = prefixoVeiculo;
        this.name = name;
        this.placaVeiculo = placaVeiculo;
        this.ultimaPosicao = ultimaPosicao;
        this.codigo_motorista_ajudante = codigo_motorista_ajudante;
        this.auth_token = auth_token;
        this.mtcodigo = mtcodigo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPrefixoVeiculo() {
        return prefixoVeiculo;
    }

    public void setPrefixoVeiculo(int prefixoVeiculo) {
        this.prefixoVeiculo = prefixoVeiculo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlacaVeiculo() {
        return placaVeiculo;
    }

    public void setPlacaVeiculo(String placaVeiculo) {
        this.placaVeiculo = placaVeiculo;
    }

    public GeoPoint getUltimaPosicao() {
        // Returns null when no position has been set, so callers need to check before reading it.
        if (this.ultimaPosicao == null)
            return null;
        return ultimaPosicao;
    }

    public void setUltimaPosicao(GeoPoint ultimaPosicao) {
        this.ultimaPosicao = ultimaPosicao;
    }

    public String getCodigo_motorista_ajudante() {
        return codigo_motorista_ajudante;
    }

    public void setCodigo_motorista_ajudante(String codigo_motorista_ajudante) {
        this.codigo_motorista_ajudante = codigo_motorista_ajudante;
    }

    public int getMtcodigo() {
        return mtcodigo;
    }

    public void setMtcodigo(int mtcodigo) {
        this.mtcodigo = mtcodigo;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }
}
