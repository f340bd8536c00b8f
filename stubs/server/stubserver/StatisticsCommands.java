// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Enrolment statistics: 0045 = per owner of one owner type, the customers reported (createTime)
 * and signed (status CJ, regDate) in the range reportDate..reportDate2; sorted by "报备量"
 * (reported) or "成交量" (signed), reported first when no sort is given. Row 0 is the total, owner "合计".
 */
final class StatisticsCommands {
    private StatisticsCommands() {}

    /** The total row's owner; a customer filter with this owner keeps every owner. */
    static final String TOTAL_OWNER = "合计";

    static void register(StubServer s) {
        s.register("0045", StatisticsCommands::report);
    }

    static String report(Request r) {
        JSONObject body = r.body();
        JSONObject q = body == null ? new JSONObject() : body;
        String ownerType = q.getString("ownerType");
        LocalDate from = day(q.getString("reportDate"));
        LocalDate to = day(q.getString("reportDate2"));
        if (to == null) to = from;
        Map<String, JSONObject> byOwner = new LinkedHashMap<>();
        for (JSONObject c : r.store().table("customers")) {
            String[] owner = owner(r.store(), c);
            if (owner[0] == null || (Store.isSet(ownerType) && !ownerType.equals(owner[1]))) continue;
            boolean reported = within(day(c.getString("createTime")), from, to);
            boolean signed = isSigned(c.getString("status")) && within(day(c.getString("regDate")), from, to);
            if (!reported && !signed) continue;
            JSONObject row = byOwner.computeIfAbsent(owner[0], o -> newRow(o, owner[1], q));
            if (reported) add(row, "reportAmount");
            if (signed) add(row, "volume");
        }
        List<JSONObject> rows = new ArrayList<>(byOwner.values());
        String first = "成交量".equals(q.getString("sort")) ? "volume" : "reportAmount";
        String second = first.equals("volume") ? "reportAmount" : "volume";
        rows.sort(Comparator.comparingInt((JSONObject o) -> o.getIntValue(first))
                .thenComparingInt(o -> o.getIntValue(second)).reversed());
        JSONObject total = newRow(TOTAL_OWNER, ownerType, q);
        for (JSONObject row : rows) {
            total.put("reportAmount", total.getIntValue("reportAmount") + row.getIntValue("reportAmount"));
            total.put("volume", total.getIntValue("volume") + row.getIntValue("volume"));
        }
        rows.add(0, total);
        return Store.page(rows, r.startRow(), r.pageSize());
    }

    /** {owner name, owner type}: the customer's own fields, else its owner account's nickname and user type. */
    private static String[] owner(Store store, JSONObject c) {
        String name = c.getString("owner");
        String type = c.getString("ownerType");
        JSONObject account = store.find("accounts", c.getString("ownerId"));
        if (account != null) {
            if (!Store.isSet(name)) name = account.getString("nickname");
            if (!Store.isSet(type)) type = account.getString("userType");
        }
        return new String[] {name, type};
    }

    private static JSONObject newRow(String owner, String ownerType, JSONObject q) {
        JSONObject row = new JSONObject(true);
        row.put("owner", owner);
        row.put("ownerType", ownerType);
        row.put("reportDate", q.getString("reportDate"));
        row.put("reportDate2", q.getString("reportDate2"));
        row.put("reportAmount", 0);
        row.put("volume", 0);
        return row;
    }

    private static void add(JSONObject row, String field) {
        row.put(field, row.getIntValue(field) + 1);
    }

    private static boolean isSigned(String status) {
        return "CJ".equals(status);
    }

    private static boolean within(LocalDate d, LocalDate from, LocalDate to) {
        return d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    /** The day of "yyyy-M-d[ ...]" (month and day may be unpadded), null when there is none. */
    private static LocalDate day(String s) {
        if (!Store.isSet(s)) return null;
        try {
            String[] p = s.trim().split("[ T]")[0].split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
