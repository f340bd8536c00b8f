/*
 * Static entry points for service calls: building a request for a service code, storing service
 * parameters in the shared AppContext, and looking up the logged-in user's record.
 */
package unnamed;

import com.dravofen.android.base.AppContext;

/**
 * 业务服务的基础：按服务代码建立请求。
 */
public class ApiService {

	public static RequestBuilder createRequest(String code) {
		return new RequestBuilder(code);
	}

	/** 记下服务参数与选项 */
	public static void initService(Object serviceParam, Object serviceOption) {
		AppContext.serviceParam = serviceParam;
		AppContext.serviceOption = serviceOption;
	}

	/** 取得当前登录用户的资料（按 userName 查询用户，取第一条；没有时为 null） */
	public static UserInfo fetchUserInfo() throws ResponseError {
		UserInfo filter = new UserInfo();
		filter.setUserName(AppContext.userName);
		ListResult<UserInfo> result = ApiRequests.queryUsers(filter, 1, 1);
		// Null when the query returns no list or an empty one; errors from the query propagate as
		// ResponseError.
		return result.getItems() == null || result.getItems().isEmpty() ? null : result.getItems().get(0);
	}
}
