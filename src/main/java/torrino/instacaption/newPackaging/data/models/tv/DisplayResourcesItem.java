/*
 * Gson target for one display resource: a src string with its config width and height. Absent keys
 * leave src null and the sizes at 0.
 */
package torrino.instacaption.newPackaging.data.models.tv;

import com.google.gson.annotations.SerializedName;

public class DisplayResourcesItem {

	@SerializedName("config_height")
	private int configHeight;

	@SerializedName("config_width")
	private int configWidth;

	@SerializedName("src")
	private String src;

	public int getConfigHeight() {
		return configHeight;
	}

	public int getConfigWidth() {
		return configWidth;
	}

	public String getSrc() {
		return src;
	}
}
