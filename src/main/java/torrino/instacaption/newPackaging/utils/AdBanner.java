/*
 * Fills a given LinearLayout with an ad and refreshes the ad settings from the backend. loadAds
 * first checks the stored isExpired flag and opens the update screen if it is set. It then either
 * hands the layout to TapsellAds or calls setupBanner, which draws the image and click target kept
 * in the instacaption preferences. It also requests the ad config for the current version code and
 * writes the reply back to those preferences, so what is shown comes from an earlier reply and new
 * values appear only on a later loadAds.
 */
package torrino.instacaption.newPackaging.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.GsonBuilder;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.model.ad.AdResponse;
import torrino.instacaption.newPackaging.views.activities.newversion.NewVersionBazaar;

import network.remote.instagram.api.client.InstagramApi;
import network.remote.instagram.api.client.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdBanner {

    private LinearLayout bannerLayout;
    /**
     * Must be an Activity whenever loadAds has to finish its host, since it is cast to Activity
     * there.
     */
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set by setupBanner from the stored ad type and read by the click listener. It stays null for
     * type 3, for unknown types, or when type 5 finds none of its store apps, and a click then
     * only logs the analytics event.
     */
    private Intent clickIntent = null;

    public AdBanner(LinearLayout bannerLayout, Context context) {
        this.bannerLayout = bannerLayout;
        this.context = context;

        prefs = context.getSharedPreferences("instacaption", Context.MODE_PRIVATE);
        // The editor is kept for the object's lifetime, and its pending values are written only by
        // the commit in the ad response callback.
        prefsEditor = context.getSharedPreferences("instacaption", Context.MODE_PRIVATE).edit();
    }

    /**
     * Returns 0 when the package lookup fails; it reads the legacy int versionCode field.
     */
    private int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to 0
        }
        return versionCode;
    }

    /**
     * The lookup throws NameNotFoundException for a package that is not installed, which maps to
     * false.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Adds a new ImageView to bannerLayout on every call, so calling it twice on one layout shows
     * two images.
     */
    private void setupBanner() {
        ImageView adView = new ImageView(context);
        final ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adView.setLayoutParams(params2);
        adView.setAdjustViewBounds(true);
        bannerLayout.addView(adView);
        int type;
        // The url, type and image all come from the last ad reply saved by loadAds.
        String url = prefs.getString("banner_instacaption_ad_url", "");
        type = prefs.getInt("banner_instacaption_ad_type", 0);
        // IMAGE
        String image = prefs.getString("banner_instacaption_ad_image", "");
        Glide.with(context).load(image).into(adView);

        // Click target
        switch (type) {
            case 0:
                try {
                    // Type 0 treats url as a package id for a market details link.
                    clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
                } catch (ActivityNotFoundException e) {
                    clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + url));
                }
                break;
            case 1:
                try {
                    // Type 1 treats url as a Telegram username.
                    clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + url));
                } catch (Exception e) {
                    Toast.makeText(context, context.getResources().getString(R.string.gcm_telegram_not_installed), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                try {
                    // Type 2 treats url as an Instagram username, opened only in the Instagram
                    // app.
                    Uri uri = Uri.parse("http://instagram.com/_u/" + url);
                    clickIntent = new Intent(Intent.ACTION_VIEW, uri);
                    clickIntent.setPackage("com.instagram.android");
                } catch (Exception e) {
                    Toast.makeText(context, context.getResources().getString(R.string.gcm_instagram_not_installed), Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                // Type 4 treats url as a full URI for any app that can view it.
                clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                break;
            case 5:
                // Type 5 checks three store apps in order and builds a link for a fixed app id in
                // the first one installed; if none is installed, clickIntent is left as it was.
                if (isAppInstalled("com.farsitel.bazaar", context.getApplicationContext())) {
                    clickIntent = new Intent();
                    clickIntent.setAction(Intent.ACTION_EDIT);
                    clickIntent.setData(Uri.parse("http://cafebazaar.ir/app/com.example.captionapp/?l=fa"));
                } else if (isAppInstalled("ir.mservices.market", context)) {
                    clickIntent = new Intent();
                    clickIntent.setAction(Intent.ACTION_VIEW);
                    clickIntent.setData(Uri.parse("myket://comment?id=com.example.captionapp"));
                } else if (isAppInstalled("ir.tgbs.android.iranapp", context)) {
                    clickIntent = new Intent(Intent.ACTION_VIEW);
                    clickIntent.setPackage("ir.tgbs.android.iranapp");
                    clickIntent.setData(Uri.parse("iranapps://app/com.example.captionapp?r=5"));
                }
                break;
            case 6:
                ShopIntentFactory shopIntentFactory = new ShopIntentFactory();
                // Type 6 reuses the shop intent from ShopIntentFactory, the same target as type 4
                // notifications in FirebaseService.
                clickIntent = shopIntentFactory.createShopIntent(context);
                break;
            default:
                break;
        }

        // The listener sits on the whole layout, not the image. Every click logs add_clicked with
        // empty params before the intent is tried, and a missing handler app shows an error toast.
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle params = new Bundle();
                mFirebaseAnalytics.logEvent("add_clicked", params);
                try {
                    if (clickIntent != null)
                        context.startActivity(clickIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, context.getResources().getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();
                }


            }
        });


    }


    public void loadAds(){
        // isExpired comes from an earlier reply. When it is set, NewVersionBazaar is started and
        // the host Activity finished, yet the banner setup and request below still run.
        if (prefs.getInt("isExpired", 0) == 1) {
            Log.w(AdBanner.class.getSimpleName(), "if checkExpired run");
            Intent intent = new Intent(context, NewVersionBazaar.class);
            context.startActivity(intent);
            ((Activity) context).finish();
        }

        // IF TAPSELL
        if (prefs.getString("banner_service","instacaption").equals("tapsell")) {
            // Only the constructor is called, and the object is not kept.
            new TapsellAds(context, bannerLayout);
        } else {
            // INSTACAPTION BANNER
            setupBanner();
        }

        InstagramApi api = RetrofitClient.getRetrofit().create(InstagramApi.class);
        // The request is asynchronous and carries the current version code as app_version_code.
        api.get("http://backend.example/instacaption/ad?&app_version_code=" + getAppVersionCode(context))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A non-2xx status or empty body changes nothing in the preferences.
                        if (response.isSuccessful() && response.body() != null) {
                            try {

                                AdResponse model = new GsonBuilder().create().fromJson(response.body(), AdResponse.class);
                                // ExpiredVersion is set to the current version code in both
                                // branches; only isExpired differs between them.
                                if (model.isExpiredApp()) {
                                    prefsEditor.putInt("isExpired", 1);
                                    prefsEditor.putInt("ExpiredVersion", getAppVersionCode(context));
                                } else {
                                    prefsEditor.putInt("isExpired", 0);
                                    prefsEditor.putInt("ExpiredVersion", getAppVersionCode(context));
                                }
                                prefsEditor.putBoolean("interstitial_active", model.isInterstitialActive());
                                prefsEditor.putInt("interstitial_random_count", model.getInterstitialRandomCount());
                                prefsEditor.putBoolean("banner_active", model.isBannerActive());
                                prefsEditor.putString("banner_service", model.getBannerService());
                                prefsEditor.putString("banner_instacaption_ad_url", model.getBannerInstacaption().getAdUrl());
                                prefsEditor.putString("banner_instacaption_ad_image", model.getBannerInstacaption().getAdImage());
                                prefsEditor.putInt("banner_instacaption_ad_type", model.getBannerInstacaption().getAdType());
                                // commit writes all the keys together and blocks until they are
                                // stored.
                                prefsEditor.commit();

                            } catch (Exception e) {
                                // A parse error or a missing banner object lands here: the trace
                                // is printed, nothing from this reply is committed, and the host
                                // Activity is finished.
                                e.printStackTrace();
                                ((Activity) context).finish();
                            }


                        }

                    }

                    // A failed call stores nothing, so the previous ad settings stay in use.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (t != null && t.getMessage() != null)
                            if (!t.getMessage().contains("Canceled")) {
                                t.getMessage().contains("Unable");
                            }

                    }
                });
    }
}
