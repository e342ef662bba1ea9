package com.bralenia.panikbutton.utilityclasses;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleManager {

    /**
     * Applies the stored language (BraleniaAppData.getLang, "tr" by default) to the default locale
     * and to the context's resources, and returns a context with that configuration.
     */
    public static Context setLocale(Context context) {
        Locale locale = new Locale(new BraleniaAppData().getLang(context));
        Locale.setDefault(locale);

        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
