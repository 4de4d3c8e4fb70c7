package com.tencent.imsdk.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.tencent.imsdk.v2.V2TIMManager.*;

/** Stand-in for the IM SDK's V2TIMGroupManager: groups, members with roles, mute ends and receive options, join requests. */
public class V2TIMGroupManager {
    /** A group: its profile, its members by id and their receive options. */
    static class G {
        V2TIMGroupInfo i;
        final Map<String, V2TIMGroupMemberFullInfo> m = new LinkedHashMap<>();
        final Map<String, Integer> opt = new HashMap<>();
    }

    private static final String[] FIELDS = {"groupName", "introduction", "notification", "faceUrl", "groupAddOpt"};
    private final Map<String, G> groups = new LinkedHashMap<>();
    private final List<V2TIMGroupApplication> apps = new ArrayList<>();

    G group(String id) {
        me();
        G g = id == null ? null : groups.get(id);
        need(g != null, ERR_UNKNOWN_GROUP);
        return g;
    }

    V2TIMGroupMemberFullInfo member(G g, String u) {
        V2TIMGroupMemberFullInfo f = g.m.get(u);
        need(f != null, ERR_NOT_MEMBER);
        return f;
    }

    /** The caller's membership, which must be at least the given role. */
    private V2TIMGroupMemberFullInfo mine(G g, int role) {
        V2TIMGroupMemberFullInfo f = member(g, me);
        need(f.getRole() >= role, ERR_NO_PERMISSION);
        return f;
    }

    /** User u as group events name them. */
    V2TIMGroupMemberInfo mi(G g, String u) {
        V2TIMGroupMemberInfo i = fill(new V2TIMGroupMemberInfo(), u);
        if (g.m.containsKey(u)) i.setNameCard(g.m.get(u).getNameCard());
        return i;
    }

    private V2TIMGroupMemberFullInfo full(G g, String u) { return fill(copy(g.m.get(u)), u); }

    private V2TIMGroupInfo view(G g) {
        V2TIMGroupInfo i = copy(g.i);
        i.setMemberCount(g.m.size());
        i.setRole(g.m.containsKey(me) ? g.m.get(me).getRole() : ROLE_NONE);
        i.setRecvOpt(g.opt.getOrDefault(me, RECV_ALL));
        return i;
    }

    private void add(G g, String u, int role) {
        V2TIMGroupMemberFullInfo f = new V2TIMGroupMemberFullInfo();
        f.setUserID(u);
        f.setRole(role);
        f.setJoinTime(now());
        g.m.put(u, f);
    }

    private void enter(G g, String u) {
        add(g, u, ROLE_MEMBER);
        List<V2TIMGroupMemberInfo> l = Collections.singletonList(mi(g, u));
        toAll(g.m.keySet(), groupLs, "onMemberEnter", x -> x.onMemberEnter(g.i.getGroupID(), l));
    }

    private static void changed(int type, String value, List<V2TIMGroupChangeInfo> l) {
        V2TIMGroupChangeInfo c = new V2TIMGroupChangeInfo();
        c.type = type;
        c.value = value;
        l.add(c);
    }

    private static V2TIMGroupMemberOperationResult op(String u, int result) {
        V2TIMGroupMemberOperationResult r = new V2TIMGroupMemberOperationResult();
        r.memberID = u;
        r.result = result;
        return r;
    }

