/*
 * Shows a rating prompt that reveals its views one at a time and then sends the user to the Bazaar
 * store. onCreate inflates the layout, opens an editor on the "instacaption" preferences and posts
 * one self-rescheduling Runnable on a main-thread Handler. The animStep counter picks which view
 * each run reveals. The last step wires the rate button, whose click calls rateOnBazaar and then
 * finishes the activity. rateOnBazaar relies on the editor set in onCreate, which always runs
 * before the button can appear.
 */
package torrino.instacaption.newPackaging.views.activities.rate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RateActivity extends BaseActivity {
    /**
     * Created on the UI thread in onCreate; the reveal Runnable posts itself back onto it.
     */
    Handler handler;
    /**
     * Index of the next view to reveal, read and advanced only by the Runnable: 0-4 are the stars,
     * 5-8 the other views and 9 the button. After step 9 it reaches 10 and nothing more is posted.
     */
    int animStep = 0;
    private SharedPreferences.Editor editor;

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so true
     * means only that the lookup succeeded.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void rateOnBazaar() {

        // The flag is committed before any store launch is tried, so it stays true even when
        // Bazaar is missing or the launch throws.
        editor.putBoolean("isRated", true);
        editor.commit();

        Bundle b = new Bundle();
        FirebaseAnalytics.getInstance(this).logEvent("rated", b);

        FirebaseAnalytics.getInstance(this).logEvent("rated", new Bundle());

        try {
            boolean isInstalled = isPackageInstalled("com.farsitel.bazaar", getApplicationContext());

            if (isInstalled) {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setData(Uri.parse("bazaar://details?id=" + "com.example.instacaption"));
                intent.setPackage("com.farsitel.bazaar");
                startActivity(intent);
            } else {
                //there is no Bazaar application on device
                Toast.makeText(this, getResources().getString(R.string.shopping_install_bazaar), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/install/?l=fa"));
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception from either branch ends here and only shows a toast, for example when
            // no activity can handle the intent; the click handler still finishes the activity
            // afterwards.
            Toast.makeText(this, getResources().getString(R.string.rate_install_bazaar_for_rate), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        editor = getSharedPreferences("instacaption", MODE_PRIVATE).edit();

        // Reveals the five stars, then the remaining views one per step, ending with the rate button
        handler = new Handler();
        // The first run comes 150 ms after onCreate, and each run reposts itself after 100 ms
        // while on the stars and 50 ms afterwards. Ignoring queue delays, step 0 runs at 150 ms,
        // step 4 at 550, step 5 at 650 and the button step 9 at about 850 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int imgStarId;

                switch (animStep) {
                    case 0:
                        imgStarId = R.id.imgStar1;
                        break;
                    case 1:
                        imgStarId = R.id.imgStar2;
                        break;
                    case 2:
                        imgStarId = R.id.imgStar3;
                        break;
                    case 3:
                        imgStarId = R.id.imgStar4;
                        break;
                    case 4:
                        imgStarId = R.id.imgStar5;
                        break;
                    default:
                        // -1 marks a step that is not a star, so the else branch below handles
                        // steps 5 and up.
                        imgStarId = -1;
                        break;
                }

                if (imgStarId != -1) {
                    ImageView imgStar = (ImageView) findViewById(imgStarId);
                    imgStar.setVisibility(View.VISIBLE);
                    imgStar.startAnimation(AnimationUtils.loadAnimation(RateActivity.this, R.anim.star_anim));
                    handler.postDelayed(this, 100);

                } else {

                    // Only step 9 sets imgViewId, and it then holds the button id. imgView and
                    // txtView stay null except at their own step.
                    int imgViewId = -1;
                    ImageView imgView = null;
                    TextView txtView = null;

                    switch (animStep) {
                        case 5:
                            imgView = (ImageView) findViewById(R.id.imgInstacaption);
                            break;
                        case 6:
                            txtView = (TextView) findViewById(R.id.txt1);
                            break;
                        case 7:
                            imgView = (ImageView) findViewById(R.id.imgLine);
                            break;
                        case 8:
                            txtView = (TextView) findViewById(R.id.txt2);
                            break;
                        case 9:
                            imgViewId = R.id.btnRate;
                            break;

                        default:
                            break;
                    }


                    // This is the final step: it shows and animates the button, attaches the click
                    // handler and does not repost, which ends the sequence.
                    if (animStep == 9) {
                        Button btnRate = (Button) findViewById(imgViewId);
                        btnRate.setVisibility(View.VISIBLE);
                        btnRate.startAnimation(AnimationUtils.loadAnimation(RateActivity.this, R.anim.material_transition_top_to_down));
                        btnRate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rateOnBazaar();
                                finish();
                            }
                        });
                        // Removes any queued copy of this Runnable. This run posted none, so the
                        // chain stops here.
                        handler.removeCallbacks(this);
                    } else if (animStep < 9) {
                        if (imgView != null) {
                            imgView.setVisibility(View.VISIBLE);
                            imgView.startAnimation(AnimationUtils.loadAnimation(RateActivity.this, R.anim.material_transition_top_to_down));
                        } else {
                            if (txtView != null) {
                                txtView.setVisibility(View.VISIBLE);
                                txtView.startAnimation(AnimationUtils.loadAnimation(RateActivity.this, R.anim.material_transition_top_to_down));
                            }
                        }

                        // Reposting continues the chain. A step above 9 would neither reveal a
                        // view nor repost.
                        handler.postDelayed(this, 50);
                    }
                }
                // The increment comes after both switches have used the current value, so the run
                // already posted sees the following step.
                animStep++;
            }
        }, 150);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
