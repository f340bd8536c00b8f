// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts and session: 1001 businessType=reset = reset a forgotten password (no session needed);
 * 1003 = change the caller's password (param newPassword); 1004 = the session parameters (table "params").
 */
final class AccountCommands {
    private AccountCommands() {}

    static void register(StubServer s) {
        s.registerOpen("1001", AccountCommands::reset);
        s.register("1003", AccountCommands::changePassword);
        s.register("1004", AccountCommands::params);
    }

    /** Finds the account with the given real name, ID number, mobile and role; its password becomes the ID number's last six characters. */
    static String reset(Request r) {
        JSONObject b = r.body();
        if (!"reset".equals(r.param("businessType")) || b == null) return "请求有误";
        for (JSONObject a : r.store().table("accounts")) {
            JSONObject detail = a.getJSONObject("detailInfo");
            String card = detail == null ? null : detail.getString("cardNumber");
            if (same(a.getString("nickname"), b.getString("nickName"))
                    && same(card, b.getString("cardNumber"))
                    && same(a.getString("mobile"), b.getString("mobile"))
                    && a.getIntValue("userType") == b.getIntValue("userType")) {
                a.put("password", card.substring(card.length() - 6));
                return Store.ok("密码已重置为身份证号后六位，登录账号：" + a.getString("userName"));
            }
        }
        return "没有找到与所填信息相符的账号";
    }

    static String changePassword(Request r) {
        String pwd = r.param("newPassword");
        if (pwd == null || pwd.isEmpty()) return "新密码不能为空";
        r.account().put("password", pwd);
        return Store.ok("密码修改成功");
    }

    /** Values starting with "/" name pages of this server and get its address. */
    static String params(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : r.store().table("params")) {
            JSONObject row = new JSONObject(true);
            String value = p.getString("value");
            row.put("name", p.getString("name"));
            row.put("value", value != null && value.startsWith("/") ? StubServer.BASE_URL + value : value);
            rows.add(row);
        }
        return Store.page(rows, r.startRow(), r.pageSize());
    }

    private static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }
}
