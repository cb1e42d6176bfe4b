/*
 * Wraps each activity's context with Calligraphy and, in onCreate, installs a default font chosen
 * from the stored "lang" preference. attachBaseContext runs first and sets up the wrapper and
 * PrefsHelper. onCreate then reads the preference and replaces the Calligraphy default, so
 * subclasses that call super.onCreate before inflating their layouts get the chosen font.
 */
package torrino.instacaption.newPackaging.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.utils.PrefsHelper;

import network.remote.instagram.api.client.InstagramApi;
import network.remote.instagram.api.client.RetrofitClient;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Preferences are initialised here because attachBaseContext runs before onCreate, so
        // early reads already work. Wrapping the base context lets Calligraphy apply the font
        // chosen in onCreate to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        PrefsHelper.init(newBase);
    }

    /**
     * Runs on every activity creation, so a changed "lang" value takes effect for activities
     * created afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefsHelper.init(getApplicationContext());
        // A missing "lang" key falls back to "fa", so the fa font path is the default; any other
        // stored value selects the en font path.
        if (PrefsHelper.getString("lang","fa").equals("fa")){
            // initDefault replaces the process-wide Calligraphy default, not just this activity's.
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath(getResources().getString(R.string.font_path_fa))
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        }else
        {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath(getResources().getString(R.string.font_path_en))
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        }

        InstagramApi instagramApi = RetrofitClient.getRetrofit().create(InstagramApi.class);
    }
}
