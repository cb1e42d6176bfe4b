/*
 * Sets the app language to Persian, then sends the user either to the intro screen or to the main
 * screen, depending on the stored isFirstStart flag.
 */
package torrino.instacaption.newPackaging.views.activities.starter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.utils.LocaleHelper;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.intro.IntroGoogleplayActivity;

public class StarterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starter);

        SharedPreferences prefs = getSharedPreferences("instacaption", Context.MODE_PRIVATE);
        LocaleHelper.setLocale(this, "fa");

        // The flag defaults to true, so a missing flag leads to the intro. Only the route to the
        // main screen finishes this activity; on the intro route it stays on the back stack.
        if (!prefs.getBoolean("isFirstStart",true)){
            Intent startIntent =  new Intent(StarterActivity.this,MainActivity.class);
            startActivity(startIntent);
            finish();
        }else {
            Intent startIntent =  new Intent(StarterActivity.this,IntroGoogleplayActivity.class);
            startActivity(startIntent);
        }

    }
}
