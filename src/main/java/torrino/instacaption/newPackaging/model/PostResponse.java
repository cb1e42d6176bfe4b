/*
 * Top of the post JSON reply. A caller reaches the media through getGraphql().getShortcodeMedia(),
 * and each step returns null if its key was missing.
 */
package torrino.instacaption.newPackaging.model;

import com.google.gson.annotations.SerializedName;

public class PostResponse{

	@SerializedName("graphql")
	private Graphql graphql;

	public Graphql getGraphql(){
		return graphql;
	}
}
