/*
 * Gson wrapper holding one node; null if the JSON omits node.
 */
package torrino.instacaption.newPackaging.data.models.tv;

import com.google.gson.annotations.SerializedName;

public class EdgesItem {

	@SerializedName("node")
	private Node node;

	public Node getNode() {
		return node;
	}
}
