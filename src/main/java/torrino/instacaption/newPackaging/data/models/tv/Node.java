/*
 * Gson target for a node's text, reached through caption edges.
 */
package torrino.instacaption.newPackaging.data.models.tv;

import com.google.gson.annotations.SerializedName;

public class Node {

	@SerializedName("text")
	private String text;

	public String getText() {
		return text;
	}
}
