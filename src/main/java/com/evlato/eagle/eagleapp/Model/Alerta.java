/*
 * Carries one Alerta record of eight values as a mutable bean with no validation: the full
 * constructor fills every field, and the getters and setters read and write them one at a time.
 */
package com.evlato.eagle.eagleapp.Model;

import java.sql.Timestamp;

/**
 * Unlike Ajudante and MotoristaAjudante, this class does not implement Serializable, so Java
 * serialization of an object graph that contains one fails with NotSerializableException.
 */
public class Alerta {

    private int id;
    private int alcodigo;
    private int alcliente;
    private int almodulo;
    /**
     * No defaults are set, so after the no-argument constructor both String fields and aldatahora
     * are null and the int fields are 0.
     */
    private String alinfoalerta;
    private String alstatus;
    private int alalerta;
    private Timestamp aldatahora;

    public Alerta(){}

    public Alerta(int id, int alcodigo, int alcliente, int almodulo, String alinfoalerta, String alstatus, int alalerta, Timestamp aldatahora){
        this.id         = id;
        this.alcodigo   = alcodigo;
        this.alcliente  = alcliente;
        this.almodulo   = almodulo;
        this.alinfoalerta   = alinfoalerta;
        this.alstatus   = alstatus;
        this.alalerta   = alalerta;
        this.aldatahora = aldatahora;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlcodigo() {
        return alcodigo;
    }

    public void setAlcodigo(int alcodigo) {
        this.alcodigo = alcodigo;
    }

    public int getAlcliente() {
        return alcliente;
    }

    public void setAlcliente(int alcliente) {
        this.alcliente = alcliente;
    }

    public int getAlmodulo() {
        return almodulo;
    }

    public void setAlmodulo(int almodulo) {
        this.almodulo = almodulo;
    }

    public String getAlinfoalerta() {
        return alinfoalerta;
    }

    public void setAlinfoalerta(String alinfoalerta) {
        this.alinfoalerta = alinfoalerta;
    }

    public String getAlstatus() {
        return alstatus;
    }

    public void setAlstatus(String alstatus) {
        this.alstatus = alstatus;
    }

    public int getAlalerta() {
        return alalerta;
    }

    public void setAlalerta(int alalerta) {
        this.alalerta = alalerta;
    }

    public Timestamp getAldatahora() {
        return aldatahora;
    }

    /**
     * The Timestamp is stored by reference, not copied, so changing the caller's Timestamp
     * afterwards also changes what getAldatahora returns.
     */
    public void setAldatahora(Timestamp aldatahora) {
        this.aldatahora = aldatahora;
    }
}
