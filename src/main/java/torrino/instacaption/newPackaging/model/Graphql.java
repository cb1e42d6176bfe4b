package torrino.instacaption.newPackaging.model;

import e.d.c.x.c_2;

public class Graphql{

	@c_2("shortcode_media")
	private ShortcodeMedia shortcodeMedia;

	/**
	 * Null until assigned, so callers reaching through it need a null check.
	 */
	public ShortcodeMedia getShortcodeMedia(){
		return shortcodeMedia;
	}
}
