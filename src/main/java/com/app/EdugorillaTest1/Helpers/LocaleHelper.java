/*
 * Reads the saved language code, defaulting to "en", and makes it both the JVM default locale and
 * the locale of the given context's resources, so strings loaded through that context afterwards
 * come in that language. A null context is ignored.
 */
package com.app.EdugorillaTest1.Helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Applies the language saved in the "locale" preferences (English until one is chosen). */
public class LocaleHelper {
    public static void onAttach(Context context) {
        if (context == null) return;
        String language = context.getSharedPreferences("locale", Context.MODE_PRIVATE).getString("language", "en");
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // This changes the Resources in place, and text already on screen keeps its old language
        // until it is loaded again.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