    /** No groupID: one is made. The caller owns the group; the members listed join it at once. */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> cb) {
        run("createGroup " + info.getGroupID(), cb, () -> {
            String me = me(), id = empty(info.getGroupID()) ? "@group" + ++seq : info.getGroupID();
            Integer a = info.getGroupAddOpt();
            need(!groups.containsKey(id), ERR_EXISTS);
            List<V2TIMCreateGroupMemberInfo> ms = memberList == null ? Collections.emptyList() : memberList;
            for (V2TIMCreateGroupMemberInfo c : ms) user(c.userID);
            G g = new G();
            g.i = copy(info);
            g.i.setGroupID(id);
            g.i.setOwner(me);
            g.i.setCreateTime(now());
            g.i.setGroupAddOpt(a == null ? ADD_ANY : a);
            groups.put(id, g);
            add(g, me, ROLE_OWNER);
            List<V2TIMGroupMemberInfo> in = new ArrayList<>();
            for (V2TIMCreateGroupMemberInfo c : ms) {
                if (g.m.containsKey(c.userID)) continue;
                add(g, c.userID, c.role == ROLE_ADMIN ? ROLE_ADMIN : ROLE_MEMBER);
                in.add(mi(g, c.userID));
            }
            V2TIMGroupMemberInfo by = mi(g, me);
            to(me, groupLs, "onGroupCreated", x -> x.onGroupCreated(id));
            if (!in.isEmpty()) toAll(g.m.keySet(), groupLs, "onMemberInvited", x -> x.onMemberInvited(id, by, in));
            return id;
        });
    }

    /** By the add option: joins at once, or files a request for the owner and admins, or fails. */
    void join(String groupID, String message, V2TIMCallback cb) {
        act("joinGroup " + groupID, cb, () -> {
            G g = group(groupID);
            int a = g.i.getGroupAddOpt();
            need(!g.m.containsKey(me), ERR_EXISTS);
            need(a != ADD_FORBID, ERR_REFUSED);
            if (a == ADD_ANY) {
                enter(g, me);
                return;
            }
            apps.removeIf(x -> x.groupID.equals(groupID) && x.fromUser.equals(me));
            V2TIMGroupApplication p = new V2TIMGroupApplication();
            p.groupID = groupID;
            p.fromUser = me;
            p.requestMsg = message;
            p.addTime = now();
            apps.add(p);
            V2TIMGroupMemberInfo who = mi(g, me);
            for (V2TIMGroupMemberFullInfo f : g.m.values())
                if (f.getRole() >= ROLE_ADMIN) to(f.getUserID(), groupLs, "onReceiveJoinApplication", x -> x.onReceiveJoinApplication(groupID, who, message));
        });
    }

    void quit(String groupID, V2TIMCallback cb) {
        act("quitGroup " + groupID, cb, () -> {
            G g = group(groupID);
            need(member(g, me).getRole() != ROLE_OWNER, ERR_OWNER_QUIT);
            V2TIMGroupMemberInfo who = mi(g, me);
            g.m.remove(me);
            g.opt.remove(me);
            to(me, groupLs, "onQuitFromGroup", x -> x.onQuitFromGroup(groupID));
            toAll(g.m.keySet(), groupLs, "onMemberLeave", x -> x.onMemberLeave(groupID, who));
        });
    }

    void dismiss(String groupID, V2TIMCallback cb) {
        act("dismissGroup " + groupID, cb, () -> {
            G g = group(groupID);
            mine(g, ROLE_OWNER);
            V2TIMGroupMemberInfo by = mi(g, me);
            toAll(g.m.keySet(), groupLs, "onGroupDismissed", x -> x.onGroupDismissed(groupID, by));
            groups.remove(groupID);
            apps.removeIf(x -> x.groupID.equals(groupID));
        });
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> cb) {
        run("getJoinedGroupList", cb, () -> {
            List<V2TIMGroupInfo> r = new ArrayList<>();
            for (G g : groups.values()) if (g.m.containsKey(me())) r.add(view(g));
            return r;
        });
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> cb) {
        run("getGroupsInfo " + groupIDList, cb, () -> {
            me();
            List<V2TIMGroupInfoResult> r = new ArrayList<>();
            for (String id : groupIDList) {
                G g = groups.get(id);
                V2TIMGroupInfoResult x = new V2TIMGroupInfoResult();
                x.resultCode = g == null ? ERR_UNKNOWN_GROUP : 0;
                x.resultMessage = text(x.resultCode);
                x.groupInfo = g == null ? null : view(g);
                r.add(x);
            }
            return r;
        });
    }

    /** Owner or admin: sets the name, introduction, notification, face URL and add option given. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback cb) {
        act("setGroupInfo " + info.getGroupID(), cb, () -> {
            G g = group(info.getGroupID());
            mine(g, ROLE_ADMIN);
            JSONObject in = (JSONObject) JSON.toJSON(info), now = (JSONObject) JSON.toJSON(g.i);
            List<V2TIMGroupChangeInfo> ch = new ArrayList<>();
            for (int k = 0; k < FIELDS.length; k++) {
                if (in.get(FIELDS[k]) == null) continue;
                now.put(FIELDS[k], in.get(FIELDS[k]));
                changed(k + 1, in.getString(FIELDS[k]), ch);
            }
            g.i = now.toJavaObject(V2TIMGroupInfo.class);
            if (!ch.isEmpty()) toAll(g.m.keySet(), groupLs, "onGroupInfoChanged", x -> x.onGroupInfoChanged(g.i.getGroupID(), ch));
        });
    }

    /** opt: RECV_ALL, RECV_NONE or RECV_SILENT, for the caller. */
    public void setReceiveMessageOpt(String groupID, int opt, V2TIMCallback cb) {
        act("setReceiveMessageOpt " + groupID + " " + opt, cb, () -> {
            G g = group(groupID);
            member(g, me);
            g.opt.put(me, opt);
        });
    }

    /** filter: FILTER_ALL or a sum of role bits; nextSeq: the page's offset, 0 in the answer on the last page. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> cb) {
        run("getGroupMemberList " + groupID + " " + filter + " " + nextSeq, cb, () -> {
            G g = group(groupID);
            member(g, me);
            List<String> all = new ArrayList<>();
            for (V2TIMGroupMemberFullInfo f : g.m.values()) if (filter == FILTER_ALL || (filter & 1 << f.getRole() - 1) != 0) all.add(f.getUserID());
            int from = (int) Math.min(Math.max(nextSeq, 0), all.size()), end = Math.min(all.size(), from + MEMBER_PAGE);
            V2TIMGroupMemberInfoResult r = new V2TIMGroupMemberInfoResult();
            r.memberInfoList = new ArrayList<>();
            for (String u : all.subList(from, end)) r.memberInfoList.add(full(g, u));
            r.nextSeq = end < all.size() ? end : 0;
            return r;
        });
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> cb) {
        run("getGroupMembersInfo " + groupID + " " + memberList, cb, () -> {
            G g = group(groupID);
            member(g, me);
            List<V2TIMGroupMemberFullInfo> r = new ArrayList<>();
            for (String u : memberList) if (g.m.containsKey(u)) r.add(full(g, u));
            return r;
        });
    }

    /** Sets info.userID's name card: one's own, or that of a member of lower role. */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback cb) {
        act("setGroupMemberInfo " + groupID + " " + info.getUserID(), cb, () -> {
            G g = group(groupID);
            V2TIMGroupMemberFullInfo f = member(g, me), t = member(g, info.getUserID());
            need(f == t || f.getRole() > t.getRole(), ERR_NO_PERMISSION);
            if (info.getNameCard() != null) t.setNameCard(info.getNameCard());
        });
    }

    /** Mutes a member of lower role for seconds; 0 unmutes. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback cb) {
        act("muteGroupMember " + groupID + " " + userID + " " + seconds, cb, () -> {
            G g = group(groupID);
            V2TIMGroupMemberFullInfo t = member(g, userID);
            need(mine(g, ROLE_ADMIN).getRole() > t.getRole(), ERR_NO_PERMISSION);
            t.setMuteUntil(seconds == 0 ? 0 : now() + seconds);
            V2TIMGroupMemberChangeInfo c = new V2TIMGroupMemberChangeInfo();
            c.userID = userID;
            c.muteTime = seconds;
            List<V2TIMGroupMemberChangeInfo> l = Collections.singletonList(c);
            toAll(g.m.keySet(), groupLs, "onMemberInfoChanged", x -> x.onMemberInfoChanged(groupID, l));
        });
    }

    /** Owner or admin: removes the listed members of lower role. */
    public void kickGroupMember(String groupID, List<String> memberList, String reason, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> cb) {
        run("kickGroupMember " + groupID + " " + memberList, cb, () -> {
            G g = group(groupID);
            int role = mine(g, ROLE_ADMIN).getRole();
            List<String> to = new ArrayList<>(g.m.keySet());
            List<V2TIMGroupMemberOperationResult> r = new ArrayList<>();
            List<V2TIMGroupMemberInfo> out = new ArrayList<>();
            for (String u : memberList) {
                V2TIMGroupMemberFullInfo t = g.m.get(u);
                r.add(op(u, t == null ? OP_INVALID : t.getRole() >= role ? OP_FAIL : OP_OK));
                if (t == null || t.getRole() >= role) continue;
                out.add(mi(g, u));
                g.m.remove(u);
                g.opt.remove(u);
            }
            V2TIMGroupMemberInfo by = mi(g, me);
            if (!out.isEmpty()) toAll(to, groupLs, "onMemberKicked", x -> x.onMemberKicked(groupID, by, out));
            return r;
        });
    }

    /** The owner makes a member an admin (ROLE_ADMIN) or an admin a member again (ROLE_MEMBER). */
    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback cb) {
        act("setGroupMemberRole " + groupID + " " + userID + " " + role, cb, () -> {
            G g = group(groupID);
            mine(g, ROLE_OWNER);
            V2TIMGroupMemberFullInfo t = member(g, userID);
            need(t.getRole() != ROLE_OWNER && (role == ROLE_MEMBER || role == ROLE_ADMIN), ERR_INVALID_PARAM);
            if (t.getRole() == role) return;
            t.setRole(role);
            V2TIMGroupMemberInfo by = mi(g, me);
            List<V2TIMGroupMemberInfo> l = Collections.singletonList(mi(g, userID));
            if (role == ROLE_ADMIN) toAll(g.m.keySet(), groupLs, "onGrantAdministrator", x -> x.onGrantAdministrator(groupID, by, l));
            else toAll(g.m.keySet(), groupLs, "onRevokeAdministrator", x -> x.onRevokeAdministrator(groupID, by, l));
        });
    }

    /** The owner hands the group to another member and becomes an ordinary member. */
    public void transferGroupOwner(String groupID, String userID, V2TIMCallback cb) {
        act("transferGroupOwner " + groupID + " " + userID, cb, () -> {
            G g = group(groupID);
            V2TIMGroupMemberFullInfo f = mine(g, ROLE_OWNER), t = member(g, userID);
            need(f != t, ERR_INVALID_PARAM);
            f.setRole(ROLE_MEMBER);
            t.setRole(ROLE_OWNER);
            g.i.setOwner(userID);
            List<V2TIMGroupChangeInfo> l = new ArrayList<>();
            changed(CHANGE_OWNER, userID, l);
            toAll(g.m.keySet(), groupLs, "onGroupInfoChanged", x -> x.onGroupInfoChanged(groupID, l));
        });
    }

    /** Any member adds known users who are not members yet. */
    public void inviteUserToGroup(String groupID, List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> cb) {
        run("inviteUserToGroup " + groupID + " " + userList, cb, () -> {
            G g = group(groupID);
            member(g, me);
            List<V2TIMGroupMemberOperationResult> r = new ArrayList<>();
            List<V2TIMGroupMemberInfo> in = new ArrayList<>();
            for (String u : userList) {
                int res = !users.containsKey(u) ? OP_INVALID : g.m.containsKey(u) ? OP_FAIL : OP_OK;
                r.add(op(u, res));
                if (res != OP_OK) continue;
                add(g, u, ROLE_MEMBER);
                in.add(mi(g, u));
            }
            V2TIMGroupMemberInfo by = mi(g, me);
            if (!in.isEmpty()) toAll(g.m.keySet(), groupLs, "onMemberInvited", x -> x.onMemberInvited(groupID, by, in));
            return r;
        });
    }

    /** Whether the caller owns or administers a's group. */
    private boolean handles(V2TIMGroupApplication a) {
        G g = groups.get(a.groupID);
        return g != null && g.m.containsKey(me) && g.m.get(me).getRole() >= ROLE_ADMIN;
    }

    /** The join requests of the groups the caller owns or administers. */
    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> cb) {
        run("getGroupApplicationList", cb, () -> {
            me();
            V2TIMGroupApplicationResult r = new V2TIMGroupApplicationResult();
            r.groupApplicationList = new ArrayList<>();
            for (V2TIMGroupApplication a : apps) {
                if (!handles(a)) continue;
                r.groupApplicationList.add(copy(a));
                if (!a.readBy.contains(me)) r.unreadCount++;
            }
            return r;
        });
    }

    public void acceptGroupApplication(V2TIMGroupApplication app, String reason, V2TIMCallback cb) { handle(app, reason, true, cb); }

    public void refuseGroupApplication(V2TIMGroupApplication app, String reason, V2TIMCallback cb) { handle(app, reason, false, cb); }

    /** Owner or admin: drops the request of app.fromUser to app.groupID; accepting lets them in. */
    private void handle(V2TIMGroupApplication app, String reason, boolean yes, V2TIMCallback cb) {
        act((yes ? "accept" : "refuse") + "GroupApplication " + app.groupID + " " + app.fromUser, cb, () -> {
            G g = group(app.groupID);
            mine(g, ROLE_ADMIN);
            V2TIMGroupApplication a = null;
            for (V2TIMGroupApplication x : apps) if (x.groupID.equals(app.groupID) && x.fromUser.equals(app.fromUser)) a = x;
            need(a != null, ERR_NOT_FOUND);
            apps.remove(a);
            if (yes && !g.m.containsKey(a.fromUser)) enter(g, a.fromUser);
            V2TIMGroupMemberInfo by = mi(g, me);
            to(a.fromUser, groupLs, "onApplicationProcessed", x -> x.onApplicationProcessed(app.groupID, by, yes, reason));
        });
    }

    public void setGroupApplicationRead(V2TIMCallback cb) {
        act("setGroupApplicationRead", cb, () -> {
            me();
            for (V2TIMGroupApplication a : apps) if (handles(a)) a.readBy.add(me);
        });
    }
}
