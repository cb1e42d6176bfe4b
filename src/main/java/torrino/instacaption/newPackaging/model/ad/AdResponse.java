package torrino.instacaption.newPackaging.model.ad;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the ad and app-status settings parsed by Gson from a JSON reply. Flags switch the banner
 * and interstitial ads on or off, a count goes with the interstitial, and a nested
 * BannerInstacaption describes one banner. A string names the banner service. Getters and setters
 * read and write the fields directly, and a debug toString prints most of them.
 */
public class AdResponse {

    @SerializedName("banner_active")
    private boolean bannerActive;
    /**
     * Stays 0 when interstitial_random_count is missing, because Gson leaves ints at their
     * default. How the value is used is decided wherever getInterstitialRandomCount is called.
     */
    @SerializedName("interstitial_random_count")
    private int interstitialRandomCount;
    @SerializedName("interstitial_active")
    private boolean interstitialActive;
    /**
     * Null when banner_instacaption is missing, so read getBannerInstacaption only after checking
     * it.
     */
    @SerializedName("banner_instacaption")
    private BannerInstacaption bannerInstacaption;
    @SerializedName("status")
    private String status;

    @SerializedName("banner_service")
    private String bannerService;

    /**
     * Both setExpiredApp and setIsExpiredApp write this one field, so calling either has the same
     * effect.
     */
    @SerializedName("expired_app")
    private boolean expiredApp;

    public BannerInstacaption getBannerInstacaption() {
        return bannerInstacaption;
    }

    public String getBannerService() {
        return bannerService;
    }

    public int getInterstitialRandomCount() {
        return interstitialRandomCount;
    }

    public String getStatus() {
        return status;
    }

    public boolean isBannerActive() {
        return bannerActive;
    }

    public boolean isExpiredApp() {
        return expiredApp;
    }

    public boolean isInterstitialActive() {
        return interstitialActive;
    }

    public void setBannerActive(boolean bannerActive) {
        this.bannerActive = bannerActive;
    }

    public void setBannerInstacaption(BannerInstacaption bannerInstacaption) {
        this.bannerInstacaption = bannerInstacaption;
    }

    public void setBannerService(String bannerService) {
        this.bannerService = bannerService;
    }

    public void setExpiredApp(boolean expiredApp) {
        this.expiredApp = expiredApp;
    }

    public void setInterstitialActive(boolean interstitialActive) {
        this.interstitialActive = interstitialActive;
    }

    public void setInterstitialRandomCount(int interstitialRandomCount) {
        this.interstitialRandomCount = interstitialRandomCount;
    }

    public void setIsExpiredApp(boolean isExpiredApp) {
        this.expiredApp = isExpiredApp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return
                "AdResponse{" +
                        "is_expired_app = '" + expiredApp + '\'' +
                        ",banner_active = '" + bannerActive + '\'' +
                        ",interstitial_active = '" + interstitialActive + '\'' +
                        ",banner_instacaption = '" + bannerInstacaption + '\'' +
                        ",status = '" + status + '\'' +
                        ",banner_service = '" + bannerService + '\'' +
                        "}";
    }
}
