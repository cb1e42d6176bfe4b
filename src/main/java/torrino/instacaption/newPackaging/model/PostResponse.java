package torrino.instacaption.newPackaging.model;

import e.d.c.x.c_2;

public class PostResponse{

	@c_2("graphql")
	private Graphql graphql;

	/**
	 * Top of the chain graphql, then shortcode_media. Null until assigned.
	 */
	public Graphql getGraphql(){
		return graphql;
	}
}
