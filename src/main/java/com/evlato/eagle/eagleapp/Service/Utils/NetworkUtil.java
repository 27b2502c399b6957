package com.evlato.eagle.eagleapp.Service.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Tipo da conexão ativa: 1 wifi, 2 dados móveis, 3 outra (ethernet, vpn...), 0 sem conexão.
     * Qualquer valor maior que 0 significa conectado, com o mesmo critério de
     * ServiceConexaoInternet.isOnline.
     */
    public static int getConnectivityStatusString(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return 0;

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting())
            return 0;

        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            return 1;
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
            return 2;
        return 3;
    }
}
