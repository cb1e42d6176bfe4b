/*
 * Sets the app's language by passing the code to Lingver, whose instance must already exist when
 * this is called.
 */
package torrino.instacaption.newPackaging.utils;

import android.content.Context;

import com.yariksoffice.lingver.Lingver;

/**
 * Applies a language to the app through the locale library that MyApplication initialises.
 */
public class LocaleHelper {

    public static void setLocale(Context context, String language) {
        Lingver.getInstance().setLocale(context, language);
    }
}
