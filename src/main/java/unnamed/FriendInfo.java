/*
 * Serializable bean for one friend entry: the owning user, the friend's id and name, a company id
 * and a face value. Every field is a String that stays null until set, and FriendAdapter shows
 * friendName as a row's text.
 */
package unnamed;

import java.io.Serializable;

/**
 * 好友
 */
public class FriendInfo implements Serializable {

	private String userId;

	private String friendId;

	private String friendName;

	private String companyId;

	private String face;

	public FriendInfo() {

	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

}
