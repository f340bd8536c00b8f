/*
 * Collects the fields of one service call and posts them as a form through HttpClientUtil. Setters
 * fill the fields in any order, and extra entries can be added through getExtraParams. execute
 * merges everything into one map, where the fixed fields overwrite extra entries that use the same
 * name.
 */
package unnamed;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次业务请求：服务代码、方法、操作、分页、请求体，以表单提交到驾校服务。
 */
public class RequestBuilder {

	private final String code;
	private String method;
	private String operation;
	private String id;
	private String userId;
	private String body;
	private List<String> bodies;
	/**
	 * -1 means unset; negative values are put into the form as null.
	 */
	private int startRow = -1;
	private int pageSize = -1;
	private final Map<String, String> extraParams = new HashMap<String, String>();

	public RequestBuilder(String code) {
		this.code = code;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setBodies(List<String> bodies) {
		this.bodies = bodies;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** 随请求一起提交的其他参数（可直接修改） */
	public Map<String, String> getExtraParams() {
		return extraParams;
	}

	/**
	 * 提交到 url，key 为会话密钥，返回服务器的应答文本。
	 */
	public String execute(String url, String key) throws ResponseError {
		// The LinkedHashMap places the extra entries first and the fixed fields after them in this
		// order; building a copy leaves extraParams itself unchanged.
		Map<String, String> form = new LinkedHashMap<String, String>(extraParams);
		form.put("code", code);
		form.put("method", method);
		form.put("operation", operation);
		form.put("id", id);
		// Without an explicit user id, the global AppContext.userId is sent.
		form.put("userId", userId != null ? userId : com.dravofen.android.base.AppContext.userId);
		form.put("body", body);
		// The list goes out as one JSON array string, for example ["a","b"].
		form.put("bodies", bodies != null ? JSON.toJSONString(bodies) : null);
		// startRow 0 is sent as "0"; only negative values become null entries.
		form.put("startRow", startRow >= 0 ? String.valueOf(startRow) : null);
		form.put("pageSize", pageSize >= 0 ? String.valueOf(pageSize) : null);
		form.put("key", key);
		return HttpClientUtil.post(url, form, "UTF-8");
	}
}
