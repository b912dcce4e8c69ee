package com.ralmeria.utils;

import android.graphics.Typeface;
import android.view.View;

public class FontUtils {

    private static FontUtils instance;

    public static FontUtils getInstance() {
        if (instance == null) {
            instance = new FontUtils();
        }
        return instance;
    }

    /** Sets the font on every text view under root. */
    public void overrideFonts(View root, Fonts font) {
        // LIGHT is the lightest face the app ships: Sofia Pro Regular
        Typeface typeface = NFontLoader.getSofiaRegular(root.getContext());
        NFontLoader.overrideFonts(root, typeface);
    }
}
