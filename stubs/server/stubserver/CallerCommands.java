// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Students, "0007": page the students who are not expired or frozen, with study state within the
 * body's summary.stateFrom..stateTo.
 */
final class CallerCommands {
    private CallerCommands() {}

    static void register(StubServer s) {
        s.register("0007", CallerCommands::students);
    }

    static String students(Request r) {
        JSONObject body = r.body();
        JSONObject summary = body == null ? null : body.getJSONObject("summary");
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
