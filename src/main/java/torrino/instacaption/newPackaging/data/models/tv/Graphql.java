/*
 * Gson wrapper whose shortcode_media key holds the media object; null when that key is absent.
 */
package torrino.instacaption.newPackaging.data.models.tv;

import com.google.gson.annotations.SerializedName;

public class Graphql {

	@SerializedName("shortcode_media")
	private ShortcodeMedia shortcodeMedia;

	public ShortcodeMedia getShortcodeMedia() {
		return shortcodeMedia;
	}
}
