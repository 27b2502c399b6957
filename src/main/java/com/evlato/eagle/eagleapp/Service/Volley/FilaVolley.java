package com.evlato.eagle.eagleapp.Service.Volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * A fila do Volley que todo o aplicativo usa. Uma fila nova a cada chamada deixava as suas
 * threads rodando para sempre; esta é criada uma vez por Application e dura o processo.
 */
public final class FilaVolley {
    private static Context app;
    private static RequestQueue fila;

    public static synchronized RequestQueue get(Context context) {
        Context c = context.getApplicationContext();
        if (fila == null || app != c) {
            if (fila != null) fila.stop();
            app = c;
            fila = Volley.newRequestQueue(c);
        }
        return fila;
    }

    private FilaVolley() {
    }
}
