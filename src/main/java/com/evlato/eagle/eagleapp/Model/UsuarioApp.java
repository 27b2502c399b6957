/*
 * Carries one app user's data between screens. The activities turn it into a JSON string with Gson
 * for the "usuario_app" intent extra and read it back the same way. Gson matches JSON keys to
 * these field names, so renaming a field drops that value on the next round trip without any
 * error.
 */
package com.evlato.eagle.eagleapp.Model;

import java.io.Serializable;

/**
 * Declares Serializable without a serialVersionUID, so Java computes one from the class shape. Any
 * change to the fields makes older serialized copies unreadable.
 */
public class UsuarioApp implements Serializable {

    private int id;
    private int usacodigo;
    /**
     * AlertasActivity sends this value as the "codigo_cliente" request parameter when it fetches
     * vehicles.
     */
    private int usacliente;
    private String clnome;
    private int usuausuario;
    private String usuanome;
    private String usaperfil;
    private String usastatus;
    private String usarastreado;
    private String usaimage;

    public UsuarioApp() {
    }


    /**
     * Assigns every field as given. The no-argument constructor leaves the ints at 0 and the
     * strings null; Gson starts from those defaults before it fills the fields present in the
     * JSON.
     */
    public UsuarioApp(int id, int usacodigo, int usacliente, String clnome, int usuausuario, String usuanome, String usaperfil, String usastatus, String usarastreado, String usaimage) {
        this.id = id;
        this.usacodigo = usacodigo;
        this.usacliente = usacliente;
        this.clnome = clnome;
        this.usuausuario = usuausuario;
        this.usuanome = usuanome;
        this.usaperfil = usaperfil;
        this.usastatus = usastatus;
        this.usarastreado = usarastreado;
        this.usaimage = usaimage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUsacodigo() {
        return usacodigo;
    }

    public void setUsacodigo(int usacodigo) {
        this.usacodigo = usacodigo;
    }

    public int getUsacliente() {
        return usacliente;
    }

    public void setUsacliente(int usacliente) {
        this.usacliente = usacliente;
    }

    public int getUsuausuario() {
        return usuausuario;
    }

    public void setUsuausuario(int usuausuario) {
        this.usuausuario = usuausuario;
    }

    public String getUsaperfil() {
        return usaperfil;
    }

    public void setUsaperfil(String usaperfil) {
        this.usaperfil = usaperfil;
    }

    public String getUsastatus() {
        return usastatus;
    }

    public void setUsastatus(String usastatus) {
        this.usastatus = usastatus;
    }

    public String getUsarastreado() {
        return usarastreado;
    }

    public void setUsarastreado(String usarastreado) {
        this.usarastreado = usarastreado;
    }

    public String getUsaimage() {
        return usaimage;
    }

    public void setUsaimage(String usaimage) {
        this.usaimage = usaimage;
    }

    public String getClnome() {
        return clnome;
    }

    public void setClnome(String clnome) {
        this.clnome = clnome;
    }

    public String getUsuanome() {
        return usuanome;
    }

    public void setUsuanome(String usuanome) {
        this.usuanome = usuanome;
    }
}
