// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One call of /comm/busService: the form fields, the parsed body, the caller and the school. */
public class Request {
    private final Map<String, String> fields;
    private final JSONObject account;
    private final Store store;

    Request(Map<String, String> fields, JSONObject account, Store store) {
        this.fields = fields;
        this.account = account;
        this.store = store;
    }

    /** A form field, or null when absent. */
    public String param(String name) { return fields.get(name); }

    public String method() { return param("method"); }
    public String operation() { return param("operation"); }
    public String id() { return param("id"); }
    public String bodyText() { return param("body"); }

    /** The body parsed as a JSON object; null when absent or not a JSON object (e.g. a bare id). */
    public JSONObject body() {
        String text = bodyText();
        if (text == null || text.trim().isEmpty()) return null;
        try {
            Object o = JSON.parse(text);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The "bodies" field: a JSON array of JSON texts, each parsed to an object. Empty when absent. */
    public List<JSONObject> bodies() {
        List<JSONObject> list = new ArrayList<>();
        String text = param("bodies");
        if (text == null || text.trim().isEmpty()) return list;
        for (Object o : JSONArray.parseArray(text)) {
            list.add(o instanceof JSONObject ? (JSONObject) o : JSON.parseObject(String.valueOf(o)));
        }
        return list;
    }

    /** 1-based row number of the first record wanted; 0 or absent means 1. */
    public int startRow() {
        int n = toInt(param("startRow"), 1);
        return n < 1 ? 1 : n;
    }

    public int pageSize() {
        int n = toInt(param("pageSize"), 10);
        return n < 1 ? 10 : n;
    }

    /** The caller's account record (the one its key names). */
    public JSONObject account() { return account; }
    /** The caller's school's data. */
    public Store store() { return store; }

    private static int toInt(String s, int dflt) {
        if (s == null || s.trim().isEmpty()) return dflt;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
