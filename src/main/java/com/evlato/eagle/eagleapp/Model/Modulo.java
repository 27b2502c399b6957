/*
 * Holds six int and String values plus an id as a mutable bean with no validation, each getter
 * returning what was last stored.
 */
package com.evlato.eagle.eagleapp.Model;

public class Modulo {

    private int id;
    private int mocodico;
    private int momodelo;
    private int moproprietario;
    /**
     * mostatus is the only reference field and starts as null; the int fields start at 0.
     */
    private String mostatus;
    private int moserial;
    private int mosim;

    public Modulo() {
    }

    /**
     * The id is not a parameter, so it stays 0 until setId is called; for example, new Modulo(1,
     * 2, 3, "A", 4, 5) yields getId() 0 and getMocodico() 1.
     */
    public Modulo(int mocodico, int momodelo, int moproprietario, String mostatus, int moserial, int mosim) {
        this.mocodico = mocodico;
        this.momodelo = momodelo;
        this.moproprietario = moproprietario;
        this.mostatus = mostatus;
        this.moserial = moserial;
        this.mosim = mosim;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMocodico() {
        return mocodico;
    }

    public void setMocodico(int mocodico) {
        this.mocodico = mocodico;
    }

    public int getMomodelo() {
        return momodelo;
    }

    public void setMomodelo(int momodelo) {
        this.momodelo = momodelo;
    }

    public int getMoproprietario() {
        return moproprietario;
    }

    public void setMoproprietario(int moproprietario) {
        this.moproprietario = moproprietario;
    }

    public String getMostatus() {
        return mostatus;
    }

    public void setMostatus(String mostatus) {
        this.mostatus = mostatus;
    }

    public int getMoserial() {
        return moserial;
    }

    public void setMoserial(int moserial) {
        this.moserial = moserial;
    }

    public int getMosim() {
        return mosim;
    }

    public void setMosim(int mosim) {
        this.mosim = mosim;
    }
}
