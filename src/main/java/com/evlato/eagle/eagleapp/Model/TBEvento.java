/*
 * Holds one event record as plain fields, with a getter and setter for each. Nothing is validated,
 * so a field is null or zero unless the caller sets it. The constructor and the setters store the
 * given references directly, so a Date passed in stays shared with the caller, and later changes
 * to it show through the getters.
 */
package com.evlato.eagle.eagleapp.Model;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class TBEvento {

    private int id;
    /**
     * Declared long while id is an int, so values beyond the int range fit here but not in id.
     */
    private long codigoEvento;
    private Date dataEvento;
    private Date dataProcessamento;
    private int motoristaAjudante;
    private LatLng localEvento;
    private String parametro;

    public TBEvento() {
    }

    /**
     * Assigns arguments in declaration order with no checks. The empty constructor leaves the
     * numbers at 0 and the object fields null.
     */
    public TBEvento(int id, long codigoEvento, Date dataEvento, Date dataProcessamento, int motoristaAjudante, LatLng localEvento, String parametro) {
        this.id = id;
        this.codigoEvento = codigoEvento;
        this.dataEvento = dataEvento;
        this.dataProcessamento = dataProcessamento;
        this.motoristaAjudante = motoristaAjudante;
        this.localEvento = localEvento;
        this.parametro = parametro;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCodigoEvento() {
        return codigoEvento;
    }

    public void setCodigoEvento(long codigoEvento) {
        this.codigoEvento = codigoEvento;
    }

    public Date getDataEvento() {
        return dataEvento;
    }

    public void setDataEvento(Date dataEvento) {
        this.dataEvento = dataEvento;
    }

    public Date getDataProcessamento() {
        return dataProcessamento;
    }

    public void setDataProcessamento(Date dataProcessamento) {
        this.dataProcessamento = dataProcessamento;
    }

    public int getMotoristaAjudante() {
        return motoristaAjudante;
    }

    public void setMotoristaAjudante(int motoristaAjudante) {
        this.motoristaAjudante = motoristaAjudante;
    }

    public LatLng getLocalEvento() {
        return localEvento;
    }

    public void setLocalEvento(LatLng localEvento) {
        this.localEvento = localEvento;
    }

    public String getParametro() {
        return parametro;
    }

    public void setParametro(String parametro) {
        this.parametro = parametro;
    }
}
