/*
 * Plain bean for a login reply with two string fields. They are filled through setters and read
 * through getters, and nothing here checks their values.
 */
package unnamed;

/**
 * 登录应答：errorCode 为 "0" 时 errorMsg 是用户信息的 JSON，否则是错误信息。
 */
public class LoginResponse {

	private String errorCode;
	private String errorMsg;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
