/*
 * Gson target for a media owner: string id, username, profile picture URL and verified flag.
 * Values come only from deserialisation, so absent keys leave nulls or false.
 */
package torrino.instacaption.newPackaging.data.models.tv;

import com.google.gson.annotations.SerializedName;

public class Owner {

	@SerializedName("id")
	private String id;

	@SerializedName("profile_pic_url")
	private String profilePicUrl;

	@SerializedName("username")
	private String username;

	@SerializedName("is_verified")
	private boolean isVerified;

	public String getId() {
		return id;
	}

	public String getProfilePicUrl() {
		return profilePicUrl;
	}

	public String getUsername() {
		return username;
	}

	public boolean isIsVerified() {
		return isVerified;
	}
}
