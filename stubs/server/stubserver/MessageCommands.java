// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages and friends (the app's commands in brackets):
 * 1002 users by nickname (4098); 1020 a user's friends (4128); 1021 send a message (4129);
 * 1022 the caller's new messages, or "update" marks one read (4130); 1023 reply to a message (4131);
 * 1024 friend request (4132).
 */
final class MessageCommands {
    private MessageCommands() {}

    static void register(StubServer s) {
        s.register("1002", MessageCommands::queryUsers);
        s.register("1020", MessageCommands::queryFriends);
        s.register("1021", MessageCommands::send);
        s.register("1022", MessageCommands::newMessages);
        s.register("1023", MessageCommands::reply);
        s.register("1024", MessageCommands::requestFriend);
    }

    /** Accounts of the school whose nickname contains the given text; no passwords go out. */
    static String queryUsers(Request r) {
        JSONObject c = r.body();
        String nickname = c == null ? null : c.getString("nickname");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject a : r.store().table("accounts")) {
            if (Store.isSet(nickname) && (a.getString("nickname") == null || !a.getString("nickname").contains(nickname))) continue;
            JSONObject u = new JSONObject(true);
            for (String f : new String[] {"id", "userName", "nickname", "userType", "detailInfo"}) u.put(f, a.get(f));
            hits.add(u);
        }
        return Store.page(hits, r.startRow(), r.pageSize());
    }

    /** Friends of body.userId (the caller when not given). */
    static String queryFriends(Request r) {
        JSONObject c = r.body();
        String userId = c != null && Store.isSet(c.getString("userId")) ? c.getString("userId") : r.account().getString("id");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject f : r.store().table("friends")) {
            if (userId.equals(f.getString("userId"))) hits.add(f);
        }
        return Store.page(hits, r.startRow(), r.pageSize());
    }

    /** Stores the message for its target, from the caller; the target fetches it with 1022. */
    static String send(Request r) {
        JSONObject m = r.body();
        if (m == null || !Store.isSet(m.getString("target")) || !Store.isSet(m.getString("content"))) return "ER消息不完整";
        if (r.store().find("accounts", m.getString("target")) == null) return "ER接收人不存在";
        m.remove("id");
        m.put("senderId", r.account().getString("id"));
        m.put("delivered", false);
        return Store.ok(r.store().insert("messages", m));
    }

    /** "update" with a message id as body marks it read; otherwise the caller's undelivered messages, now delivered. */
    static String newMessages(Request r) {
        String me = r.account().getString("id");
        if ("update".equals(r.operation())) {
            JSONObject m = r.store().find("messages", r.bodyText());
            if (m == null || !me.equals(m.getString("target"))) return "ER消息不存在";
            m.put("read", true);
            return Store.ok(m.getString("id"));
        }
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject m : r.store().table("messages")) {
            if (me.equals(m.getString("target")) && !m.getBooleanValue("delivered")) {
                m.put("delivered", true);
                hits.add(m);
            }
        }
        return Store.page(hits, 1, Math.max(hits.size(), 1));
    }

    /** Stores the reply as a message from the replier (userId field, else the caller) to the original sender. */
    static String reply(Request r) {
        JSONObject rep = r.body();
        if (rep == null || !Store.isSet(rep.getString("messageId"))) return "ER回复不完整";
        JSONObject orig = r.store().find("messages", rep.getString("messageId"));
        if (orig == null) return "ER消息不存在";
        String replier = Store.isSet(r.param("userId")) ? r.param("userId") : r.account().getString("id");
        if (!replier.equals(orig.getString("target"))) return "ER只能回复发给自己的消息";
        JSONObject m = new JSONObject(true);
        m.put("senderId", replier);
        m.put("senderName", rep.getString("receiverName"));
        m.put("target", orig.getString("senderId"));
        m.put("companyId", orig.getString("companyId"));
        m.put("content", rep.getString("content"));
        m.put("contentType", rep.getString("contentType"));
        m.put("actType", rep.getString("actionType"));
        m.put("sourceId", orig.getString("id"));
        m.put("flag", "REPLY");
        m.put("msgType", "SNS");
        m.put("range", "SINGLE");
        m.put("sendTime", System.currentTimeMillis());
        m.put("delivered", false);
        orig.put("replied", true);
        return Store.ok(r.store().insert("messages", m));
    }

    /** Records the caller's request to befriend friendId. */
    static String requestFriend(Request r) {
        JSONObject q = r.body();
        String me = r.account().getString("id");
        String friendId = q == null ? null : q.getString("friendId");
        if (!Store.isSet(friendId) || r.store().find("accounts", friendId) == null) return "ER用户不存在";
        if (friendId.equals(me)) return "ER不能添加自己为好友";
        for (JSONObject f : r.store().table("friends")) {
            if (me.equals(f.getString("userId")) && friendId.equals(f.getString("friendId"))) return "ER对方已是您的好友";
        }
        for (JSONObject f : r.store().table("friendRequests")) {
            if (me.equals(f.getString("userId")) && friendId.equals(f.getString("friendId"))) return "ER已发送过申请，请等待对方确认";
        }
        JSONObject row = new JSONObject(true);
        row.put("userId", me);
        row.put("userName", r.account().getString("nickname"));
        row.put("friendId", friendId);
        row.put("friendName", q.getString("friendName"));
        row.put("category", q.getString("category"));
        row.put("status", "pending");
        return Store.ok(r.store().insert("friendRequests", row));
    }
}
