/*
 * Holds one record of forty-two values as a mutable bean: four Timestamps, a combined coordinate
 * string, many int readings, several double measurements, eight numbered input and eight numbered
 * output values, and two further strings. The full constructor takes all forty-two in field order
 * and assigns each directly; getters and setters then read and write single fields with no
 * validation or conversion. Unlike Bilhete, it stores bimotorista as an int and the transmission
 * motive as a primitive.
 */
package com.evlato.eagle.eagleapp.Model;

import java.sql.Timestamp;

/**
 * Does not implement Serializable, unlike Ajudante and MotoristaAjudante.
 */
public class Rastreador_Bilhete {

    /**
     * With the no-argument constructor every int is 0, every double 0.0 and every String and
     * Timestamp null, so a stored 0 cannot be told apart from a value never set.
     */
    private int bicodigo;
    private int bimodulo;
    /**
     * The four Timestamp fields are stored by reference; java.sql.Timestamp is mutable, so
     * changing one after passing it in changes this object too.
     */
    private Timestamp  bidataprocessado;
    private Timestamp  bidataevento;
    private String bilatlog;
    private int biignicao;
    private int bidirecao;
    private int bivelocidade;
    private int bimotivotransmissao;
    private int bihodometro;
    /**
     * The seven double fields (bialimentacao, biusobateria, bialimentacaodet, bitemperatura,
     * bicargabateria, bidistultimaposicao, bivelocidadetrecho) keep fractional values, while the
     * neighbouring bijamming, bipanico and bibloqueio are ints.
     */
    private double bialimentacao;
    private double biusobateria;
    private double bialimentacaodet;
    private double bitemperatura;
    private int bijamming;
    private double bicargabateria;
    private int bipanico;
    private int bibloqueio;
    /**
     * The sixteen bientrada and bisaida fields are independent ints numbered 01 to 08; nothing
     * restricts them to any range.
     */
    private int bientrada01;
    private int bientrada02;
    private int bientrada03;
    private int bientrada04;
    private int bientrada05;
    private int bientrada06;
    private int bientrada07;
    private int bientrada08;
    private int bisaida01;
    private int bisaida02;
    private int bisaida03;
    private int bisaida04;
    private int bisaida05;
    private int bisaida06;
    private int bisaida07;
    private int bisaida08;
    private int bimotorista;
    private String biendereco;
    private String biplaca;
    private double bidistultimaposicao;
    private double bivelocidadetrecho;
    private int bimovimento;
    private Timestamp created_at;
    private Timestamp updated_at;

    public Rastreador_Bilhete(){}

