package com.evlato.eagle.eagleapp.Model;

import java.io.Serializable;

/**
 * Um ponto da tabela geo_point. Latitude e longitude ficam como texto, como no banco.
 */
public class GeoPoint implements Serializable {

    private int id;
    private String pointCode;
    private String latitude;
    private String longitude;
    private String endereco;
    private Integer raio;
    private String poCodigoExterno;

    public GeoPoint() {
    }

    public GeoPoint(String pointCode, String latitude, String longitude, String endereco, int raio, String poCodigoExterno) {
        // id = código numérico do ponto: DaoReferencePoint grava getId() como geopoint_id antes do insert do ponto e findAll e o trigger o procuram pelo _id.
        try {
            this.id = Integer.parseInt(pointCode);
        } catch (NumberFormatException e) {
            // código não numérico (ou null): id fica 0
        }
        this.pointCode = pointCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.endereco = endereco;
        this.raio = raio;
        this.poCodigoExterno = poCodigoExterno;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPointCode() {
        return pointCode;
    }

    public void setPointCode(String pointCode) {
        this.pointCode = pointCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public Integer getRaio() {
        return raio;
    }

    public void setRaio(Integer raio) {
        this.raio = raio;
    }

    public String getPoCodigoExterno() {
        return poCodigoExterno;
    }

    public void setPoCodigoExterno(String poCodigoExterno) {
        this.poCodigoExterno = poCodigoExterno;
    }
}
