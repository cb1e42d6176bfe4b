/*
 * Holds one slide item: username, video URL, tiny and big image URLs, plus a video flag and a
 * checked flag that callers can toggle. It is a plain holder with getters and setters.
 */
package torrino.instacaption.newPackaging.data.models.slide;

public class ModelSlides {

    private String username,videoUrl,imageUrlTiny,imageUrlBig;
    /**
     * These flags are package-private, so code in this package can read or write them directly,
     * bypassing the accessors; both start false.
     */
    boolean isVideo,isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public String getImageUrlBig() {
        return imageUrlBig;
    }

    public String getImageUrlTiny() {
        return imageUrlTiny;
    }

    public String getUsername() {
        return username;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setImageUrlBig(String imageUrlBig) {
        this.imageUrlBig = imageUrlBig;
    }

    public void setImageUrlTiny(String imageUrlTiny) {
        this.imageUrlTiny = imageUrlTiny;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
