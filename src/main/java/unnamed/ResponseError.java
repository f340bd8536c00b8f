/*
 * Specializes AppException with three factories, and each factory fixes the type constant and the
 * message.
 */
package unnamed;

import com.dravofen.android.base.AppException;

/**
 * 业务请求的错误：提示信息、HTTP 状态码或网络故障。
 */
public class ResponseError extends AppException {

	protected ResponseError(byte type, String message, Exception cause) {
		super(type, message, cause);
	}

	/** 给用户看的提示 */
	public static ResponseError alert(String message) {
		return new ResponseError(TYPE_ALERT, message, null);
	}

	/** 服务器回了错误状态码，信息就是状态码 */
	public static ResponseError http(int code) {
		// The status code becomes the message text, so 404 gives "404".
		return new ResponseError(TYPE_HTTP_CODE, String.valueOf(code), null);
	}

	/** 网络故障 */
	public static ResponseError network(Exception e) {
		// The message is a fixed sentence for the user, and the caught exception is kept as the
		// cause.
		return new ResponseError(TYPE_NETWORK, "网络连接失败，请检查网络后再试", e);
	}
}
