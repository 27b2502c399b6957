package com.evlato.eagle.eagleapp.Service.Utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    // Carrega a fonte de src/main/assets, ex.: "fonts/fontawesome-webfont.ttf"
    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}
