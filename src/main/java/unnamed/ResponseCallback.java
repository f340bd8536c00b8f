/*
 * Two-method callback that receives a command's result or error, together with the command number
 * and the parameter map.
 */
package unnamed;

import java.util.Map;

/**
 * 业务请求的回调，在主线程上调用。
 */
public interface ResponseCallback {

	void onCallbackFromThread(int cmd, Map<String, String> params, ListResult result);

	void onCallbackFromThreadWithFail(int cmd, Map<String, String> params, ResponseError error);
}
