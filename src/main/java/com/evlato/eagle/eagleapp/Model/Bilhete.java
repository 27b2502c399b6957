/*
 * Holds one record as a mutable bean: coordinates as two strings, several int readings, a plate
 * string, a linked MotoristaAjudante, two Dates and a nullable Integer. The twelve-argument
 * constructor fills everything except id, which is set afterwards through setId; getters return
 * stored values unchanged.
 */
package com.evlato.eagle.eagleapp.Model;

import java.util.Date;

public class Bilhete {
    private int id;
    private int bicodigomodulo;
    /**
     * Latitude and longitude are kept as text with no parsing or range check, whereas
     * Rastreador_Bilhete holds both in a single bilatlog string.
     */
    private String bilatitude;
    private String bilongitude;
    private int biignicao;
    private int bidirecao;
    private int bivelocidade;
    private int bimovimento;
    private String biplaca;
    /**
     * Holds a whole MotoristaAjudante object, while Rastreador_Bilhete stores its bimotorista as
     * an int.
     */
    private MotoristaAjudante bimotorista;
    private Date dataEvento;
    private Date dataProcessamento;
    /**
     * The only boxed field: it can be null, unlike the int fields, so code that unboxes
     * getMotivoTransmissao into an int throws NullPointerException when no value was given.
     */
    private Integer motivoTransmissao;

    public Bilhete() {
    }

    /**
     * Takes no id, so an object built here reports getId() as 0 until setId is called; for
     * example, new Bilhete(5, ...) gives getBicodigomodulo() 5 and getId() 0.
     */
    public Bilhete(int bicodigomodulo, String bilatitude, String bilongitude, int biignicao, int bidirecao,
                   int bivelocidade, int bimovimento, String biplaca, MotoristaAjudante bimotorista,
                   Date dataEvento, Date dataProcessamento, Integer motivoTransmissao) {
        this.bicodigomodulo = bicodigomodulo;
        this.bilatitude = bilatitude;
        this.bilongitude = bilongitude;
        this.biignicao = biignicao;
        this.bidirecao = bidirecao;
        this.bivelocidade = bivelocidade;
        this.bimovimento = bimovimento;
        this.biplaca = biplaca;
        this.bimotorista = bimotorista;
        this.dataEvento = dataEvento;
        this.dataProcessamento = dataProcessamento;
        this.motivoTransmissao = motivoTransmissao;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBicodigomodulo() {
        return bicodigomodulo;
    }

    public void setBicodigomodulo(int bicodigomodulo) {
        this.bicodigomodulo = bicodigomodulo;
    }

    public String getBilatitude() {
        return bilatitude;
    }

    public void setBilatitude(String bilatitude) {
        this.bilatitude = bilatitude;
    }

    public String getBilongitude() {
        return bilongitude;
    }

    public void setBilongitude(String bilongitude) {
        this.bilongitude = bilongitude;
    }

    public int getBiignicao() {
        return biignicao;
    }

    public void setBiignicao(int biignicao) {
        this.biignicao = biignicao;
    }

    public int getBidirecao() {
        return bidirecao;
    }

    public void setBidirecao(int bidirecao) {
        this.bidirecao = bidirecao;
    }

    public int getBivelocidade() {
        return bivelocidade;
    }

    public void setBivelocidade(int bivelocidade) {
        this.bivelocidade = bivelocidade;
    }

    public int getBimovimento() {
        return bimovimento;
    }

    public void setBimovimento(int bimovimento) {
        this.bimovimento = bimovimento;
    }

    public String getBiplaca() {
        return biplaca;
    }

    public void setBiplaca(String biplaca) {
        this.biplaca = biplaca;
    }

    public MotoristaAjudante getBimotorista() {
        return bimotorista;
    }

    public void setBimotorista(MotoristaAjudante bimotorista) {
        this.bimotorista = bimotorista;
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

    /**
     * Both Date fields are stored by reference, not copied, so mutating a Date after passing it in
     * also changes this object's value.
     */
    public void setDataProcessamento(Date dataProcessamento) {
        this.dataProcessamento = dataProcessamento;
    }

    public void setMotivoTransmissao(Integer motivoTransmissao) {
        this.motivoTransmissao = motivoTransmissao;
    }

    public Integer getMotivoTransmissao() {
        return motivoTransmissao;
    }


}
