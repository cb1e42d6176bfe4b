package torrino.instacaption.newPackaging.services;

import android.app.Application;

import e.g.a.b;

import torrino.instacaption.newPackaging.utils.PrefsHelper;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsHelper.init(this);
        b.a(this, PrefsHelper.getString("lang", "fa"));

    }
}
