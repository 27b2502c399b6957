/*
 * Groups a Date, a MotoristaAjudante, a PontoReferencia and a GeoPoint under one int id as a
 * mutable bean; it keeps references to those objects rather than copies, so changes made to them
 * elsewhere show through its getters.
 */
package com.evlato.eagle.eagleapp.Model;

import java.util.Date;

/**
 * This class does not implement Serializable, although the MotoristaAjudante it holds does.
 */
public class AlmocoJanta {
    private int id;
    private Date date;
    private MotoristaAjudante motoristaAjudante;
    private PontoReferencia pontoReferencia;
    private GeoPoint position;

    /**
     * After this constructor every reference field is null and id is 0, so callers need a null
     * check before using the linked objects.
     */
    public AlmocoJanta() {
    }

    public AlmocoJanta(int id, Date date, MotoristaAjudante motoristaAjudante, PontoReferencia pontoReferencia, GeoPoint position) {
        this.id = id;
        this.date = date;
        this.motoristaAjudante = motoristaAjudante;
        this.pontoReferencia = pontoReferencia;
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public MotoristaAjudante getMotoristaAjudante() {
        return motoristaAjudante;
    }

    public void setMotoristaAjudante(MotoristaAjudante motoristaAjudante) {
        this.motoristaAjudante = motoristaAjudante;
    }

    public PontoReferencia getPontoReferencia() {
        return pontoReferencia;
    }

    public void setPontoReferencia(PontoReferencia pontoReferencia) {
        this.pontoReferencia = pontoReferencia;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }
}
