// Stand-in for Tapsell Plus (ir.tapsell.plus.TapsellPlus), the ad network: ads are not rebuilt, so every ad request answers that no ad is available and nothing is ever shown; an interstitial request is logged (tag TapsellPlus).
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public class TapsellPlus {
    private static final String NO_AD = "No ad available";

    public static void initialize(Context context, String appKey) {
        Log.i("TapsellPlus", "ads are not rebuilt; none will be shown");
    }

    public static void requestInterstitialAd(Activity activity, String zoneId, AdRequestCallback callback) {
        Log.i("TapsellPlus", "interstitial asked for: " + NO_AD);
        callback.error(NO_AD);
    }

    public static void showInterstitialAd(Activity activity, String responseId, AdShowListener listener) {
        listener.onError(NO_AD);
    }

    public static void requestStandardBannerAd(Activity activity, String zoneId, TapsellPlusBannerType bannerType, AdRequestCallback callback) {
        callback.error(NO_AD);
    }

    public static void showStandardBannerAd(Activity activity, String responseId, ViewGroup container, AdShowListener listener) {
        listener.onError(NO_AD);
    }
}
