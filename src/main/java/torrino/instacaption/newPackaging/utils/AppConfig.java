package torrino.instacaption.newPackaging.utils;

/**
 * Process-wide copy of some settings. The field names don't match the prefs they hold; the
 * comments name the pref. A fresh instance starts from those prefs, with the same defaults that
 * DialogActivity and ProfileActivity use when they copy them in on every open.
 */
public class AppConfig {
    private static AppConfig instance;

    public boolean autoDownloadMedia;            // autoDownloadMedia
    public boolean autoLoadImages; // autoLoadImages
    public boolean repostWithCaption;       // repostWithCaption
    public boolean repostWithSignator;           // repostWithSignator
    public boolean repostWithWatermark;          // repostWithWatermark
    public boolean shareWithSignator;       // shareWithSignator
    public boolean isActiveWatermark;        // isActiveWatermark
    public boolean isBanned;
    public String watermarkText;       // watermarkText

    private AppConfig() {
        autoDownloadMedia = PrefsHelper.getBoolean("autoDownloadMedia", false);
        autoLoadImages = PrefsHelper.getBoolean("autoLoadImages", true);
        repostWithCaption = PrefsHelper.getBoolean("repostWithCaption", true);
        repostWithSignator = PrefsHelper.getBoolean("repostWithSignator", true);
        repostWithWatermark = PrefsHelper.getBoolean("repostWithWatermark", true);
        shareWithSignator = PrefsHelper.getBoolean("shareWithSignator", true);
        isActiveWatermark = PrefsHelper.getBoolean("isActiveWatermark", false);
        watermarkText = PrefsHelper.getString("watermarkText", "");
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
