/*
 * Mutable holder for one story item: image and video URLs, a storyPk string and an int media type
 * that this class does not interpret.
 */
package torrino.instacaption.newPackaging.data.models.story;

public class StoryModel {

    /**
     * Package-private fields let same-package code skip the setters. Strings start null and
     * storyMediaType starts at 0.
     */
    String imageUrl,videoUrl,storyPk;
    int storyMediaType;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStoryMediaType() {
        return storyMediaType;
    }

    public String getStoryPk() {
        return storyPk;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStoryMediaType(int storyMediaType) {
        this.storyMediaType = storyMediaType;
    }

    public void setStoryPk(String storyPk) {
        this.storyPk = storyPk;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
