/*
 * Describes one child media item, which an EdgesItem wraps inside a ShortcodeMedia's sidecar list.
 * Gson fills every field from the key in its annotation. The getters and setters read and write
 * those fields with no checks or copies. Dimensions is the type from the tv models package, so
 * both reply shapes share one size type. toString builds a debug string labelled with JSON key
 * names.
 */
package torrino.instacaption.newPackaging.model;

import com.google.gson.annotations.SerializedName;
import torrino.instacaption.newPackaging.data.models.tv.Dimensions;

import java.util.List;

public class Node{

	@SerializedName("display_url")
	private String displayUrl;

	/**
	 * A missing is_video key leaves this false. Code that picks between displayUrl and videoUrl
	 * from this flag will then treat the item as an image.
	 */
	@SerializedName("is_video")
	private boolean isVideo;

	@SerializedName("tracking_token")
	private String trackingToken;

	@SerializedName("should_log_client_event")
	private boolean shouldLogClientEvent;

	@SerializedName("media_preview")
	private String mediaPreview;

	@SerializedName("accessibility_caption")
	private String accessibilityCaption;

	@SerializedName("__typename")
	private String typename;

	/**
	 * Declared as Object, so Gson builds a generic value from whatever JSON appears here: a map
	 * for an object, a list for an array, a Double for a number, a String or Boolean for those
	 * types, or null.
	 */
	@SerializedName("gating_info")
	private Object gatingInfo;

	@SerializedName("id")
	private String id;

	/**
	 * Only Gson sets videoUrl and text; neither has a setter, unlike most fields in this class.
	 */
	@SerializedName("video_url")
	private String videoUrl;

	@SerializedName("text")
	private String text;

	@SerializedName("shortcode")
	private String shortcode;

	/**
	 * Holds the size variants of this item. The getter returns this same list, so a change made
	 * through it also changes the node.
	 */
	@SerializedName("display_resources")
	private List<DisplayResourcesItem> displayResources;

	@SerializedName("dimensions")
	private Dimensions dimensions;

	public String getAccessibilityCaption(){
		return accessibilityCaption;
	}

	public Dimensions getDimensions(){
		return dimensions;
	}

	public List<DisplayResourcesItem> getDisplayResources(){
		return displayResources;
	}

	public String getDisplayUrl(){
		return displayUrl;
	}

	public Object getGatingInfo(){
		return gatingInfo;
	}

	public String getId(){
		return id;
	}

	public String getMediaPreview(){
		return mediaPreview;
	}

	public String getShortcode(){
		return shortcode;
	}

	public String getText(){
		return text;
	}

	public String getTrackingToken(){
		return trackingToken;
	}

	public String getTypename(){
		return typename;
	}

	public String getVideoUrl(){
		return videoUrl;
	}

	/**
	 * The getter and setter are named from the field name isVideo, which gives isIsVideo and
	 * setIsVideo.
	 */
	public boolean isIsVideo(){
		return isVideo;
	}

	public boolean isShouldLogClientEvent(){
		return shouldLogClientEvent;
	}

	public void setAccessibilityCaption(String accessibilityCaption) {
		this.accessibilityCaption = accessibilityCaption;
	}

	public void setDimensions(Dimensions dimensions) {
		this.dimensions = dimensions;
	}

	public void setDisplayResources(List<DisplayResourcesItem> displayResources) {
		this.displayResources = displayResources;
	}

	public void setDisplayUrl(String displayUrl) {
		this.displayUrl = displayUrl;
	}

	public void setGatingInfo(Object gatingInfo) {
		this.gatingInfo = gatingInfo;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The parameter is named video, so the unqualified isVideo on the next line is the field.
	 */
	public void setIsVideo(boolean video) {
		isVideo = video;
	}

	public void setMediaPreview(String mediaPreview) {
		this.mediaPreview = mediaPreview;
	}

	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}

	public void setShouldLogClientEvent(boolean shouldLogClientEvent) {
		this.shouldLogClientEvent = shouldLogClientEvent;
	}

	public void setTrackingToken(String trackingToken) {
		this.trackingToken = trackingToken;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	@Override
 	public String toString(){
		return 
			"Node{" +
			",display_url = '" + displayUrl + '\'' + 
			",is_video = '" + isVideo + '\'' + 
			",tracking_token = '" + trackingToken + '\'' + 
			",should_log_client_event = '" + shouldLogClientEvent + '\'' + 
			",media_preview = '" + mediaPreview + '\'' + 
			",accessibility_caption = '" + accessibilityCaption + '\'' + 
			",__typename = '" + typename + '\'' + 
			",gating_info = '" + gatingInfo + '\'' + 
			",id = '" + id + '\'' + 
			",shortcode = '" + shortcode + '\'' + 
			",display_resources = '" + displayResources + '\'' + 
			",dimensions = '" + dimensions + '\'' + 
			"}";
		}
}
