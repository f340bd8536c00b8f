// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Posters.
 * 0024 = employees: query by sysAccount and/or status; operation "update" merges the body by id.
 * 1051 = links: query by group.id and/or visible (pictures under /upload/ are served by ImageFiles).
 */
final class PosterCommands {
    private PosterCommands() {}

    static void register(StubServer s) {
        s.register("0024", PosterCommands::employees);
        s.register("1051", PosterCommands::links);
    }

    static String employees(Request r) {
        JSONObject c = r.body();
        if ("update".equals(r.operation())) {
            if (c == null || !Store.isSet(c.getString("id"))) return "请指定员工";
            return r.store().update("employees", c) ? Store.ok("修改成功") : "员工不存在";
        }
        return Store.page(r.store().where("employees", c, "sysAccount", "status"), r.startRow(), r.pageSize());
    }

    static String links(Request r) {
        JSONObject c = r.body();
        JSONObject group = c == null ? null : c.getJSONObject("group");
        String groupId = group == null ? null : group.getString("id");
        Integer visible = c == null ? null : c.getInteger("visible");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject row : r.store().table("links")) {
            JSONObject g = row.getJSONObject("group");
            if (Store.isSet(groupId) && (g == null || !groupId.equals(g.getString("id")))) continue;
            if (visible != null && !visible.equals(row.getInteger("visible"))) continue;
            hits.add(row);
        }
        return Store.page(hits, r.startRow(), r.pageSize());
    }
}
