package com.evlato.eagle.eagleapp.Service.Utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converte datas para o texto gravado no SQLite e de volta. Um novo SimpleDateFormat é criado a
 * cada chamada, pois a classe não é thread-safe e os DAOs rodam em threads diferentes.
 */
public class ConvertDate {

    private static final String FORMATO_DATA_HORA = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMATO_DATA = "yyyy-MM-dd";

    // data e hora no formato "yyyy-MM-dd HH:mm:ss"; null quando a data é null
    public static String dateTimeToString(Date date) {
        if (date == null)
            return null;
        return new SimpleDateFormat(FORMATO_DATA_HORA, Locale.US).format(date);
    }

    // somente a data, no formato "yyyy-MM-dd"; null quando a data é null
    public static String dateToString(Date date) {
        if (date == null)
            return null;
        return new SimpleDateFormat(FORMATO_DATA, Locale.US).format(date);
    }

    /**
     * Lê os dois formatos acima (o de data e hora é também o texto de CURRENT_TIMESTAMP do SQLite,
     * que está em UTC e aqui é lido no fuso do aparelho). Retorna null para null, texto vazio ou
     * texto em outro formato.
     */
    public static Date strtoDate(String data) {
        if (data == null || data.trim().isEmpty())
            return null;

        String texto = data.trim();
        // O formato com hora é tentado primeiro: o de data aceitaria só o início do texto e
        // perderia a hora.
        for (String formato : new String[]{FORMATO_DATA_HORA, FORMATO_DATA}) {
            SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.US);
            sdf.setLenient(false);
            try {
                return sdf.parse(texto);
            } catch (ParseException e) {
                // tenta o próximo formato
            }
        }

        Log.d("CONVERTDATE", "Data em formato desconhecido: " + data);
        return null;
    }
}
