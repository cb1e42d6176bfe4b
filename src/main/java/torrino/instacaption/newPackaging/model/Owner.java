/*
 * Describes the account that owns a post, as parsed by Gson from the owner object of a
 * ShortcodeMedia. It has getters only, and Gson fills the private fields directly, so the JSON
 * reply is the only source of its values. Each boolean reports a relationship or account state. A
 * missing key leaves that flag false, so a reply without is_private reads as a public account.
 */
package torrino.instacaption.newPackaging.model;

import com.google.gson.annotations.SerializedName;

public class Owner{

	@SerializedName("blocked_by_viewer")
	private boolean blockedByViewer;

	@SerializedName("followed_by_viewer")
	private boolean followedByViewer;

	@SerializedName("id")
	private String id;

	@SerializedName("full_name")
	private String fullName;

	@SerializedName("requested_by_viewer")
	private boolean requestedByViewer;

	@SerializedName("profile_pic_url")
	private String profilePicUrl;

	@SerializedName("has_blocked_viewer")
	private boolean hasBlockedViewer;

	@SerializedName("is_private")
	private boolean isPrivate;

	@SerializedName("is_unpublished")
	private boolean isUnpublished;

	@SerializedName("is_verified")
	private boolean isVerified;

	@SerializedName("username")
	private String username;

	public String getFullName(){
		return fullName;
	}

	public String getId(){
		return id;
	}

	public String getProfilePicUrl(){
		return profilePicUrl;
	}

	public String getUsername(){
		return username;
	}

	public boolean isBlockedByViewer(){
		return blockedByViewer;
	}

	public boolean isFollowedByViewer(){
		return followedByViewer;
	}

	public boolean isHasBlockedViewer(){
		return hasBlockedViewer;
	}

	/**
	 * Getter names add is to fields that already start with is, giving isIsPrivate,
	 * isIsUnpublished and isIsVerified.
	 */
	public boolean isIsPrivate(){
		return isPrivate;
	}

	public boolean isIsUnpublished(){
		return isUnpublished;
	}

	public boolean isIsVerified(){
		return isVerified;
	}

	public boolean isRequestedByViewer(){
		return requestedByViewer;
	}
}
