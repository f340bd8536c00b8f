/*
 * Holds the logged-in user's type, user name, nickname, mobile number and a nested DetailInfo with
 * a card number and a face value, all set and read through plain accessors. UserInfo extends
 * BaseEntity. The nested DetailInfo implements Serializable itself, so it can be written out
 * together with its owner.
 */
package unnamed;

import java.io.Serializable;

/**
 * 登录用户信息
 */
public class UserInfo extends BaseEntity {

	private int userType;

	private String userName;

	private String nickname;

	private String mobile;

	/**
	 * Null until setDetailInfo is called. The getter returns the stored reference as it is.
	 */
	private DetailInfo detailInfo;

	public UserInfo() {

	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public DetailInfo getDetailInfo() {
		return detailInfo;
	}

	public void setDetailInfo(DetailInfo detailInfo) {
		this.detailInfo = detailInfo;
	}

	/**
	 * 用户详细资料
	 */
	public static class DetailInfo implements Serializable {

		private String cardNumber;

		private String face;

		public DetailInfo() {

		}

		public String getCardNumber() {
			return cardNumber;
		}

		public void setCardNumber(String cardNumber) {
			this.cardNumber = cardNumber;
		}

		public String getFace() {
			return face;
		}

		public void setFace(String face) {
			this.face = face;
		}
	}
}
