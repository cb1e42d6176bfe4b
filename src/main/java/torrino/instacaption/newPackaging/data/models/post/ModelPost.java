/*
 * Mutable record for one post: author, text, date and time strings, category id and title, post,
 * picture, video and profile URLs, and a local media path. It also holds per-item loading flags
 * and loaded-state ints for use by an adapter. It has no logic beyond storing values.
 */
package torrino.instacaption.newPackaging.data.models.post;

public class ModelPost {

    /**
     * All strings start null. Date and time are separate unparsed strings, so their format is
     * whatever the caller stores.
     */
    private String user,text,date,time,catId,catTitle,postUrl,postPicUrl,postVideoUrl,profilePicUrl,LocalMediaPath;
    /**
     * Both flags start false and change only through their setters; nothing here ties them to the
     * loaded-state ints.
     */
    private boolean isLoadingImageInAdapter=false,isLoadingVideoInAdapter=false;
    private int isLoadedVideo=0;
    /**
     * id and isLoadedImage start at 0. Like isLoadedVideo, the class stores any int value and
     * gives it no meaning.
     */
    private int id,isLoadedImage=0;

    public String getCatId() {
        return catId;
    }

    /**
     * The label accessors read and write the catTitle field; no other member uses it.
     */
    public String getCatLable() {
        return catTitle;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public int getIsLoadedImage() {
        return isLoadedImage;
    }

    /**
     * Returns the int field boxed as Integer, so the result is never null.
     */
    public Integer getIsLoadedVideo() {
        return isLoadedVideo;
    }

    public boolean getIsLoadingImageInAdapter() {
        return isLoadingImageInAdapter;
    }

    public boolean getIsLoadingVideoInAdapter() {
        return isLoadingVideoInAdapter;
    }

    public String getLocalMediaPath() {
        return LocalMediaPath;
    }

    public String getPostPicUrl() {
        return postPicUrl;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getPostVideoUrl() {
        return postVideoUrl;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public String getUser() {
        return user;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setCatLable(String catTitle) {
        this.catTitle = catTitle;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsLoadedImage(int isLoadedImage) {
        this.isLoadedImage = isLoadedImage;
    }

    /**
     * The Integer is unboxed into an int field, so passing null throws NullPointerException.
     */
    public void setIsLoadedVideo(Integer isLoadedVideo) {
        this.isLoadedVideo = isLoadedVideo;
    }

    public void setIsLoadingImageInAdapter(boolean isLoadingImageInAdapter) {
        this.isLoadingImageInAdapter = isLoadingImageInAdapter;
    }

    public void setIsLoadingVideoInAdapter(boolean isLoadingVideoInAdapter) {
        this.isLoadingVideoInAdapter = isLoadingVideoInAdapter;
    }

    /**
     * No "this." is needed because the field name LocalMediaPath differs in case from the
     * parameter.
     */
    public void setLocalMediaPath(String localMediaPath) {
        LocalMediaPath = localMediaPath;
    }

    public void setPostPicUrl(String postPicUrl) {
        this.postPicUrl = postPicUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public void setPostVideoUrl(String postVideoUrl) {
        this.postVideoUrl = postVideoUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
