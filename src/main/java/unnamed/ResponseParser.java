/*
 * Parses JSON replies shaped as an object with total and items into a ListResult or a plain list.
 * parseJson is the shared first step, and any text it cannot parse becomes an alert error whose
 * message is the raw reply.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析查询的应答：{"total":N,"items":[...]}。
 */
public class ResponseParser {

	public static <T> ListResult<T> parseResult(String text, Class<T> clazz) throws ResponseError {
		JSONObject json = parseJson(text);
		ListResult<T> result = new ListResult<T>();
		JSONArray items = json.getJSONArray("items");
		if (items != null) {
			// A missing items array leaves the list empty; fastjson converts each element to
			// clazz.
			result.getItems().addAll(items.toJavaList(clazz));
		}
		// A missing total reads as 0 through getIntValue.
		result.setTotal(json.getIntValue("total"));
		return result;
	}

	public static <T> List<T> parseList(String text, Class<T> clazz) throws ResponseError {
		return parseResult(text, clazz).getItems();
	}

	public static List<String> parseStrings(String text) throws ResponseError {
		List<String> list = new ArrayList<String>();
		JSONArray items = parseJson(text).getJSONArray("items");
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				list.add(items.getString(i));
			}
		}
		return list;
	}

	private static JSONObject parseJson(String text) throws ResponseError {
		try {
			return JSON.parseObject(text);
		} catch (Exception e) {
			// The reply text itself is shown as the alert, so plain-text server errors reach the
			// user unchanged.
			throw ResponseError.alert(text);
		}
	}
}
