/*
 * Serializable bean for a password-reset request, with nickname, card number, mobile and company
 * id held as strings.
 */
package unnamed;

import java.io.Serializable;

/**
 * 找回密码请求
 */
public class ResetRequest implements Serializable {

	private String nickName;

	private String cardNumber;

	private String mobile;

	private String companyId;

	/**
	 * userType is a primitive int, so it reads 0 rather than null when it was never set.
	 */
	private int userType;

	public ResetRequest() {

	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

}
