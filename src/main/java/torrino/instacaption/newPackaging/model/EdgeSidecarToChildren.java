/*
 * Wraps the JSON edges list of child items; the getter returns the parsed list itself, which is
 * null if the key was missing.
 */
package torrino.instacaption.newPackaging.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeSidecarToChildren{

	@SerializedName("edges")
	private List<EdgesItem> edges;

	public List<EdgesItem> getEdges(){
		return edges;
	}
}
