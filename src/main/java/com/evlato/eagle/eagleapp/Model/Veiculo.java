/*
 * Holds one vehicle's data as plain fields with getters and setters and no checks. AlertasActivity
 * builds instances field by field from the server's JSON. AcoesAlertaActivity receives one as a
 * Gson string in the "veiculo" extra and serializes it again for the map screen, so the field
 * names act as JSON keys there. Any field the building code does not set keeps its Java default: 0
 * for numbers, null for strings.
 */
package com.evlato.eagle.eagleapp.Model;

public class Veiculo {
    /**
     * Never set by the parsing in AlertasActivity, so it stays 0 for vehicles built there.
     */
    private int id;
    /**
     * AcoesAlertaActivity puts this value in the "id_veic" extra. It comes from the "vecodigo" key
     * of the server reply.
     */
    private int vecodigo;
    private String veprefixo;
    private String veplaca;
    private String vechassi;
    private double vemaxpeso;
    private double vecubagem;
    /**
     * Declared double, but AlertasActivity fills both this and vecusto through getInt. A reply
     * value such as 350.7 is therefore stored as 350.0.
     */
    private double veautonomia;
    private int vemaxentregas;
    /**
     * A String filled with getString, so it holds whatever text the server sends, with no parsing.
     */
    private String vemaxhoras;
    private double vecusto;
    private int veproprietario;
    private int vemodulo;
    private int vemotorista;
    /**
     * Not read from the server reply in AlertasActivity, so it keeps its default of 0 there.
     */
    private int veajudante;
    private int vevelocidademax;
    private String vedescricao;
    private String vestatus;
    /**
     * moultimalat and moultimalong are kept as strings, so code that needs numbers must parse
     * them. The parsing in AlertasActivity never sets them, which leaves both null.
     */
    private String moultimalat;
    private String moultimalong;

    public Veiculo() {
    }

    /**
     * Takes all twenty fields by position. Several neighbouring int and double parameters share a
     * type, so swapped arguments still compile.
     */
    public Veiculo(int id, int vecodigo, String veprefixo, String veplaca, String vechassi, double vemaxpeso, double vecubagem, double veautonomia, int vemaxentregas, String vemaxhoras, double vecusto, int veproprietario, int vemodulo, int vemotorista, int veajudante, int vevelocidademax, String vedescricao, String vestatus, String moultimalat, String moultimalong) {
        this.id = id;
        this.vecodigo = vecodigo;
        this.veprefixo = veprefixo;
        this.veplaca = veplaca;
        this.vechassi = vechassi;
        this.vemaxpeso = vemaxpeso;
        this.vecubagem = vecubagem;
        this.veautonomia = veautonomia;
        this.vemaxentregas = vemaxentregas;
        this.vemaxhoras = vemaxhoras;
        this.vecusto = vecusto;
        this.veproprietario = veproprietario;
        this.vemodulo = vemodulo;
        this.vemotorista = vemotorista;
        this.veajudante = veajudante;
        this.vevelocidademax = vevelocidademax;
        this.vedescricao = vedescricao;
        this.vestatus = vestatus;
        this.moultimalat = moultimalat;
        this.moultimalong = moultimalong;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVecodigo() {
        return vecodigo;
    }

    public void setVecodigo(int vecodigo) {
        this.vecodigo = vecodigo;
    }

    public String getVeprefixo() {
        return veprefixo;
    }

    public void setVeprefixo(String veprefixo) {
        this.veprefixo = veprefixo;
    }

    public String getVeplaca() {
        return veplaca;
    }

    public void setVeplaca(String veplaca) {
        this.veplaca = veplaca;
    }

    public String getVechassi() {
        return vechassi;
    }

    public void setVechassi(String vechassi) {
        this.vechassi = vechassi;
    }

    public double getVemaxpeso() {
        return vemaxpeso;
    }

    public void setVemaxpeso(double vemaxpeso) {
        this.vemaxpeso = vemaxpeso;
    }

    public double getVecubagem() {
        return vecubagem;
    }

    public void setVecubagem(double vecubagem) {
        this.vecubagem = vecubagem;
    }

    public double getVeautonomia() {
        return veautonomia;
    }

    public void setVeautonomia(double veautonomia) {
        this.veautonomia = veautonomia;
    }

    public int getVemaxentregas() {
        return vemaxentregas;
    }

    public void setVemaxentregas(int vemaxentregas) {
        this.vemaxentregas = vemaxentregas;
    }

    public String getVemaxhoras() {
        return vemaxhoras;
    }

    public void setVemaxhoras(String vemaxhoras) {
        this.vemaxhoras = vemaxhoras;
    }

    public double getVecusto() {
        return vecusto;
    }

    public void setVecusto(double vecusto) {
        this.vecusto = vecusto;
    }

    public int getVeproprietario() {
        return veproprietario;
    }

    public void setVeproprietario(int veproprietario) {
        this.veproprietario = veproprietario;
    }

    public int getVemodulo() {
        return vemodulo;
    }

    public void setVemodulo(int vemodulo) {
        this.vemodulo = vemodulo;
    }

    public int getVemotorista() {
        return vemotorista;
    }

    public void setVemotorista(int vemotorista) {
        this.vemotorista = vemotorista;
    }

    public int getVeajudante() {
        return veajudante;
    }

    public void setVeajudante(int veajudante) {
        this.veajudante = veajudante;
    }

    public int getVevelocidademax() {
        return vevelocidademax;
    }

    public void setVevelocidademax(int vevelocidademax) {
        this.vevelocidademax = vevelocidademax;
    }

    public String getVedescricao() {
        return vedescricao;
    }

    public void setVedescricao(String vedescricao) {
        this.vedescricao = vedescricao;
    }

    public String getVestatus() {
        return vestatus;
    }

    public void setVestatus(String vestatus) {
        this.vestatus = vestatus;
    }

    /**
     * The accessors are named MoultimaLat while the field is moultimalat. Gson goes by the field,
     * so the JSON key is "moultimalat".
     */
    public String getMoultimaLat() {
        return moultimalat;
    }

    public void setMoultimaLat(String moultimalat) {
        this.moultimalat = moultimalat;
    }

    public String getMoultimaLong() {
        return moultimalong;
    }

    public void setMoultimaLong(String moultimalong) {
        this.moultimalong = moultimalong;
    }
}
