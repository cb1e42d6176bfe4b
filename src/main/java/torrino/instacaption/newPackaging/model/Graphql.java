/*
 * Wraps the shortcode_media object, one level below PostResponse, on the way to a ShortcodeMedia.
 */
package torrino.instacaption.newPackaging.model;

import com.google.gson.annotations.SerializedName;

public class Graphql{

	@SerializedName("shortcode_media")
	private ShortcodeMedia shortcodeMedia;

	public ShortcodeMedia getShortcodeMedia(){
		return shortcodeMedia;
	}
}
