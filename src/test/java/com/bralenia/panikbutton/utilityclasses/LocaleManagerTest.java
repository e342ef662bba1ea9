/*
 * Checks with Robolectric that LocaleManager.setLocale applies the language stored through
 * BraleniaAppData to the context it returns, to the JVM default locale and to string resources,
 * and that the application keeps that language when a configuration change asks for German.
 */
package com.bralenia.panikbutton.utilityclasses;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bralenia.panikbutton.JobTestBase;
import com.bralenia.panikbutton.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class LocaleManagerTest extends JobTestBase {

    @Test
    public void theStoredLanguageRulesTheAppAndOutlivesAConfigurationChange() {
        Application app = RuntimeEnvironment.getApplication();
        Context c = LocaleManager.setLocale(app);
        assertEquals("tr", c.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("tr", Locale.getDefault().getLanguage());
        assertEquals("tr", c.getString(R.string.lang));

        new BraleniaAppData().storeLang(app, "en");
        c = LocaleManager.setLocale(app);
        assertEquals("en", c.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("en", Locale.getDefault().getLanguage());

        // German is written into the shared resources first, so English read back afterwards shows
        // that onConfigurationChanged put the stored language back.
        Configuration german = new Configuration(app.getResources().getConfiguration());
        german.setLocale(Locale.GERMAN);
        app.getResources().updateConfiguration(german, app.getResources().getDisplayMetrics());
        app.onConfigurationChanged(german);
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Locale.getDefault is JVM-wide, so Turkish is stored and applied again to leave later
        // tests in the Turkish state this test began with.
        new BraleniaAppData().storeLang(app, "tr");
        LocaleManager.setLocale(app);
    }
}
