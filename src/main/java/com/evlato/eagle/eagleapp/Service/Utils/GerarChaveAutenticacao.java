package com.evlato.eagle.eagleapp.Service.Utils;

import java.util.Calendar;

public class GerarChaveAutenticacao {

    public String gerarChave(){
        Calendar c = Calendar.getInstance();
        int mes = c.get(Calendar.MONTH) + 1;

        int dia = c.get(Calendar.DAY_OF_MONTH);

        // MD5 of the shared secret followed by the current date as ddMMyyyy
        return Hash.md5("SECRET_PLACEHOLDER" + (dia > 0 && dia <= 9 ? "0" + dia : dia) +  (mes > 0 && mes <= 9 ? "0" + mes : mes )+ c.get(Calendar.YEAR));
    }

}
