// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Customers of the caller's school, "0041":
 * query (no operation) = page the customers, the body's text fields filter them (name and phone by part, others exactly);
 * operation insert (body, or each of bodies) / update (body, merged by id) / delete (id).
 * Students, "0007": page the students who are not expired or frozen, with study state within the
 * body's summary.stateFrom..stateTo.
 * Each is registered only when no other part registered its code first.
 */
final class CallerCommands {
    private CallerCommands() {}

    static void register(StubServer s) {
        if (!s.has("0041")) s.register("0041", CallerCommands::customers);
        if (!s.has("0007")) s.register("0007", CallerCommands::students);
    }

    static String customers(Request r) {
        String op = r.operation();
        if ("insert".equals(op)) {
            List<JSONObject> rows = r.body() != null ? List.of(r.body()) : r.bodies();
            if (rows.isEmpty()) return "没有客户资料";
            List<String> ids = new ArrayList<>();
            for (JSONObject row : rows) {
                String phone = row.getString("phone");
                if (phone == null || phone.isEmpty()) return "手机号不能为空";
                for (JSONObject old : r.store().table("customers")) {
                    if (phone.equals(old.getString("phone"))) return "该客户已被报备：" + phone;
                }
            }
            for (JSONObject row : rows) {
                row.put("companyId", r.schoolCode());
                row.put("ownerId", r.account().getString("id"));
                if (row.getString("createTime") == null) {
                    row.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                }
                ids.add(r.store().insert("customers", row));
            }
            return Store.ok(String.join(",", ids));
        }
        if ("update".equals(op)) {
            JSONObject row = r.body();
            if (row == null || !r.store().update("customers", row)) return "没有这个客户";
            return Store.ok(row.getString("id"));
        }
        if ("delete".equals(op)) {
            return r.store().delete("customers", r.id()) ? Store.ok(r.id()) : "没有这个客户";
        }
        JSONObject filter = r.body();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject row : r.store().table("customers")) {
            if (matches(row, filter)) hits.add(row);
        }
        return Store.page(hits, r.startRow(), r.pageSize());
    }

    private static boolean matches(JSONObject row, JSONObject filter) {
        if (filter == null) return true;
        for (Map.Entry<String, Object> e : filter.entrySet()) {
            if (!(e.getValue() instanceof String) || ((String) e.getValue()).isEmpty()) continue;
            String want = (String) e.getValue();
            String have = row.getString(e.getKey());
            boolean partial = "name".equals(e.getKey()) || "phone".equals(e.getKey());
            if (have == null || (partial ? !have.contains(want) : !have.equals(want))) return false;
        }
        return true;
    }

    static String students(Request r) {
        JSONObject summary = r.body() == null ? null : r.body().getJSONObject("summary");
        int from = summary == null || summary.get("stateFrom") == null ? Integer.MIN_VALUE : summary.getIntValue("stateFrom");
        int to = summary == null || summary.get("stateTo") == null ? Integer.MAX_VALUE : summary.getIntValue("stateTo");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject row : r.store().table("students")) {
            if (!"N".equals(row.getString("isExpired")) || !"N".equals(row.getString("freeze"))) continue;
            int state = row.getIntValue("studyState");
            if (state < from || state > to) continue;
            hits.add(row);
        }
        return Store.page(hits, r.startRow(), r.pageSize());
    }
}
