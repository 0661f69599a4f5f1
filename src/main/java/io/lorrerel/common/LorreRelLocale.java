/*
 * Maps the device's first configured locale to a lower-case language code for the server.
 */
package io.lorrerel.common;

import android.content.Context;

import java.util.Locale;

public class LorreRelLocale {

    /**
     * The device language as the server names it: the language code, lower case.
     */
    public static String getServerLanguage(Context context) {
        // getLocales() needs API 24; index 0 is the user's top-preference locale.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage().toLowerCase(Locale.ENGLISH);
    }
}
