package torrino.instacaption.newPackaging.model;

import e.d.c.x.c_2;

public class EdgesItem{

	@c_2("node")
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
