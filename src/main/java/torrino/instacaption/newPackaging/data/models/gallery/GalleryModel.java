/*
 * A plain holder for one gallery entry, filled through its setters; until set, the path is null
 * and the flag is false.
 */
package torrino.instacaption.newPackaging.data.models.gallery;

/**
 * A saved media file shown in the gallery: its path, and whether it is a video.
 */
public class GalleryModel {
	private String path;
	private boolean video;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
