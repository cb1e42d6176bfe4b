/*
 * Holds a user record that Gson parses from JSON: three string fields mapped by @SerializedName,
 * with plain getters, setters and a debug toString.
 */
package torrino.instacaption.newPackaging.data.models.user;

import com.google.gson.annotations.SerializedName;

public class User {
	
	@SerializedName("pk")
	private String pk;

	@SerializedName("profile_pic_url")
	private String profilePicUrl;

	@SerializedName("username")
	private String username;

	public String getPk(){
		return pk;
	}

	public String getProfilePicUrl(){
		return profilePicUrl;
	}

	public String getUsername(){
		return username;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public void setProfilePicUrl(String profilePicUrl) {
		this.profilePicUrl = profilePicUrl;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
 	public String toString(){
		return 
			"User{" + 
			"pk = '" + pk + '\'' + 
			",profile_pic_url = '" + profilePicUrl + '\'' + 
			",username = '" + username + '\'' + 
			"}";
		}
}
