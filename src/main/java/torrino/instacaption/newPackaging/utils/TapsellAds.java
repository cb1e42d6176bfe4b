/*
 * Each constructor does its work at once. The one-argument form may request and show an
 * interstitial, and the two-argument form always requests a banner and places it in the given
 * layout. Both request an ad first and show it only from the request's response callback, using
 * the response id that callback returns.
 */
package torrino.instacaption.newPackaging.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.plus.model.TapsellPlusAdModel;

import java.util.Random;

/**
 * Tapsell ads. (Context) shows an interstitial, never to a buyer (isShare), when the ad config that
 * AdBanner stores allows it: interstitial_active, and then one chance in interstitial_random_count.
 * (Context, LinearLayout) shows a banner in the layout.
 */
public class TapsellAds {
    private static final String INTERSTITIAL_ZONE_ID = "YOUR_TAPSELL_INTERSTITIAL_ZONE_ID";
    private static final String BANNER_ZONE_ID = "YOUR_TAPSELL_BANNER_ZONE_ID";

    public TapsellAds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("instacaption", Context.MODE_PRIVATE);
        // A missing count defaults to 1, so every call that passes the other checks shows an ad.
        int randomCount = prefs.getInt("interstitial_random_count", 1);
        // With a count of 3, nextInt(3) yields 0, 1 or 2 and only 0 continues, so about one call
        // in three shows an ad. Math.max keeps the bound at 1 or more, since nextInt throws on a
        // bound of 0 or below.
        if (prefs.getBoolean("isShare", false) || !prefs.getBoolean("interstitial_active", false)
                || new Random().nextInt(Math.max(randomCount, 1)) != 0) {
            return;
        }
        // The context must be an Activity, or this cast throws a ClassCastException; the same
        // holds for the banner form.
        Activity activity = (Activity) context;
        TapsellPlus.requestInterstitialAd(activity, INTERSTITIAL_ZONE_ID, new AdRequestCallback() {
            @Override
            public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                TapsellPlus.showInterstitialAd(activity, tapsellPlusAdModel.getResponseId(), new AdShowListener() {
                });
            }
        });
    }

    public TapsellAds(Context context, LinearLayout bannerLayout) {
        Activity activity = (Activity) context;
        TapsellPlus.requestStandardBannerAd(activity, BANNER_ZONE_ID, TapsellPlusBannerType.BANNER_320x50, new AdRequestCallback() {
            @Override
            public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                TapsellPlus.showStandardBannerAd(activity, tapsellPlusAdModel.getResponseId(), bannerLayout, new AdShowListener() {
                });
            }
        });
    }
}
