package torrino.instacaption.newPackaging.model;

import e.d.c.x.c_2;

import java.util.List;

public class EdgeSidecarToChildren{

	@c_2("edges")
	private List<EdgesItem> edges;

	/**
	 * Returns the stored list itself, or null if it was never assigned.
	 */
	public List<EdgesItem> getEdges(){
		return edges;
	}
}
