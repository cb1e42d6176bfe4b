// Stand-in for Lingver (com.yariksoffice.lingver), the app-locale library: it really sets the locale of the app's resources.
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lingver {
    private static Lingver instance;
    private final Application application;

    private Lingver(Application application) {
        this.application = application;
    }

    public static Lingver init(Application application, String defaultLanguage) {
        instance = new Lingver(application);
        // This stub always applies defaultLanguage. Lingver itself keeps the chosen locale in its
        // own store and applies the stored one again on the next init.
        instance.setLocale(application, defaultLanguage);
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver should be initialized first");
        }
        return instance;
    }

    public void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        update(context, locale);
        update(application, locale);
    }

    private static void update(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
