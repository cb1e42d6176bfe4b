/*
 * Gson target for the shortcode_media object reached through IgtvResponse and Graphql. It holds
 * identifiers, URLs, the owner, caption edges, dimensions, video statistics and viewer flags.
 * Values come only from deserialisation and are read through getters; absent keys leave objects
 * null, booleans false and numbers zero. Caption text sits several levels down, at
 * getEdgeMediaToCaption().getEdges(), then each edge's getNode().getText(), and each step can be
 * null.
 */
package torrino.instacaption.newPackaging.data.models.tv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShortcodeMedia {

	@SerializedName("comments_disabled")
	private boolean commentsDisabled;

	@SerializedName("display_url")
	private String displayUrl;

	@SerializedName("owner")
	private Owner owner;

	/**
	 * Null when the key is absent. Each entry gives a src with its config width and height.
	 */
	@SerializedName("display_resources")
	private List<DisplayResourcesItem> displayResources;

	@SerializedName("tracking_token")
	private String trackingToken;

	@SerializedName("thumbnail_src")
	private String thumbnailSrc;

	@SerializedName("viewer_has_liked")
	private boolean viewerHasLiked;

	@SerializedName("product_type")
	private String productType;

	@SerializedName("is_published")
	private boolean isPublished;

	@SerializedName("__typename")
	private String typename;

	/**
	 * Declared as Object, so Gson fills it with its generic form, such as a map, list, string,
	 * number or boolean, depending on the JSON. location, gatingInfo and encodingStatus work the
	 * same way.
	 */
	@SerializedName("media_preview")
	private Object mediaPreview;

	@SerializedName("is_video")
	private boolean isVideo;

	/**
	 * Entry point to caption text; see the chain in the class comment.
	 */
	@SerializedName("edge_media_to_caption")
	private EdgeMediaToCaption edgeMediaToCaption;

	@SerializedName("has_ranked_comments")
	private boolean hasRankedComments;

	@SerializedName("viewer_has_saved")
	private boolean viewerHasSaved;

	@SerializedName("viewer_in_photo_of_you")
	private boolean viewerInPhotoOfYou;

	@SerializedName("location")
	private Object location;

	@SerializedName("dimensions")
	private Dimensions dimensions;

	@SerializedName("title")
	private String title;

	@SerializedName("viewer_has_saved_to_collection")
	private boolean viewerHasSavedToCollection;

	@SerializedName("is_ad")
	private boolean isAd;

	@SerializedName("id")
	private String id;

	/**
	 * Held as int, so Gson fails with a JsonSyntaxException if the JSON number does not fit in an
	 * int.
	 */
	@SerializedName("taken_at_timestamp")
	private int takenAtTimestamp;

	@SerializedName("caption_is_edited")
	private boolean captionIsEdited;

	@SerializedName("viewer_can_reshare")
	private boolean viewerCanReshare;

	@SerializedName("gating_info")
	private Object gatingInfo;

	@SerializedName("shortcode")
	private String shortcode;

	@SerializedName("encoding_status")
	private Object encodingStatus;

	@SerializedName("should_log_client_event")
	private boolean shouldLogClientEvent;

	@SerializedName("video_url")
	private String videoUrl;

	/**
	 * Same int range limit as takenAtTimestamp; it is 0 when the key is absent.
	 */
	@SerializedName("video_view_count")
	private int videoViewCount;

	/**
	 * A double, so fractional durations keep their fraction; 0.0 when absent.
	 */
	@SerializedName("video_duration")
	private double videoDuration;

	public Dimensions getDimensions() {
		return dimensions;
	}

	public List<DisplayResourcesItem> getDisplayResources() {
		return displayResources;
	}

	public String getDisplayUrl() {
		return displayUrl;
	}

	public EdgeMediaToCaption getEdgeMediaToCaption() {
		return edgeMediaToCaption;
	}

	/**
	 * Returns Gson's generic value or null; callers must check the runtime type before casting.
	 */
	public Object getEncodingStatus() {
		return encodingStatus;
	}

	public Object getGatingInfo() {
		return gatingInfo;
	}

	public String getId() {
		return id;
	}

	public Object getLocation() {
		return location;
	}

	public Object getMediaPreview() {
		return mediaPreview;
	}

	public Owner getOwner() {
		return owner;
	}

	public String getProductType() {
		return productType;
	}

	public String getShortcode() {
		return shortcode;
	}

	public int getTakenAtTimestamp() {
		return takenAtTimestamp;
	}

	public String getThumbnailSrc() {
		return thumbnailSrc;
	}

	public String getTitle() {
		return title;
	}

	public String getTrackingToken() {
		return trackingToken;
	}

	public String getTypename() {
		return typename;
	}

	public double getVideoDuration() {
		return videoDuration;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public int getVideoViewCount() {
		return videoViewCount;
	}

	public boolean isCaptionIsEdited() {
		return captionIsEdited;
	}

	public boolean isCommentsDisabled() {
		return commentsDisabled;
	}

	public boolean isHasRankedComments() {
		return hasRankedComments;
	}

	/**
	 * Named isIsAd because the field itself begins with "is"; the other isIs getters follow the
	 * same pattern.
	 */
	public boolean isIsAd() {
		return isAd;
	}

	public boolean isIsPublished() {
		return isPublished;
	}

	public boolean isIsVideo() {
		return isVideo;
	}

	public boolean isShouldLogClientEvent() {
		return shouldLogClientEvent;
	}

	public boolean isViewerCanReshare() {
		return viewerCanReshare;
	}

	public boolean isViewerHasLiked() {
		return viewerHasLiked;
	}

	public boolean isViewerHasSaved() {
		return viewerHasSaved;
	}

	public boolean isViewerHasSavedToCollection() {
		return viewerHasSavedToCollection;
	}

	public boolean isViewerInPhotoOfYou() {
		return viewerInPhotoOfYou;
	}
}
