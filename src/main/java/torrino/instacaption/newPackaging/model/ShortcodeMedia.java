/*
 * Describes the main media of a post, reached through PostResponse and Graphql. It carries its own
 * display and video URLs and size variants, a caption object from the tv models package, and the
 * Owner. edgeSidecarToChildren leads through EdgesItem to child Node items. It has getters only,
 * filled by Gson from the reply.
 */
package torrino.instacaption.newPackaging.model;

import com.google.gson.annotations.SerializedName;
import torrino.instacaption.newPackaging.data.models.tv.EdgeMediaToCaption;

import java.util.List;

public class ShortcodeMedia{

	/**
	 * Null when the reply has no edge_sidecar_to_children key, so a caller must check it before
	 * walking the child edges.
	 */
	@SerializedName("edge_sidecar_to_children")
	private EdgeSidecarToChildren edgeSidecarToChildren;

	@SerializedName("display_resources")
	private List<DisplayResourcesItem> displayResources;

	@SerializedName("media_preview")
	private String mediaPreview;

	@SerializedName("is_video")
	private boolean isVideo;

	@SerializedName("display_url")
	private String displayUrl;

	/**
	 * The field and getter are spelled videUrl, and the JSON key video_url is reached only through
	 * the annotation.
	 */
	@SerializedName("video_url")
	private String videUrl;

	@SerializedName("edge_media_to_caption")
	private EdgeMediaToCaption edgeMediaToCaption;

	@SerializedName("__typename")
	private String typename;

	@SerializedName("owner")
	private Owner owner;

	public List<DisplayResourcesItem> getDisplayResources(){
		return displayResources;
	}

	public String getDisplayUrl(){
		return displayUrl;
	}

	public EdgeMediaToCaption getEdgeMediaToCaption(){
		return edgeMediaToCaption;
	}

	public EdgeSidecarToChildren getEdgeSidecarToChildren(){
		return edgeSidecarToChildren;
	}

	public String getMediaPreview(){
		return mediaPreview;
	}

	public Owner getOwner(){
		return owner;
	}

	public String getTypename(){
		return typename;
	}

	public String getVideUrl(){
		return videUrl;
	}

	public boolean isVideo(){
		return isVideo;
	}
}
