package unnamed;

import java.util.Map;

/**
 * 按命令号执行业务请求。
 */
public interface ServiceHandler {

	<T> ListResult dispatch(int cmd, T param, Map<String, String> extra) throws ResponseError;
}
