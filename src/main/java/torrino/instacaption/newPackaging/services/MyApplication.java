/*
 * Runs once per process before any other component: it initializes PrefsHelper first, because the
 * locale handed to Lingver is read through it from the lang preference, defaulting to fa.
 */
package torrino.instacaption.newPackaging.services;

import android.app.Application;

import com.yariksoffice.lingver.Lingver;

import torrino.instacaption.newPackaging.utils.PrefsHelper;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsHelper.init(this);
        Lingver.init(this, PrefsHelper.getString("lang", "fa"));

    }
}
