/*
 * Gson wrapper for the edges list. getEdges returns null when the JSON has no edges key.
 */
package torrino.instacaption.newPackaging.data.models.tv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeMediaToCaption {

	@SerializedName("edges")
	private List<EdgesItem> edges;

	public List<EdgesItem> getEdges() {
		return edges;
	}
}
