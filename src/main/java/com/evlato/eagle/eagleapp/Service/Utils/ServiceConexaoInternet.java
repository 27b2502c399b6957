/*
 * Checks network connectivity and, when offline, shows a persistent Snackbar whose action runs the
 * same check again.
 */
package com.evlato.eagle.eagleapp.Service.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

public class ServiceConexaoInternet{



    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online; no active network gives false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean  verificaInternet(final Context context, final View v){

        if (isOnline(context)){

            return true;
        } else{
            // The Snackbar stays until dismissed; tapping its action calls this method again,
            // which shows a fresh Snackbar if still offline, and that call's return value is
            // dropped.
            Snackbar.make(v, "Sem internet! Verifique sua conexão e tente novamente!", Snackbar.LENGTH_INDEFINITE).setAction("Verificar Novamente", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verificaInternet(context, v);
                }
            }).show();


            // Returns at once; any retry happens later from the Snackbar, so callers must not wait
            // on it.
            return false;
        }

    }

}
