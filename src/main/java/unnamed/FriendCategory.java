/*
 * Groups friends under one letter; the list starts empty so that addFriend works on a new
 * instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 按首字母分组的好友
 */
public class FriendCategory {

	private String letter;

	private List<FriendInfo> friends = new ArrayList<FriendInfo>();

	public FriendCategory() {

	}

	public FriendCategory(String letter) {
		this.letter = letter;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public List<FriendInfo> getFriends() {
		return friends;
	}

	public void setFriends(List<FriendInfo> friends) {
		// Stores the caller's list itself, so later addFriend calls change that list too.
		this.friends = friends;
	}

	public void addFriend(FriendInfo friend) {
		friends.add(friend);
	}
}
