// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Complaints and feedback. 1009 = problem feedback, 1011 = complaints/suggestions (notices):
 * method uploadXMLData with operation insert/update/delete writes, anything else queries
 * (body = the filter; newest first; paged).
 */
final class FeedbackCommands {
    private FeedbackCommands() {}

    static void register(StubServer s) {
        s.register("1009", FeedbackCommands::feedback);
        s.register("1011", FeedbackCommands::notice);
    }

    static String feedback(Request r) {
        String op = writeOp(r);
        if (op == null) {
            JSONObject f = r.body();
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject row : r.store().table("feedbacks")) {
                if (f != null && !(same(f, row, "userId") && same(f, row, "userType") && same(f, row, "status"))) continue;
                hits.add(0, row);
            }
            return Store.page(hits, r.startRow(), r.pageSize());
        }
        if ("delete".equals(op)) return delete(r, "feedbacks");
        JSONObject row = r.body();
        if (row == null) return "反馈内容为空";
        if ("insert".equals(op)) {
            row.remove("id");
            row.put("userId", r.account().getString("id"));
            row.put("userType", r.account().getString("userType"));
            row.put("reportTime", now());
            row.put("status", "N");
            savePhoto(r, row);
            return Store.ok(r.store().insert("feedbacks", row));
        }
        JSONObject old = r.store().find("feedbacks", row.getString("id"));
        if (old == null) return "反馈不存在";
        if (!r.account().getString("id").equals(old.getString("userId"))) return "只能修改自己的反馈";
        row.remove("userId");
        savePhoto(r, row);
        r.store().update("feedbacks", row);
        return Store.ok(row.getString("id"));
    }

    static String notice(Request r) {
        String op = writeOp(r);
        if (op == null) {
            JSONObject f = r.body();
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject row : r.store().table("notices")) {
                if (f != null && !(same(f, row, "userId") && same(f, row, "type") && same(f, row, "open")
                        && same(f, row, "status") && contains(f, row, "name") && contains(f, row, "content"))) continue;
                hits.add(0, row);
            }
            return Store.page(hits, r.startRow(), r.pageSize());
        }
        if ("delete".equals(op)) return delete(r, "notices");
        JSONObject row = r.body();
        if (row == null) return "留言内容为空";
        if ("insert".equals(op)) {
            row.remove("id");
            row.put("userId", r.account().getString("id"));
            row.put("name", r.account().getString("nickname"));
            row.put("status", 0);
            if (row.get("open") == null) row.put("open", 0);
            return Store.ok(r.store().insert("notices", row));
        }
        JSONObject old = r.store().find("notices", row.getString("id"));
        if (old == null) return "留言不存在";
        if (!r.account().getString("id").equals(old.getString("userId"))) return "只能修改自己的留言";
        if (Integer.valueOf(1).equals(old.getInteger("status"))) return "已回复的留言不能修改";
        row.remove("userId");
        row.remove("status");
        r.store().update("notices", row);
        return Store.ok(row.getString("id"));
    }

    /** insert/update/delete for an upload, null for a query. */
    private static String writeOp(Request r) {
        if (!"uploadXMLData".equals(r.method())) return null;
        String op = r.operation();
        return "insert".equals(op) || "update".equals(op) || "delete".equals(op) ? op : null;
    }

    private static String delete(Request r, String table) {
        JSONObject old = r.store().find(table, r.id());
        if (old == null) return "记录不存在";
        if (!r.account().getString("id").equals(old.getString("userId"))
                && r.account().getIntValue("userType") != 88) return "只能删除自己的记录";
        r.store().delete(table, r.id());
        return Store.ok(r.id());
    }

    /** A picture sent as photoZipData (base64 JPEG) is kept in the photos table; the row names it by photo. */
    private static void savePhoto(Request r, JSONObject row) {
        String data = (String) row.remove("photoZipData");
        if (data == null || data.isEmpty()) return;
        JSONObject photo = new JSONObject(true);
        photo.put("id", "/upload/feedback/" + Integer.toHexString(data.hashCode()) + ".jpg");
        photo.put("data", data);
        r.store().delete("photos", photo.getString("id"));
        r.store().insert("photos", photo);
        row.put("photo", photo.getString("id"));
    }

    /** True when the filter leaves the field out or the row holds the same value. */
    private static boolean same(JSONObject filter, JSONObject row, String field) {
        Object want = filter.get(field);
        if (want == null || String.valueOf(want).isEmpty()) return true;
        return String.valueOf(want).equals(String.valueOf(row.get(field)));
    }

    private static boolean contains(JSONObject filter, JSONObject row, String field) {
        String want = filter.getString(field);
        if (want == null || want.isEmpty()) return true;
        String have = row.getString(field);
        return have != null && have.contains(want);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
