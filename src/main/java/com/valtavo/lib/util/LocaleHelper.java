package com.valtavo.lib.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources use the English locale (the "English" setting, key_eng).
 */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    public static Context setEnglishLocale(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return context.createConfigurationContext(configuration);
    }

    public static Context wrapEnglish(Context context) {
        return setEnglishLocale(context);
    }
}
