/*
 * Wraps one child Node under the JSON key node, as an element of EdgeSidecarToChildren's list.
 */
package torrino.instacaption.newPackaging.model;

import com.google.gson.annotations.SerializedName;

public class EdgesItem{

	@SerializedName("node")
	private Node node;

	public Node getNode(){
		return node;
	}

	@Override
 	public String toString(){
		return 
			"EdgesItem{" + 
			"node = '" + node + '\'' +
			"}";
		}
}
