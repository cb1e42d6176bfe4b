/*
 * Shows the items of a multi-item post in a two-column grid and lets the user queue them with the
 * system download manager. onCreate reads the post JSON and its metadata from the intent extras,
 * turns each edge into a ModelSlides, and hands the list to SlidesAdapter, which keeps track of
 * which items are marked. The download-all button appears only when type is 1. It picks the marked
 * items or the whole list and passes them to enQueueDownloads, which creates one DownloadHelper
 * per item and then closes the activity. Stored preferences decide whether ads show and how many
 * bulk downloads are allowed.
 */
package torrino.instacaption.newPackaging.views.activities.slide;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.screens.views.adapters.slide.SlidesAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.gson.GsonBuilder;
import vendor.support.toolbox.init.ContextInitializer;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.data.models.slide.ModelSlides;
import torrino.instacaption.newPackaging.model.EdgeSidecarToChildren;
import torrino.instacaption.newPackaging.utils.AdBanner;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.TapsellAds;
import torrino.instacaption.newPackaging.utils.download2.DownloadHelper;

import java.util.ArrayList;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SliderActivity extends BaseActivity {


    /**
     * Built once in onCreate from the parsed edges and passed to the adapter, so both work on the
     * same list object.
     */
    private ArrayList<ModelSlides> slideList = new ArrayList<>();
    private String json;
    private String username;
    /**
     * Only the value 1 shows the download-all button and the notice; any other value hides both.
     */
    private int type =0;
    private String text;
    private SlidesAdapter adapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String profileImageUrl;
    private DownloadManager dm;
    /**
     * Built with only the activity, and used to check that the system download manager is enabled
     * before anything is queued.
     */
    private DownloadHelper permissionHelper;


    /**
     * Queues the given items and then closes the activity. If the download manager is disabled, it
     * shows the helper's dialog and returns with the activity left open. When the adapter has no
     * marked items, every item in the list is queued; otherwise only items whose checked flag is
     * set are queued. Files are named username-suffix-index, with one suffix for the whole batch,
     * for example alice-k3-1 and alice-k3-2; an empty suffix gives alice--1.
     */
    private void enQueueDownloads(ArrayList<ModelSlides> slides){
        if (!permissionHelper.isDownloadManagerEnabled()){
            permissionHelper.showDownloadManagerDialog();
            return;
        }
        try {
            boolean video = false;
            boolean image = false;
            int i =0;
            // The choice between all and marked rests on the adapter's count, not on the list
            // passed in.
            if (adapter.checkedCount<1) {
                FirebaseAnalytics.getInstance(this).logEvent("download_all_slides", new Bundle());
                String suffix = randomSuffix();
                for (ModelSlides modelSlides : slides) {
                    i++;
                    if (modelSlides.isVideo()){
                        // Videos are fetched from the video URL with the flag false; images use
                        // the large display URL with the flag true.
                        new DownloadHelper(this,dm,modelSlides.getVideoUrl(),(modelSlides.getUsername()+"-"+suffix+"-"+i),false,false);
                        video = true;
                    }else{
                        new DownloadHelper(this,dm,modelSlides.getImageUrlBig(),(modelSlides.getUsername()+"-"+suffix+"-"+i), true,false);
                        image = true;
                    }
                }
            }else {
                FirebaseAnalytics.getInstance(this).logEvent("download_marked_slides", new Bundle());
                String suffix = randomSuffix();
                for (ModelSlides modelSlides : slides) {
                    if (modelSlides.isChecked())
                        if (modelSlides.isVideo()){
                            // Each marked item gets the next 1-based index, as in the branch above.
                            new DownloadHelper(this,dm,modelSlides.getVideoUrl(),(modelSlides.getUsername()+"-"+suffix+"-"+(++i)),false,false);
                            video = true;
                        }else{
                            new DownloadHelper(this,dm,modelSlides.getImageUrlBig(),(modelSlides.getUsername()+"-"+suffix+"-"+(++i)), true,false);
                            image = true;
                        }
                }
            }
            // The default text stays only when nothing was queued, such as for an empty list or
            // for marked mode with no checked items.
            String fileType ="فایل ها ";
            if (video && image){
                fileType = getResources().getString(R.string.slider_type_medias);
            }else if(video){
                fileType = getResources().getString(R.string.slider_type_videos);
            }else if (image){
                fileType = getResources().getString(R.string.slider_type_images);
            }
            fileType+=getResources().getString(R.string.slider_added_to_queue);
            Toast.makeText(this, fileType, Toast.LENGTH_SHORT).show();
        }catch (SecurityException e){
            // The denial is saved as isDenyPer in the instacaption preferences, and the activity
            // still finishes below.
            SharedPreferences.Editor editor = getSharedPreferences("instacaption",Context.MODE_PRIVATE).edit();
            editor.putBoolean("isDenyPer",true);
            editor.commit();
            Toast.makeText(this, getResources().getString(R.string.main_error_permission_denied), Toast.LENGTH_LONG).show();
        }
        // Reached after both the success path and the SecurityException path.
        finish();
    }

    // Up to two random digits or lowercase letters, used to keep file names apart
    public static String randomSuffix() {
        Random random = new Random();
        StringBuilder randomSuffix = new StringBuilder();
        // nextInt(3) gives 0, 1 or 2, so a length of 0 and an empty suffix are possible.
        int strLenRandom = random.nextInt(3);

        char tempChar;
        for (int i = 0; i < strLenRandom; i++) {
            // A base-36 digit, '0' to '9' or 'a' to 'z', which every file system takes in a name.
            tempChar = Character.forDigit(random.nextInt(36), 36);
            randomSuffix.append(tempChar);
        }

        return randomSuffix.toString();
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Wraps the context so that Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(baseContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);
        FirebaseAnalytics.getInstance(this).logEvent("opened_slider_dialog", new Bundle());
        prefs = getSharedPreferences("instacaption",Context.MODE_PRIVATE);
        // Opens an editor on the same file that prefs reads; commit() calls on it write
        // synchronously.
        prefsEditor = getSharedPreferences("instacaption",Context.MODE_PRIVATE).edit();
        permissionHelper = new DownloadHelper(SliderActivity.this);
        // With isShare set, the remove-ads link and the ad container are hidden; otherwise the
        // link opens the shop screen.
        if (prefs.getBoolean("isShare",false)){
            TextView tvShare = (TextView)findViewById(R.id.tv_remove_ads) ;
            LinearLayout adView = (LinearLayout)findViewById(R.id.ln_ad) ;
            tvShare.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }else{
            TextView tvShare = (TextView)findViewById(R.id.tv_remove_ads) ;
            tvShare.setOnClickListener((View view)->{
                FirebaseAnalytics.getInstance(this).logEvent("remove_ad_button", new Bundle());
                startActivity(new ShopIntentFactory().createShopIntent(this));
            } );
        }

        ContextInitializer.initialize(this);
        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Bundle bundle= getIntent().getExtras();
        // Extras are read only when the bundle has entries; otherwise json stays null for the
        // parse below.
        if (!bundle.isEmpty()){
            json = bundle.getString("json");
            username = bundle.getString("username");
            type = bundle.getInt("type");
            text = bundle.getString("text");
            profileImageUrl = bundle.getString("urlProfileImage");
        }

        EdgeSidecarToChildren edgeSidecarToChildren = new GsonBuilder().create().fromJson(json,EdgeSidecarToChildren.class);
        for (int i=0;i<edgeSidecarToChildren.getEdges().size();i++){
            ModelSlides slides = new ModelSlides();
            slides.setImageUrlBig(edgeSidecarToChildren.getEdges().get(i).getNode().getDisplayUrl());
            // The thumbnail comes from the first display resource, so every node needs at least
            // one entry there.
            slides.setImageUrlTiny(edgeSidecarToChildren.getEdges().get(i).getNode().getDisplayResources().get(0).getSrc());
            slides.setUsername(username);
            if (edgeSidecarToChildren.getEdges().get(i).getNode().isIsVideo()){
                slides.setVideo(true);
                slides.setVideoUrl(edgeSidecarToChildren.getEdges().get(i).getNode().getVideoUrl());
            }else {
                slides.setVideo(false);
            }
            slideList.add(slides);
        }

        RecyclerView rcSlides = (RecyclerView)findViewById(R.id.rcSlides);
        // The adapter gets the type, the caption text, the profile image URL and the download
        // manager along with the list.
        adapter =  new SlidesAdapter(this,slideList,type,text,profileImageUrl,dm);
        rcSlides.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        rcSlides.setAdapter(adapter);

        TextView tvDownloadAllSliders = (TextView) findViewById(R.id.txtDownloadAllSliders);
        TextView tvNotic = (TextView) findViewById(R.id.tv_notic);
        if (type !=1){
            tvDownloadAllSliders.setVisibility(View.GONE);
            tvNotic.setVisibility(View.GONE);
        }

        else
            tvDownloadAllSliders.setOnClickListener((View view) -> {
                ArrayList<ModelSlides> linkList = new ArrayList<>();
                // With isShare set there is no limit: marked items are downloaded if there are
                // any, otherwise all items.
                if (prefs.getBoolean("isShare", false)) {
                    if (adapter.checkedCount>0){
                        FirebaseAnalytics.getInstance(this).logEvent("download_checked_slides", new Bundle());
                        linkList = adapter.checkedSlides;
                    }  else{
                        FirebaseAnalytics.getInstance(this).logEvent("download_all_slides", new Bundle());
                        linkList = slideList;
                    }

                    enQueueDownloads(linkList);
                } else {
                    // The counter is raised and committed before the check. Starting from 0, the
                    // first click stores 1 and the second stores 2, and both are allowed; the
                    // third stores 3 and opens the shop instead.
                    prefsEditor.putInt("DownloadAllSlidesCount", prefs.getInt("DownloadAllSlidesCount", 0) + 1);
                    prefsEditor.commit();

                    // Without the share flag only the first few bulk downloads are allowed
                    if (prefs.getInt("DownloadAllSlidesCount", 0) >= 0
                            && prefs.getInt("DownloadAllSlidesCount", 0) <= 2) {

                        if (adapter.checkedCount>0){
                            linkList = adapter.checkedSlides;
                        }  else{
                            linkList = slideList;
                        }
                        enQueueDownloads(linkList);

                        // Created after queuing; by then enQueueDownloads has already called
                        // finish, unless the download manager was disabled.
                        TapsellAds tapsellAds = new TapsellAds(this);
                    } else {
                        Toast.makeText(SliderActivity.this, getResources().getString(R.string.main_error_purchase_to_use_this_item), Toast.LENGTH_LONG).show();
                        startActivity(new ShopIntentFactory().createShopIntent(this));
                    }
                }
            });
        ConstraintLayout cl =(ConstraintLayout) findViewById(R.id.cl_slider_activity) ;
        // A tap on the outer layout closes the screen.
        cl.setOnClickListener((View view) -> finish());

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.ln_ad);
        // The banner is loaded even when the isShare check above hid ln_ad.
        AdBanner ad = new AdBanner(adContainer,SliderActivity.this);
        ad.loadAds();

        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);
        ConstraintLayout clBase = (ConstraintLayout) findViewById(R.id.clBase);
        clBase.startAnimation(anim);
    }

}
