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
}
