package torrino.instacaption.newPackaging.model;

import e.d.c.x.c_2;

import java.util.List;

/**
 * Child items sit under edgeSidecarToChildren. It and every other reference here stay null until
 * assigned.
 */
public class ShortcodeMedia{

	@c_2("edge_sidecar_to_children")
	private EdgeSidecarToChildren edgeSidecarToChildren;

	@c_2("display_resources")
	private List<DisplayResourcesItem> displayResources;

	@c_2("media_preview")
	private String mediaPreview;

	@c_2("is_video")
	private boolean isVideo;

	@c_2("display_url")
	private String displayUrl;

	@c_2("video_url")
	private String videUrl;

	@c_2("edge_media_to_caption")
	private EdgeMediaToCaption edgeMediaToCaption;

	@c_2("__typename")
	private String typename;

	@c_2("owner")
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

	/**
	 * The getter keeps the field's spelling videUrl, while the annotation gives video_url.
	 */
	public String getVideUrl(){
		return videUrl;
	}

	/**
	 * Also returns false when the value was never set.
	 */
	public boolean isVideo(){
		return isVideo;
	}
}
