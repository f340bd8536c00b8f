/*
 * Serializable bean for a friend application: the other user's id and name plus a FriendApplyType
 * category. Fields are null until set, and there is no logic beyond the getters and setters.
 */
package unnamed;

import com.dravofen.message.domain.FriendApplyType;
import java.io.Serializable;

/**
 * 好友申请
 */
public class FriendRequest implements Serializable {

	private String friendId;

	private String friendName;

	private FriendApplyType category;

	public FriendRequest() {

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

	public FriendApplyType getCategory() {
		return category;
	}

	public void setCategory(FriendApplyType category) {
		this.category = category;
	}

}