    /**
     * Arguments are positional and many adjacent ones share a type, so swapping two compiles
     * silently. Tracing the order: argument 1 is bicodigo, 5 bilatlog, 11 bialimentacao, 19
     * bientrada01, 26 bientrada08, 27 bisaida01, 34 bisaida08, 35 bimotorista, 37 biplaca, 40
     * bimovimento and 42 updated_at.
     */
    public Rastreador_Bilhete( int bicodigo, int bimodulo,  Timestamp  bidataprocessado,  Timestamp bidataevento,
                                      String bilatlog,  int biignicao,  int bidirecao,  int bivelocidade,  int bimotivotransmissao,
                                      int bihodometro,  double bialimentacao, double biusobateria, double bialimentacaodet, double bitemperatura,
                                      int bijamming,  double bicargabateria,  int bipanico,  int bibloqueio,  int bientrada01, int bientrada02,
                                      int bientrada03, int bientrada04, int bientrada05, int bientrada06, int bientrada07, int bientrada08,
                                      int bisaida01, int bisaida02, int bisaida03, int bisaida04, int bisaida05, int bisaida06, int bisaida07,
                                      int bisaida08, int bimotorista, String biendereco, String biplaca, double bidistultimaposicao, double bivelocidadetrecho,
                                      int bimovimento,  Timestamp created_at,  Timestamp updated_at){

        // Each parameter shadows the field of the same name, so the this. prefix is required;
        // without it the parameter would be assigned to itself and the field would keep its
        // default.
        this.bicodigo = bicodigo;
        this.bimodulo = bimodulo;
        this.bidataprocessado = bidataprocessado;
        this.bidataevento = bidataevento;
        this.bilatlog = bilatlog;
        this.biignicao = biignicao;
        this.bidirecao = bidirecao;
        this.bivelocidade = bivelocidade;
        this.bimotivotransmissao = bimotivotransmissao;
        this.bihodometro = bihodometro;
        this.bialimentacao = bialimentacao;
        this.biusobateria = biusobateria;
        this.bialimentacaodet = bialimentacaodet;
        this.bitemperatura = bitemperatura;
        this.bijamming = bijamming;
        this.bicargabateria = bicargabateria;
        this.bipanico = bipanico;
        this.bibloqueio = bibloqueio;
        this.bientrada01 = bientrada01;
        this.bientrada02 = bientrada02;
        this.bientrada03 = bientrada03;
        this.bientrada04 = bientrada04;
        this.bientrada05 = bientrada05;
        this.bientrada06 = bientrada06;
        this.bientrada07 = bientrada07;
        this.bientrada08 = bientrada08;
        this.bisaida01 = bisaida01;
        this.bisaida02 = bisaida02;
        this.bisaida03 = bisaida03;
        this.bisaida04 = bisaida04;
        this.bisaida05 = bisaida05;
        this.bisaida06 = bisaida06;
        this.bisaida07 = bisaida07;
        this.bisaida08 = bisaida08;
        this.bimotorista = bimotorista;
        this.biendereco = biendereco;
        this.biplaca = biplaca;
        this.bidistultimaposicao = bidistultimaposicao;
        this.bivelocidadetrecho = bivelocidadetrecho;
        this.bimovimento = bimovimento;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public int getBicodigo() {
        return bicodigo;
    }

    public void setBicodigo(int bicodigo) {
        this.bicodigo = bicodigo;
    }

    public int getBimodulo() {
        return bimodulo;
    }

    public void setBimodulo(int bimodulo) {
        this.bimodulo = bimodulo;
    }

    public Timestamp getBidataprocessado() {
        return bidataprocessado;
    }

    public void setBidataprocessado(Timestamp bidataprocessado) {
        this.bidataprocessado = bidataprocessado;
    }

    public Timestamp getBidataevento() {
        return bidataevento;
    }

    public void setBidataevento(Timestamp bidataevento) {
        this.bidataevento = bidataevento;
    }

    /**
     * Returns the combined coordinate string as stored; no splitting or parsing happens here, so
     * callers needing separate latitude and longitude, as Bilhete keeps them, must split it
     * themselves.
     */
    public String getBilatlog() {
        return bilatlog;
    }

    public void setBilatlog(String bilatlog) {
        this.bilatlog = bilatlog;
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

    public int getBimotivotransmissao() {
        return bimotivotransmissao;
    }

    /**
     * The field is a primitive int, so it cannot hold null; passing Bilhete.getMotivoTransmissao()
     * to this setter unboxes the Integer and throws NullPointerException when it is null.
     */
    public void setBimotivotransmissao(int bimotivotransmissao) {
        this.bimotivotransmissao = bimotivotransmissao;
    }

    public int getBihodometro() {
        return bihodometro;
    }

    /**
     * Any int is accepted, including negatives; values above 2147483647 cannot be represented.
     */
    public void setBihodometro(int bihodometro) {
        this.bihodometro = bihodometro;
    }

    public double getBialimentacao() {
        return bialimentacao;
    }

    /**
     * Stores the double exactly as given; no unit conversion or rounding is applied here or in the
     * getter.
     */
    public void setBialimentacao(double bialimentacao) {
        this.bialimentacao = bialimentacao;
    }

    public double getBiusobateria() {
        return biusobateria;
    }

    public void setBiusobateria(double biusobateria) {
        this.biusobateria = biusobateria;
    }

    public double getBialimentacaodet() {
        return bialimentacaodet;
    }

    public void setBialimentacaodet(double bialimentacaodet) {
        this.bialimentacaodet = bialimentacaodet;
    }

    public double getBitemperatura() {
        return bitemperatura;
    }

    public void setBitemperatura(double bitemperatura) {
        this.bitemperatura = bitemperatura;
    }

    public int getBijamming() {
        return bijamming;
    }

    /**
     * bijamming is an int rather than a boolean, so any int value can be stored, not just 0 and 1.
     */
    public void setBijamming(int bijamming) {
        this.bijamming = bijamming;
    }

    public double getBicargabateria() {
        return bicargabateria;
    }

    public void setBicargabateria(double bicargabateria) {
        this.bicargabateria = bicargabateria;
    }

    public int getBipanico() {
        return bipanico;
    }

    public void setBipanico(int bipanico) {
        this.bipanico = bipanico;
    }

    public int getBibloqueio() {
        return bibloqueio;
    }

    public void setBibloqueio(int bibloqueio) {
        this.bibloqueio = bibloqueio;
    }

    public int getBientrada01() {
        return bientrada01;
    }

    /**
     * Each input setter writes only its own field; setting bientrada01 leaves bientrada02 to
     * bientrada08 unchanged.
     */
    public void setBientrada01(int bientrada01) {
        this.bientrada01 = bientrada01;
    }

    public int getBientrada02() {
        return bientrada02;
    }

    public void setBientrada02(int bientrada02) {
        this.bientrada02 = bientrada02;
    }

    public int getBientrada03() {
        return bientrada03;
    }

    public void setBientrada03(int bientrada03) {
        this.bientrada03 = bientrada03;
    }

    public int getBientrada04() {
        return bientrada04;
    }

    public void setBientrada04(int bientrada04) {
        this.bientrada04 = bientrada04;
    }

    public int getBientrada05() {
        return bientrada05;
    }

    public void setBientrada05(int bientrada05) {
        this.bientrada05 = bientrada05;
    }

    public int getBientrada06() {
        return bientrada06;
    }

    public void setBientrada06(int bientrada06) {
        this.bientrada06 = bientrada06;
    }

    public int getBientrada07() {
        return bientrada07;
    }

    public void setBientrada07(int bientrada07) {
        this.bientrada07 = bientrada07;
    }

    public int getBientrada08() {
        return bientrada08;
    }

    public void setBientrada08(int bientrada08) {
        this.bientrada08 = bientrada08;
    }

    public int getBisaida01() {
        return bisaida01;
    }

    /**
     * The output setters behave the same way as the input setters: one field each, no range check.
     */
    public void setBisaida01(int bisaida01) {
        this.bisaida01 = bisaida01;
    }

    public int getBisaida02() {
        return bisaida02;
    }

    public void setBisaida02(int bisaida02) {
        this.bisaida02 = bisaida02;
    }

    public int getBisaida03() {
        return bisaida03;
    }

    public void setBisaida03(int bisaida03) {
        this.bisaida03 = bisaida03;
    }

    public int getBisaida04() {
        return bisaida04;
    }

    public void setBisaida04(int bisaida04) {
        this.bisaida04 = bisaida04;
    }

    public int getBisaida05() {
        return bisaida05;
    }

    public void setBisaida05(int bisaida05) {
        this.bisaida05 = bisaida05;
    }

    public int getBisaida06() {
        return bisaida06;
    }

    public void setBisaida06(int bisaida06) {
        this.bisaida06 = bisaida06;
    }

    public int getBisaida07() {
        return bisaida07;
    }

    public void setBisaida07(int bisaida07) {
        this.bisaida07 = bisaida07;
    }

    public int getBisaida08() {
        return bisaida08;
    }

    public void setBisaida08(int bisaida08) {
        this.bisaida08 = bisaida08;
    }

    public int getBimotorista() {
        return bimotorista;
    }

    /**
     * Takes an int, whereas Bilhete.setBimotorista takes a MotoristaAjudante, so moving data
     * between the two needs an explicit int taken from that object.
     */
    public void setBimotorista(int bimotorista) {
        this.bimotorista = bimotorista;
    }

    public String getBiendereco() {
        return biendereco;
    }

    /**
     * Accepts null, which getBiendereco then returns unchanged.
     */
    public void setBiendereco(String biendereco) {
        this.biendereco = biendereco;
    }

    public String getBiplaca() {
        return biplaca;
    }

    public void setBiplaca(String biplaca) {
        this.biplaca = biplaca;
    }

    public double getBidistultimaposicao() {
        return bidistultimaposicao;
    }

    /**
     * Like the other doubles, the value is stored without rounding, so NaN and negative values
     * pass through too.
     */
    public void setBidistultimaposicao(double bidistultimaposicao) {
        this.bidistultimaposicao = bidistultimaposicao;
    }

    public double getBivelocidadetrecho() {
        return bivelocidadetrecho;
    }

    public void setBivelocidadetrecho(double bivelocidadetrecho) {
        this.bivelocidadetrecho = bivelocidadetrecho;
    }

    public int getBimovimento() {
        return bimovimento;
    }

    public void setBimovimento(int bimovimento) {
        this.bimovimento = bimovimento;
    }

    public Timestamp getCreated_at() {
        return created_at;
    }

    /**
     * Nothing in this class sets created_at or updated_at automatically; the other setters leave
     * them unchanged, so they change only through the constructor or these two setters.
     */
    public void setCreated_at(Timestamp created_at) {
        this.created_at = created_at;
    }

    public Timestamp getUpdated_at() {
        return updated_at;
    }

    /**
     * Setting updated_at has no effect on created_at, and the class does not check that one is
     * later than the other.
     */
    public void setUpdated_at(Timestamp updated_at) {
        this.updated_at = updated_at;
    }
}
