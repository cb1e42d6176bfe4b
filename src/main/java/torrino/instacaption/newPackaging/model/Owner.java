package torrino.instacaption.newPackaging.model;

import e.d.c.x.c_2;

/**
 * Has getters only. The viewer flags all read false until assigned, the same as a real false.
 */
public class Owner{

	@c_2("blocked_by_viewer")
	private boolean blockedByViewer;

	@c_2("followed_by_viewer")
	private boolean followedByViewer;

	@c_2("id")
	private String id;

	@c_2("full_name")
	private String fullName;

	@c_2("requested_by_viewer")
	private boolean requestedByViewer;

	@c_2("profile_pic_url")
	private String profilePicUrl;

	@c_2("has_blocked_viewer")
	private boolean hasBlockedViewer;

	@c_2("is_private")
	private boolean isPrivate;

	@c_2("is_unpublished")
	private boolean isUnpublished;

	@c_2("is_verified")
	private boolean isVerified;

	@c_2("username")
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
	 * The doubled is prefix follows the field name isPrivate, and the other isIs getters follow
	 * the same pattern.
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
