/*
 * Reports whether the default locale's language is French, ignoring country, so fr_FR and fr_CA
 * both match.
 */
package com.veltenix.appli.utils;

import java.util.Locale;

public class LocaleUtils {

    private static final String TAG = LocaleUtils.class.getSimpleName();

    public static boolean isFrLocale() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage());
    }
}
