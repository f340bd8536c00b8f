// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Customers reported by the agent: 0041 = query (filters, paging, total) or, with method
 * uploadXMLData, insert/update/delete; 0044 = extend the record (replies OK:new date);
 * 0046 = the phones of all rows matching the filter, comma-joined. SMS templates: 1025.
 */
final class CustomerCommands {
    private CustomerCommands() {}

    static final int EXTEND_DAYS = 30;

    static void register(StubServer s) {
        s.register("0041", CustomerCommands::members);
        s.register("0044", CustomerCommands::extend);
        s.register("0046", CustomerCommands::phones);
        s.register("1025", CustomerCommands::templates);
    }

    static String members(Request r) {
        if (!"uploadXMLData".equals(r.method())) {
            return Store.page(matching(r), r.startRow(), r.pageSize());
        }
        Store store = r.store();
        String op = r.operation();
        if ("insert".equals(op)) {
            List<JSONObject> bodies = r.bodies();
            List<JSONObject> rows = bodies.isEmpty() ? List.of(r.body()) : bodies;
            String last = "";
            for (JSONObject row : rows) {
                if (!Store.isSet(row.getString("name")) || !Store.isSet(row.getString("phone"))) return "ER姓名和电话不能为空";
                for (JSONObject old : store.table("customers")) {
                    if (row.getString("phone").equals(old.getString("phone")) && "N".equals(old.getString("expired"))) {
                        return "ER" + row.getString("phone") + "已被报备";
                    }
                }
                named(store, row);
                row.put("ownerId", r.account().getString("id"));
                row.put("owner", r.account().getString("nickname"));
                row.put("ownerType", "10");
                row.put("status", "YX");
                row.put("expired", "N");
                row.put("dueExpire", false);
                row.put("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                row.put("nextTime", LocalDate.now().plusDays(EXTEND_DAYS).toString());
                last = store.insert("customers", row);
            }
            return Store.ok(last);
        }
        JSONObject body = r.body();
        String id = body == null ? r.id() : body.getString("id");
        if ("update".equals(op)) {
            if (body != null) {
                named(store, body);
                // the follow-up date is 0044's to set
                body.remove("nextTime");
                body.remove("dueExpire");
            }
            return store.update("customers", body) ? Store.ok(id) : "ER客户不存在";
        }
        if ("delete".equals(op)) {
            return store.delete("customers", id) ? Store.ok(id) : "ER客户不存在";
        }
        return "ER不支持的操作" + op;
    }

    /** The app sends coach and training ground by id only; the server stores them with their names. */
    private static void named(Store store, JSONObject row) {
        String[][] refs = {{"coach", "coaches"}, {"trainGround", "dictionaries"}};
        for (String[] ref : refs) {
            JSONObject part = row.getJSONObject(ref[0]);
            JSONObject found = part == null ? null : store.find(ref[1], part.getString("id"));
            if (found != null) part.put("name", found.getString("name"));
        }
    }

    static String extend(Request r) {
        JSONObject body = r.body();
        JSONObject row = body == null ? null : r.store().find("customers", body.getString("id"));
        if (row == null) return "ER客户不存在";
        LocalDate from = LocalDate.now();
        String next = row.getString("nextTime");
        if (Store.isSet(next) && LocalDate.parse(next.substring(0, 10)).isAfter(from)) from = LocalDate.parse(next.substring(0, 10));
        String date = from.plusDays(EXTEND_DAYS).toString();
        row.put("nextTime", date);
        row.put("dueExpire", false);
        return Store.ok(date);
    }

    static String phones(Request r) {
        List<String> phones = new ArrayList<>();
        for (JSONObject row : matching(r)) phones.add(row.getString("phone"));
        return Store.page(List.of(String.join(",", phones)), 1, 1);
    }

    /** The caller's own customers that match the filter in the body, newest first; the statistics' total owner stands for every owner. */
    static List<JSONObject> matching(Request r) {
        JSONObject body = r.body();
        JSONObject f = body == null ? new JSONObject() : body;
        String me = r.account().getString("id");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject row : r.store().table("customers")) {
            if (!me.equals(row.getString("ownerId"))) continue;
            if (!contains(row, f, "name") || !contains(row, f, "phone")
                    || !(StatisticsCommands.TOTAL_OWNER.equals(f.getString("owner")) || contains(row, f, "owner"))) continue;
            if (!equal(row, f, "status") || !equal(row, f, "expired") || !equal(row, f, "ownerType")
                    || !equal(row, f, "agentFeeSettle")) continue;
            if (!sameId(row, f, "trainGround") || !sameId(row, f, "agentFeeProcessMode")) continue;
            if (!within(row.getString("createTime"), f.getString("createTime"), f.getString("createTime2"))) continue;
            if (!within(row.getString("regDate"), f.getString("regDate"), f.getString("regDate2"))) continue;
            hits.add(row);
        }
        hits.sort(Comparator.comparing((JSONObject row) -> String.valueOf(row.getString("createTime"))).reversed());
        return hits;
    }

    static String templates(Request r) {
        if (!"uploadXMLData".equals(r.method())) {
            return Store.page(r.store().table("templates"), r.startRow(), r.pageSize());
        }
        JSONObject body = r.body();
        if (body == null) return "ER没有模板";
        switch (String.valueOf(r.operation())) {
            case "insert":
                if (!Store.isSet(body.getString("content"))) return "ER模板内容不能为空";
                return Store.ok(r.store().insert("templates", body));
            case "update":
                return r.store().update("templates", body) ? Store.ok(body.getString("id")) : "ER模板不存在";
            case "delete":
                return r.store().delete("templates", body.getString("id")) ? Store.ok(body.getString("id")) : "ER模板不存在";
            default:
                return "ER不支持的操作" + r.operation();
        }
    }

    private static boolean contains(JSONObject row, JSONObject f, String key) {
        String want = f.getString(key);
        return !Store.isSet(want) || String.valueOf(row.getString(key)).contains(want);
    }

    private static boolean equal(JSONObject row, JSONObject f, String key) {
        String want = f.getString(key);
        return !Store.isSet(want) || want.equals(row.getString(key));
    }

    private static boolean sameId(JSONObject row, JSONObject f, String key) {
        JSONObject want = f.getJSONObject(key);
        if (want == null || !Store.isSet(want.getString("id"))) return true;
        JSONObject have = row.getJSONObject(key);
        return have != null && want.getString("id").equals(have.getString("id"));
    }

    /** Dates compared by their "yyyy-MM-dd" part; an empty bound is open. */
    private static boolean within(String value, String from, String to) {
        if (!Store.isSet(from) && !Store.isSet(to)) return true;
        if (!Store.isSet(value)) return false;
        String day = value.length() >= 10 ? value.substring(0, 10) : value;
        return (!Store.isSet(from) || day.compareTo(from) >= 0) && (!Store.isSet(to) || day.compareTo(to) <= 0);
    }
}
