/*
 * Top-level Gson target; the graphql key leads down to the shortcode media.
 */
package torrino.instacaption.newPackaging.data.models.tv;

import com.google.gson.annotations.SerializedName;

public class IgtvResponse {

	@SerializedName("graphql")
	private Graphql graphql;

	public Graphql getGraphql() {
		return graphql;
	}
}
