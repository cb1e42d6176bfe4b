/*
 * Gson fills this from the backend's JSON, mapping user, user_id and purchase_flag by their
 * serialized names.
 */
package torrino.instacaption.newPackaging.data.models.paypal;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's answer to the purchase check: the user, whose purchase flag is 100 once paid.
 */
public class UserInfo {

	@SerializedName("user")
	private User user;

	public User getUser() {
		return user;
	}

	public static class User {

		@SerializedName("user_id")
		private String userId;

		/**
		 * If the JSON has no such field, the flag stays at 0.
		 */
		@SerializedName("purchase_flag")
		private int purchaseFlag;

		public int getPurchaseFlag() {
			return purchaseFlag;
		}

		@Override
		public String toString() {
			return "User{userId=" + userId + ", purchaseFlag=" + purchaseFlag + "}";
		}
	}
}
