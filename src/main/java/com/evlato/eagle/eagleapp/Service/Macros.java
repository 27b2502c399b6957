package com.evlato.eagle.eagleapp.Service;

public class Macros {

    // usastatus of an active user
    public static final String MACRO_USER_ACTIVE = "A";

    // usaperfil: driver or helper
    public static final String MACRO_USER_MOTORISTA = "M";
    // usaperfil: tracking user
    public static final String MACRO_USER_RASTREAMENTO = "A";

    // id of the alert sync notification
    public static final int NTF_ALERTA = 1;

    // milliseconds between two fleet position polls
    public static final int UPDATE_INTERVAL = 30000;
}
