/*
 * A lazily built singleton that reads its settings from PrefsHelper when it is first requested.
 * Screens read and write its public fields directly. The constructor runs only once, so later pref
 * changes reach this object only when a screen copies them in. PrefsHelper.init must have run
 * before the first getInstance.
 */
package torrino.instacaption.newPackaging.utils;

/**
 * Process-wide copy of some settings; a field that holds a pref is named after it. A fresh
 * instance starts from those prefs, with the same defaults that DialogActivity and ProfileActivity
 * use when they copy them in on every open.
 */
public class AppConfig {
    private static AppConfig instance;

    public boolean autoDownloadMedia;
    public boolean autoLoadImages;
    public boolean repostWithCaption;
    public boolean repostWithSignator;
    public boolean repostWithWatermark;
    public boolean shareWithSignator;
    public boolean isActiveWatermark;
    /**
     * Not loaded from the prefs, so it starts false in every process.
     */
    public boolean isBanned;
    public String watermarkText;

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

    /**
     * Synchronized so that two threads asking at the same time still get a single instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
