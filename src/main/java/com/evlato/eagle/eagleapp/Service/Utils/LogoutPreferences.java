/*
 * Wipes the pref_login, jornada and sincronia SharedPreferences files so no session data survives
 * a logout.
 */
package com.evlato.eagle.eagleapp.Service.Utils;

import android.content.Context;

public class LogoutPreferences {
    private Context contexto;

    public LogoutPreferences(Context contexto){
        this.contexto = contexto;
    }

    public void logout(){
        // commit writes synchronously, so each file is already cleared when logout returns.
        contexto.getSharedPreferences("pref_login", contexto.MODE_PRIVATE).edit().clear().commit();
        contexto.getSharedPreferences("jornada", contexto.MODE_PRIVATE).edit().clear().commit();
        contexto.getSharedPreferences("sincronia", contexto.MODE_PRIVATE).edit().clear().commit();
    }


}
