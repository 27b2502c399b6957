/*
 * Holds one record of six values as a mutable, serializable bean: the full constructor sets every
 * field, and each getter returns exactly what the last constructor or setter stored, with no
 * checks or conversions.
 */
package com.evlato.eagle.eagleapp.Model;

import java.io.Serializable;

public class Ajudante implements Serializable {
    private int id;
    private int mtcodigo;
    /**
     * The three String fields start as empty strings, so an instance built with the no-argument
     * constructor returns "" rather than null from their getters; a setter or the full constructor
     * can still store null.
     */
    private String mtnome = "";
    private String mttelefone = "";
    private String mtperfil = "";
    private int mtcliente;

    public Ajudante() {
    }

    public Ajudante(int id, int mtcodigo, String mtnome, String mttelefone, String mtperfil, int mtcliente) {
        this.id = id;
        this.mtcodigo = mtcodigo;
        this.mtnome = mtnome;
        this.mttelefone = mttelefone;
        this.mtperfil = mtperfil;
        this.mtcliente = mtcliente;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMtcodigo() {
        return mtcodigo;
    }

    public void setMtcodigo(int mtcodigo) {
        this.mtcodigo = mtcodigo;
    }

    public String getMtnome() {
        return mtnome;
    }

    public void setMtnome(String mtnome) {
        this.mtnome = mtnome;
    }

    public String getMttelefone() {
        return mttelefone;
    }

    public void setMttelefone(String mttelefone) {
        this.mttelefone = mttelefone;
    }

    public String getMtperfil() {
        return mtperfil;
    }

    public void setMtperfil(String mtperfil) {
        this.mtperfil = mtperfil;
    }

    public int getMtcliente() {
        return mtcliente;
    }

    public void setMtcliente(int mtcliente) {
        this.mtcliente = mtcliente;
    }
}
