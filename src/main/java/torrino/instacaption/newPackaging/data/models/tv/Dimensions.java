/*
 * Gson target for a media item's height and width; it has no setters, so values come only from
 * deserialisation.
 */
package torrino.instacaption.newPackaging.data.models.tv;

import com.google.gson.annotations.SerializedName;

public class Dimensions {

	@SerializedName("height")
	private int height;

	@SerializedName("width")
	private int width;

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
}
