/*
 * Holds one sized image variant from a JSON list: its source string and its configured width and
 * height in whatever unit the reply uses.
 */
package torrino.instacaption.newPackaging.model;

import com.google.gson.annotations.SerializedName;

public class DisplayResourcesItem{

	@SerializedName("src")
	private String src;

	/**
	 * A missing config_height or config_width key leaves the value at 0, so an absent size looks
	 * the same as a zero size.
	 */
	@SerializedName("config_height")
	private int configHeight;

	@SerializedName("config_width")
	private int configWidth;

	public int getConfigHeight(){
		return configHeight;
	}

	public int getConfigWidth(){
		return configWidth;
	}

	public String getSrc(){
		return src;
	}

	public void setConfigHeight(int configHeight) {
		this.configHeight = configHeight;
	}

	public void setConfigWidth(int configWidth) {
		this.configWidth = configWidth;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	@Override
 	public String toString(){
		return 
			"DisplayResourcesItem{" + 
			"src = '" + src + '\'' + 
			",config_height = '" + configHeight + '\'' + 
			",config_width = '" + configWidth + '\'' + 
			"}";
		}
}
