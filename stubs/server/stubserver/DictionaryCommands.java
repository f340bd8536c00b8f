// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The school's dictionaries: 0002 = query (body may give type and/or name). */
final class DictionaryCommands {
    private DictionaryCommands() {}

    static void register(StubServer s) {
        s.register("0002", DictionaryCommands::query);
    }

    static String query(Request r) {
        JSONObject c = r.body();
        String type = c == null ? null : c.getString("type");
        String name = c == null ? null : c.getString("name");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject row : r.store().table("dictionaries")) {
            if (isSet(type) && !type.equals(row.getString("type"))) continue;
            if (isSet(name) && !name.equals(row.getString("name"))) continue;
            hits.add(row);
        }
        return Store.page(hits, r.startRow(), r.pageSize());
    }

    private static boolean isSet(String s) {
        return s != null && !s.isEmpty();
    }
}
