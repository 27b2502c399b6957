/*
 * A serializable bean with no logic: after the no-arg constructor every field holds its default (0
 * or null) until a setter fills it. It can be serialized whole, nested GeoPoint included, because
 * GeoPoint is also Serializable.
 */
package com.evlato.eagle.eagleapp.Model;

import java.io.Serializable;

/**
 * Um registro de ponto_referencia: o ponto no mapa, o raio em metros, o tipo (potipo) e a
 * descrição.
 */
public class PontoReferencia implements Serializable {

    private int id;
    /**
     * Null until setPoint is called; the GeoPoint keeps its own nullable raio, separate from this
     * one.
     */
    private GeoPoint point;
    /**
     * A primitive int, so an unset radius reads as 0 rather than null.
     */
    private int raio;
    private String tipo;
    private String descricao;

    public PontoReferencia() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public int getRaio() {
        return raio;
    }

    public void setRaio(int raio) {
        this.raio = raio;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
