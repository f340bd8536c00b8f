// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Coaches: 0020 = query (body may give techTitle and/or status). */
final class CoachCommands {
    private CoachCommands() {}

    static void register(StubServer s) {
        s.register("0020", CoachCommands::query);
    }

    static String query(Request r) {
        JSONObject c = r.body();
        String techTitle = c == null ? null : c.getString("techTitle");
        String status = c == null ? null : c.getString("status");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject row : r.store().table("coaches")) {
            if (isSet(techTitle) && !techTitle.equals(row.getString("techTitle"))) continue;
            if (isSet(status) && !status.equals(row.getString("status"))) continue;
            hits.add(row);
        }
        return Store.page(hits, r.startRow(), r.pageSize());
    }

    private static boolean isSet(String s) {
        return s != null && !s.isEmpty();
    }
}
