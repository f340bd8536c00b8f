// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One school's data: named tables of JSON rows, each row with a string "id". */
public class Store {
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private long nextId = 100000;

    /** The live rows of a table (created empty when unknown). */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public JSONObject find(String table, String id) {
        if (id == null) return null;
        for (JSONObject row : table(table)) {
            if (id.equals(row.getString("id"))) return row;
        }
        return null;
    }

    /** Adds the row, giving it a fresh id when it has none. Returns the id. */
    public String insert(String table, JSONObject row) {
        String id = row.getString("id");
        if (id == null || id.isEmpty()) {
            do {
                id = String.valueOf(nextId++);
            } while (find(table, id) != null);
            row.put("id", id);
        }
        table(table).add(row);
        return id;
    }

    /** Merges the row's fields into the stored row with the same id. False when there is none. */
    public boolean update(String table, JSONObject row) {
        JSONObject old = find(table, row.getString("id"));
        if (old == null) return false;
        old.putAll(row);
        return true;
    }

    /** The table's rows whose fields equal the filter's, for each of the fields the filter sets (no filter: all rows). */
    List<JSONObject> where(String table, JSONObject filter, String... fields) {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (matches(row, filter, fields)) hits.add(row);
        }
        return hits;
    }

    private static boolean matches(JSONObject row, JSONObject filter, String[] fields) {
        for (String field : fields) {
            String want = filter == null ? null : filter.getString(field);
            if (isSet(want) && !want.equals(row.getString(field))) return false;
        }
        return true;
    }

    public boolean delete(String table, String id) {
        JSONObject old = find(table, id);
        return old != null && table(table).remove(old);
    }

    /** A read reply: {"total":<all rows>,"items":[rows startRow..startRow+pageSize-1]} (startRow 1-based). */
    public static String page(List<?> rows, int startRow, int pageSize) {
        int from = Math.max(startRow, 1) - 1;
        int to = Math.min(rows.size(), from + Math.max(pageSize, 0));
        JSONObject reply = new JSONObject(true);
        reply.put("total", rows.size());
        reply.put("items", from < to ? new ArrayList<>(rows.subList(from, to)) : new ArrayList<>());
        return JSON.toJSONString(reply);
    }

    /** Whether the text is neither null nor empty. */
    static boolean isSet(String s) {
        return s != null && !s.isEmpty();
    }

    /** A successful write reply. */
    public static String ok(String message) {
        return "OK:" + (message == null ? "" : message);
    }
}
