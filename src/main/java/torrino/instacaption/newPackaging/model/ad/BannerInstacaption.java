/*
 * Describes one banner ad nested in AdResponse: an integer type code, an image string and a target
 * URL string, all parsed by Gson with plain getters and setters.
 */
package torrino.instacaption.newPackaging.model.ad;

import com.google.gson.annotations.SerializedName;

public class BannerInstacaption {

    /**
     * Gson leaves this at 0 when ad_type is missing, so a missing key cannot be told apart from a
     * sent 0.
     */
    @SerializedName("ad_type")
    private int adType;

    @SerializedName("ad_image")
    private String adImage;

    @SerializedName("ad_url")
    private String adUrl;

    public String getAdImage() {
        return adImage;
    }

    public int getAdType() {
        return adType;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    @Override
    public String toString() {
        return
                "BannerInstacaption{" +
                        "ad_type = '" + adType + '\'' +
                        ",ad_image = '" + adImage + '\'' +
                        ",ad_url = '" + adUrl + '\'' +
                        "}";
    }
}
