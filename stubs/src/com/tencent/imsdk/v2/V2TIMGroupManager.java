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
    static class Group {
        V2TIMGroupInfo info;
        final Map<String, V2TIMGroupMemberFullInfo> members = new LinkedHashMap<>();
        final Map<String, Integer> opt = new HashMap<>();
    }

    private static final String[] FIELDS = {"groupName", "introduction", "notification", "faceUrl", "groupAddOpt"};
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<V2TIMGroupApplication> apps = new ArrayList<>();

    Group group(String id) {
        requireLoginUser();
        Group g = id == null ? null : groups.get(id);
        need(g != null, ERR_UNKNOWN_GROUP);
        return g;
    }

    V2TIMGroupMemberFullInfo member(Group g, String u) {
        V2TIMGroupMemberFullInfo f = g.members.get(u);
        need(f != null, ERR_NOT_MEMBER);
        return f;
    }

    /** The caller's membership, which must be at least the given role. */
    private V2TIMGroupMemberFullInfo mine(Group g, int role) {
        V2TIMGroupMemberFullInfo f = member(g, loginUser);
        need(f.getRole() >= role, ERR_NO_PERMISSION);
        return f;
    }

    /** User u as group events name them. */
    V2TIMGroupMemberInfo memberInfo(Group g, String u) {
        V2TIMGroupMemberInfo i = fill(new V2TIMGroupMemberInfo(), u);
        if (g.members.containsKey(u)) i.setNameCard(g.members.get(u).getNameCard());
        return i;
    }

    private V2TIMGroupMemberFullInfo full(Group g, String u) { return fill(copy(g.members.get(u)), u); }

    private V2TIMGroupInfo view(Group g) {
        V2TIMGroupInfo i = copy(g.info);
        i.setMemberCount(g.members.size());
        i.setRole(g.members.containsKey(loginUser) ? g.members.get(loginUser).getRole() : ROLE_NONE);
        i.setRecvOpt(g.opt.getOrDefault(loginUser, RECV_ALL));
        return i;
    }

    private void add(Group g, String u, int role) {
        V2TIMGroupMemberFullInfo f = new V2TIMGroupMemberFullInfo();
        f.setUserID(u);
        f.setRole(role);
        f.setJoinTime(now());
        g.members.put(u, f);
    }

    private void enter(Group g, String u) {
        add(g, u, ROLE_MEMBER);
        List<V2TIMGroupMemberInfo> l = Collections.singletonList(memberInfo(g, u));
        raiseAll(g.members.keySet(), groupLs, "onMemberEnter", x -> x.onMemberEnter(g.info.getGroupID(), l));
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
            String loginUser = requireLoginUser(), id = empty(info.getGroupID()) ? "@group" + ++seq : info.getGroupID();
            Integer a = info.getGroupAddOpt();
            need(!groups.containsKey(id), ERR_EXISTS);
            List<V2TIMCreateGroupMemberInfo> ms = memberList == null ? Collections.emptyList() : memberList;
            for (V2TIMCreateGroupMemberInfo c : ms) user(c.userID);
            Group g = new Group();
            g.info = copy(info);
            g.info.setGroupID(id);
            g.info.setOwner(loginUser);
            g.info.setCreateTime(now());
            g.info.setGroupAddOpt(a == null ? ADD_ANY : a);
            groups.put(id, g);
            add(g, loginUser, ROLE_OWNER);
            List<V2TIMGroupMemberInfo> in = new ArrayList<>();
            for (V2TIMCreateGroupMemberInfo c : ms) {
                if (g.members.containsKey(c.userID)) continue;
                add(g, c.userID, c.role == ROLE_ADMIN ? ROLE_ADMIN : ROLE_MEMBER);
                in.add(memberInfo(g, c.userID));
            }
            V2TIMGroupMemberInfo by = memberInfo(g, loginUser);
            raise(loginUser, groupLs, "onGroupCreated", x -> x.onGroupCreated(id));
            if (!in.isEmpty()) raiseAll(g.members.keySet(), groupLs, "onMemberInvited", x -> x.onMemberInvited(id, by, in));
            return id;
        });
    }

    /** By the add option: joins at once, or files a request for the owner and admins, or fails. */
    void join(String groupID, String message, V2TIMCallback cb) {
        act("joinGroup " + groupID, cb, () -> {
            Group g = group(groupID);
            int a = g.info.getGroupAddOpt();
            need(!g.members.containsKey(loginUser), ERR_EXISTS);
            need(a != ADD_FORBID, ERR_REFUSED);
            if (a == ADD_ANY) {
                enter(g, loginUser);
                return;
            }
            apps.removeIf(x -> x.groupID.equals(groupID) && x.fromUser.equals(loginUser));
            V2TIMGroupApplication p = new V2TIMGroupApplication();
            p.groupID = groupID;
            p.fromUser = loginUser;
            p.requestMsg = message;
            p.addTime = now();
            apps.add(p);
            V2TIMGroupMemberInfo who = memberInfo(g, loginUser);
            for (V2TIMGroupMemberFullInfo f : g.members.values())
                if (f.getRole() >= ROLE_ADMIN) raise(f.getUserID(), groupLs, "onReceiveJoinApplication", x -> x.onReceiveJoinApplication(groupID, who, message));
        });
    }

    void quit(String groupID, V2TIMCallback cb) {
        act("quitGroup " + groupID, cb, () -> {
            Group g = group(groupID);
            need(member(g, loginUser).getRole() != ROLE_OWNER, ERR_OWNER_QUIT);
            V2TIMGroupMemberInfo who = memberInfo(g, loginUser);
            g.members.remove(loginUser);
            g.opt.remove(loginUser);
            raise(loginUser, groupLs, "onQuitFromGroup", x -> x.onQuitFromGroup(groupID));
            raiseAll(g.members.keySet(), groupLs, "onMemberLeave", x -> x.onMemberLeave(groupID, who));
        });
    }

    void dismiss(String groupID, V2TIMCallback cb) {
        act("dismissGroup " + groupID, cb, () -> {
            Group g = group(groupID);
            mine(g, ROLE_OWNER);
            V2TIMGroupMemberInfo by = memberInfo(g, loginUser);
            raiseAll(g.members.keySet(), groupLs, "onGroupDismissed", x -> x.onGroupDismissed(groupID, by));
            groups.remove(groupID);
            apps.removeIf(x -> x.groupID.equals(groupID));
        });
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> cb) {
        run("getJoinedGroupList", cb, () -> {
            List<V2TIMGroupInfo> r = new ArrayList<>();
            for (Group g : groups.values()) if (g.members.containsKey(requireLoginUser())) r.add(view(g));
            return r;
        });
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> cb) {
        run("getGroupsInfo " + groupIDList, cb, () -> {
            requireLoginUser();
            List<V2TIMGroupInfoResult> r = new ArrayList<>();
            for (String id : groupIDList) {
                Group g = groups.get(id);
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
            Group g = group(info.getGroupID());
            mine(g, ROLE_ADMIN);
            JSONObject in = (JSONObject) JSON.toJSON(info), now = (JSONObject) JSON.toJSON(g.info);
            List<V2TIMGroupChangeInfo> ch = new ArrayList<>();
            for (int k = 0; k < FIELDS.length; k++) {
                if (in.get(FIELDS[k]) == null) continue;
                now.put(FIELDS[k], in.get(FIELDS[k]));
                changed(k + 1, in.getString(FIELDS[k]), ch);
            }
            g.info = now.toJavaObject(V2TIMGroupInfo.class);
            if (!ch.isEmpty()) raiseAll(g.members.keySet(), groupLs, "onGroupInfoChanged", x -> x.onGroupInfoChanged(g.info.getGroupID(), ch));
        });
    }

    /** opt: RECV_ALL, RECV_NONE or RECV_SILENT, for the caller. */
    public void setReceiveMessageOpt(String groupID, int opt, V2TIMCallback cb) {
        act("setReceiveMessageOpt " + groupID + " " + opt, cb, () -> {
            Group g = group(groupID);
            member(g, loginUser);
            g.opt.put(loginUser, opt);
        });
    }

    /** filter: FILTER_ALL or a sum of role bits; nextSeq: the page's offset, 0 in the answer on the last page. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> cb) {
        run("getGroupMemberList " + groupID + " " + filter + " " + nextSeq, cb, () -> {
            Group g = group(groupID);
            member(g, loginUser);
            List<String> all = new ArrayList<>();
            for (V2TIMGroupMemberFullInfo f : g.members.values()) if (filter == FILTER_ALL || (filter & 1 << f.getRole() - 1) != 0) all.add(f.getUserID());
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
            Group g = group(groupID);
            member(g, loginUser);
            List<V2TIMGroupMemberFullInfo> r = new ArrayList<>();
            for (String u : memberList) if (g.members.containsKey(u)) r.add(full(g, u));
            return r;
        });
    }

    /** Sets info.userID's name card: one's own, or that of a member of lower role. */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback cb) {
        act("setGroupMemberInfo " + groupID + " " + info.getUserID(), cb, () -> {
            Group g = group(groupID);
            V2TIMGroupMemberFullInfo f = member(g, loginUser), t = member(g, info.getUserID());
            need(f == t || f.getRole() > t.getRole(), ERR_NO_PERMISSION);
            if (info.getNameCard() != null) t.setNameCard(info.getNameCard());
        });
    }

    /** Mutes a member of lower role for seconds; 0 unmutes. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback cb) {
        act("muteGroupMember " + groupID + " " + userID + " " + seconds, cb, () -> {
            Group g = group(groupID);
            V2TIMGroupMemberFullInfo t = member(g, userID);
            need(mine(g, ROLE_ADMIN).getRole() > t.getRole(), ERR_NO_PERMISSION);
            t.setMuteUntil(seconds == 0 ? 0 : now() + seconds);
            V2TIMGroupMemberChangeInfo c = new V2TIMGroupMemberChangeInfo();
            c.userID = userID;
            c.muteTime = seconds;
            List<V2TIMGroupMemberChangeInfo> l = Collections.singletonList(c);
            raiseAll(g.members.keySet(), groupLs, "onMemberInfoChanged", x -> x.onMemberInfoChanged(groupID, l));
        });
    }

    /** Owner or admin: removes the listed members of lower role. */
    public void kickGroupMember(String groupID, List<String> memberList, String reason, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> cb) {
        run("kickGroupMember " + groupID + " " + memberList, cb, () -> {
            Group g = group(groupID);
            int role = mine(g, ROLE_ADMIN).getRole();
            List<String> to = new ArrayList<>(g.members.keySet());
            List<V2TIMGroupMemberOperationResult> r = new ArrayList<>();
            List<V2TIMGroupMemberInfo> out = new ArrayList<>();
            for (String u : memberList) {
                V2TIMGroupMemberFullInfo t = g.members.get(u);
                r.add(op(u, t == null ? OP_INVALID : t.getRole() >= role ? OP_FAIL : OP_OK));
                if (t == null || t.getRole() >= role) continue;
                out.add(memberInfo(g, u));
                g.members.remove(u);
                g.opt.remove(u);
            }
            V2TIMGroupMemberInfo by = memberInfo(g, loginUser);
            if (!out.isEmpty()) raiseAll(to, groupLs, "onMemberKicked", x -> x.onMemberKicked(groupID, by, out));
            return r;
        });
    }

    /** The owner makes a member an admin (ROLE_ADMIN) or an admin a member again (ROLE_MEMBER). */
    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback cb) {
        act("setGroupMemberRole " + groupID + " " + userID + " " + role, cb, () -> {
            Group g = group(groupID);
            mine(g, ROLE_OWNER);
            V2TIMGroupMemberFullInfo t = member(g, userID);
            need(t.getRole() != ROLE_OWNER && (role == ROLE_MEMBER || role == ROLE_ADMIN), ERR_INVALID_PARAM);
            if (t.getRole() == role) return;
            t.setRole(role);
            V2TIMGroupMemberInfo by = memberInfo(g, loginUser);
            List<V2TIMGroupMemberInfo> l = Collections.singletonList(memberInfo(g, userID));
            if (role == ROLE_ADMIN) raiseAll(g.members.keySet(), groupLs, "onGrantAdministrator", x -> x.onGrantAdministrator(groupID, by, l));
            else raiseAll(g.members.keySet(), groupLs, "onRevokeAdministrator", x -> x.onRevokeAdministrator(groupID, by, l));
        });
    }

    /** The owner hands the group to another member and becomes an ordinary member. */
    public void transferGroupOwner(String groupID, String userID, V2TIMCallback cb) {
        act("transferGroupOwner " + groupID + " " + userID, cb, () -> {
            Group g = group(groupID);
            V2TIMGroupMemberFullInfo f = mine(g, ROLE_OWNER), t = member(g, userID);
            need(f != t, ERR_INVALID_PARAM);
            f.setRole(ROLE_MEMBER);
            t.setRole(ROLE_OWNER);
            g.info.setOwner(userID);
            List<V2TIMGroupChangeInfo> l = new ArrayList<>();
            changed(CHANGE_OWNER, userID, l);
            raiseAll(g.members.keySet(), groupLs, "onGroupInfoChanged", x -> x.onGroupInfoChanged(groupID, l));
        });
    }

    /** Any member adds known users who are not members yet. */
    public void inviteUserToGroup(String groupID, List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> cb) {
        run("inviteUserToGroup " + groupID + " " + userList, cb, () -> {
            Group g = group(groupID);
            member(g, loginUser);
            List<V2TIMGroupMemberOperationResult> r = new ArrayList<>();
            List<V2TIMGroupMemberInfo> in = new ArrayList<>();
            for (String u : userList) {
                int res = !users.containsKey(u) ? OP_INVALID : g.members.containsKey(u) ? OP_FAIL : OP_OK;
                r.add(op(u, res));
                if (res != OP_OK) continue;
                add(g, u, ROLE_MEMBER);
                in.add(memberInfo(g, u));
            }
            V2TIMGroupMemberInfo by = memberInfo(g, loginUser);
            if (!in.isEmpty()) raiseAll(g.members.keySet(), groupLs, "onMemberInvited", x -> x.onMemberInvited(groupID, by, in));
            return r;
        });
    }

    /** Whether the caller owns or administers a's group. */
    private boolean handles(V2TIMGroupApplication a) {
        Group g = groups.get(a.groupID);
        return g != null && g.members.containsKey(loginUser) && g.members.get(loginUser).getRole() >= ROLE_ADMIN;
    }

    /** The join requests of the groups the caller owns or administers. */
    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> cb) {
        run("getGroupApplicationList", cb, () -> {
            requireLoginUser();
            V2TIMGroupApplicationResult r = new V2TIMGroupApplicationResult();
            r.groupApplicationList = new ArrayList<>();
            for (V2TIMGroupApplication a : apps) {
                if (!handles(a)) continue;
                r.groupApplicationList.add(copy(a));
                if (!a.readBy.contains(loginUser)) r.unreadCount++;
            }
            return r;
        });
    }

    public void acceptGroupApplication(V2TIMGroupApplication app, String reason, V2TIMCallback cb) { handle(app, reason, true, cb); }

    public void refuseGroupApplication(V2TIMGroupApplication app, String reason, V2TIMCallback cb) { handle(app, reason, false, cb); }

    /** Owner or admin: drops the request of app.fromUser to app.groupID; accepting lets them in. */
    private void handle(V2TIMGroupApplication app, String reason, boolean yes, V2TIMCallback cb) {
        act((yes ? "accept" : "refuse") + "GroupApplication " + app.groupID + " " + app.fromUser, cb, () -> {
            Group g = group(app.groupID);
            mine(g, ROLE_ADMIN);
            V2TIMGroupApplication a = null;
            for (V2TIMGroupApplication x : apps) if (x.groupID.equals(app.groupID) && x.fromUser.equals(app.fromUser)) a = x;
            need(a != null, ERR_NOT_FOUND);
            apps.remove(a);
            if (yes && !g.members.containsKey(a.fromUser)) enter(g, a.fromUser);
            V2TIMGroupMemberInfo by = memberInfo(g, loginUser);
            raise(a.fromUser, groupLs, "onApplicationProcessed", x -> x.onApplicationProcessed(app.groupID, by, yes, reason));
        });
    }

    public void setGroupApplicationRead(V2TIMCallback cb) {
        act("setGroupApplicationRead", cb, () -> {
            requireLoginUser();
            for (V2TIMGroupApplication a : apps) if (handles(a)) a.readBy.add(loginUser);
        });
    }
}
