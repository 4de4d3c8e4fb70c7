/*
 * Keeps groups, their members, receive options and pending join requests in memory, where the real
 * SDK keeps them on the IM server. A call runs its body through run or act with a callback, looks
 * up the group and the caller's membership through group, member and mine, and then changes the
 * maps. After the change it raises the matching V2TIMGroupListener events through raise or
 * raiseAll for the users concerned, instead of receiving them as server pushes. Most calls need a
 * logged-in user, since group starts with requireLoginUser.
 */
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

    Group group(String groupID) {
        requireLoginUser();
        Group group = groupID == null ? null : groups.get(groupID);
        need(group != null, ERR_UNKNOWN_GROUP);
        return group;
    }

    V2TIMGroupMemberFullInfo member(Group group, String userID) {
        V2TIMGroupMemberFullInfo member = group.members.get(userID);
        need(member != null, ERR_NOT_MEMBER);
        return member;
    }

    /** The caller's membership, which must be at least the given role. */
    private V2TIMGroupMemberFullInfo mine(Group group, int role) {
        V2TIMGroupMemberFullInfo own = member(group, loginUser);
        need(own.getRole() >= role, ERR_NO_PERMISSION);
        return own;
    }

    /** User userID as group events name them. */
    V2TIMGroupMemberInfo memberInfo(Group group, String userID) {
        V2TIMGroupMemberInfo memberInfo = fill(new V2TIMGroupMemberInfo(), userID);
        if (group.members.containsKey(userID)) memberInfo.setNameCard(group.members.get(userID).getNameCard());
        return memberInfo;
    }

    private V2TIMGroupMemberFullInfo full(Group group, String userID) { return fill(copy(group.members.get(userID)), userID); }

    private V2TIMGroupInfo view(Group group) {
        V2TIMGroupInfo groupInfo = copy(group.info);
        groupInfo.setMemberCount(group.members.size());
        groupInfo.setRole(group.members.containsKey(loginUser) ? group.members.get(loginUser).getRole() : ROLE_NONE);
        groupInfo.setRecvOpt(group.opt.getOrDefault(loginUser, RECV_ALL));
        return groupInfo;
    }

    private void add(Group group, String userID, int role) {
        V2TIMGroupMemberFullInfo member = new V2TIMGroupMemberFullInfo();
        member.setUserID(userID);
        member.setRole(role);
        member.setJoinTime(now());
        group.members.put(userID, member);
    }

    private void enter(Group group, String userID) {
        add(group, userID, ROLE_MEMBER);
        List<V2TIMGroupMemberInfo> entered = Collections.singletonList(memberInfo(group, userID));
        raiseAll(group.members.keySet(), groupLs, "onMemberEnter", listener -> listener.onMemberEnter(group.info.getGroupID(), entered));
    }

    private static void changed(int type, String value, List<V2TIMGroupChangeInfo> changes) {
        V2TIMGroupChangeInfo change = new V2TIMGroupChangeInfo();
        change.type = type;
        change.value = value;
        changes.add(change);
    }

    private static V2TIMGroupMemberOperationResult operationResult(String userID, int result) {
        V2TIMGroupMemberOperationResult operationResult = new V2TIMGroupMemberOperationResult();
        operationResult.memberID = userID;
        operationResult.result = result;
        return operationResult;
    }

    /** No groupID: one is made. The caller owns the group; the members listed join it at once. */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        run("createGroup " + info.getGroupID(), callback, () -> {
            // With no groupID given, the real SDK has the server assign one; this stub makes one
            // locally from a counter, so when seq becomes 3 the new group is @group3.
            String loginUser = requireLoginUser(), groupID = empty(info.getGroupID()) ? "@group" + ++seq : info.getGroupID();
            Integer addOpt = info.getGroupAddOpt();
            need(!groups.containsKey(groupID), ERR_EXISTS);
            List<V2TIMCreateGroupMemberInfo> initialMembers = memberList == null ? Collections.emptyList() : memberList;
            for (V2TIMCreateGroupMemberInfo newMember : initialMembers) user(newMember.userID);
            Group group = new Group();
            group.info = copy(info);
            group.info.setGroupID(groupID);
            group.info.setOwner(loginUser);
            group.info.setCreateTime(now());
            group.info.setGroupAddOpt(addOpt == null ? ADD_ANY : addOpt);
            groups.put(groupID, group);
            add(group, loginUser, ROLE_OWNER);
            List<V2TIMGroupMemberInfo> invited = new ArrayList<>();
            for (V2TIMCreateGroupMemberInfo newMember : initialMembers) {
                if (group.members.containsKey(newMember.userID)) continue;
                add(group, newMember.userID, newMember.role == ROLE_ADMIN ? ROLE_ADMIN : ROLE_MEMBER);
                invited.add(memberInfo(group, newMember.userID));
            }
            V2TIMGroupMemberInfo operator = memberInfo(group, loginUser);
            raise(loginUser, groupLs, "onGroupCreated", listener -> listener.onGroupCreated(groupID));
            if (!invited.isEmpty()) raiseAll(group.members.keySet(), groupLs, "onMemberInvited", listener -> listener.onMemberInvited(groupID, operator, invited));
            return groupID;
        });
    }

    /** By the add option: joins at once, or files a request for the owner and admins, or fails. */
    void join(String groupID, String message, V2TIMCallback callback) {
        act("joinGroup " + groupID, callback, () -> {
            Group group = group(groupID);
            int addOpt = group.info.getGroupAddOpt();
            need(!group.members.containsKey(loginUser), ERR_EXISTS);
            need(addOpt != ADD_FORBID, ERR_REFUSED);
            if (addOpt == ADD_ANY) {
                enter(group, loginUser);
                return;
            }
            apps.removeIf(application -> application.groupID.equals(groupID) && application.fromUser.equals(loginUser));
            V2TIMGroupApplication request = new V2TIMGroupApplication();
            request.groupID = groupID;
            request.fromUser = loginUser;
            request.requestMsg = message;
            request.addTime = now();
            apps.add(request);
            V2TIMGroupMemberInfo who = memberInfo(group, loginUser);
            for (V2TIMGroupMemberFullInfo member : group.members.values())
                if (member.getRole() >= ROLE_ADMIN) raise(member.getUserID(), groupLs, "onReceiveJoinApplication", listener -> listener.onReceiveJoinApplication(groupID, who, message));
        });
    }

    void quit(String groupID, V2TIMCallback callback) {
        act("quitGroup " + groupID, callback, () -> {
            Group group = group(groupID);
            need(member(group, loginUser).getRole() != ROLE_OWNER, ERR_OWNER_QUIT);
            V2TIMGroupMemberInfo who = memberInfo(group, loginUser);
            group.members.remove(loginUser);
            group.opt.remove(loginUser);
            raise(loginUser, groupLs, "onQuitFromGroup", listener -> listener.onQuitFromGroup(groupID));
            raiseAll(group.members.keySet(), groupLs, "onMemberLeave", listener -> listener.onMemberLeave(groupID, who));
        });
    }

    void dismiss(String groupID, V2TIMCallback callback) {
        act("dismissGroup " + groupID, callback, () -> {
            Group group = group(groupID);
            mine(group, ROLE_OWNER);
            V2TIMGroupMemberInfo operator = memberInfo(group, loginUser);
            raiseAll(group.members.keySet(), groupLs, "onGroupDismissed", listener -> listener.onGroupDismissed(groupID, operator));
            groups.remove(groupID);
            apps.removeIf(application -> application.groupID.equals(groupID));
        });
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        run("getJoinedGroupList", callback, () -> {
            List<V2TIMGroupInfo> joined = new ArrayList<>();
            for (Group group : groups.values()) if (group.members.containsKey(requireLoginUser())) joined.add(view(group));
            return joined;
        });
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        run("getGroupsInfo " + groupIDList, callback, () -> {
            requireLoginUser();
            List<V2TIMGroupInfoResult> results = new ArrayList<>();
            for (String groupID : groupIDList) {
                Group group = groups.get(groupID);
                V2TIMGroupInfoResult result = new V2TIMGroupInfoResult();
                result.resultCode = group == null ? ERR_UNKNOWN_GROUP : 0;
                result.resultMessage = text(result.resultCode);
                result.groupInfo = group == null ? null : view(group);
                results.add(result);
            }
            return results;
        });
    }

    /** Owner or admin: sets the name, introduction, notification, face URL and add option given. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        act("setGroupInfo " + info.getGroupID(), callback, () -> {
            Group group = group(info.getGroupID());
            mine(group, ROLE_ADMIN);
            JSONObject given = (JSONObject) JSON.toJSON(info), now = (JSONObject) JSON.toJSON(group.info);
            List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
            for (int k = 0; k < FIELDS.length; k++) {
                if (given.get(FIELDS[k]) == null) continue;
                now.put(FIELDS[k], given.get(FIELDS[k]));
                changed(k + 1, given.getString(FIELDS[k]), changes);
            }
            group.info = now.toJavaObject(V2TIMGroupInfo.class);
            if (!changes.isEmpty()) raiseAll(group.members.keySet(), groupLs, "onGroupInfoChanged", listener -> listener.onGroupInfoChanged(group.info.getGroupID(), changes));
        });
    }

    /** opt: RECV_ALL, RECV_NONE or RECV_SILENT, for the caller. */
    public void setReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        act("setReceiveMessageOpt " + groupID + " " + opt, callback, () -> {
            Group group = group(groupID);
            member(group, loginUser);
            group.opt.put(loginUser, opt);
        });
    }

    /** filter: FILTER_ALL or a sum of role bits; nextSeq: the page's offset, 0 in the answer on the last page. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        run("getGroupMemberList " + groupID + " " + filter + " " + nextSeq, callback, () -> {
            Group group = group(groupID);
            member(group, loginUser);
            List<String> all = new ArrayList<>();
            for (V2TIMGroupMemberFullInfo member : group.members.values()) if (filter == FILTER_ALL || (filter & 1 << member.getRole() - 1) != 0) all.add(member.getUserID());
            // Here nextSeq is a plain index into the filtered member list, and a page holds at
            // most MEMBER_PAGE members; in the real SDK it is a cursor that the server issues.
            int from = (int) Math.min(Math.max(nextSeq, 0), all.size()), end = Math.min(all.size(), from + MEMBER_PAGE);
            V2TIMGroupMemberInfoResult result = new V2TIMGroupMemberInfoResult();
            result.memberInfoList = new ArrayList<>();
            for (String userID : all.subList(from, end)) result.memberInfoList.add(full(group, userID));
            result.nextSeq = end < all.size() ? end : 0;
            return result;
        });
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        run("getGroupMembersInfo " + groupID + " " + memberList, callback, () -> {
            Group group = group(groupID);
            member(group, loginUser);
            List<V2TIMGroupMemberFullInfo> found = new ArrayList<>();
            for (String userID : memberList) if (group.members.containsKey(userID)) found.add(full(group, userID));
            return found;
        });
    }

    /** Sets info.userID's name card: one's own, or that of a member of lower role. */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        act("setGroupMemberInfo " + groupID + " " + info.getUserID(), callback, () -> {
            Group group = group(groupID);
            V2TIMGroupMemberFullInfo own = member(group, loginUser), target = member(group, info.getUserID());
            need(own == target || own.getRole() > target.getRole(), ERR_NO_PERMISSION);
            if (info.getNameCard() != null) target.setNameCard(info.getNameCard());
        });
    }

    /** Mutes a member of lower role for seconds; 0 unmutes. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        act("muteGroupMember " + groupID + " " + userID + " " + seconds, callback, () -> {
            Group group = group(groupID);
            V2TIMGroupMemberFullInfo target = member(group, userID);
            need(mine(group, ROLE_ADMIN).getRole() > target.getRole(), ERR_NO_PERMISSION);
            target.setMuteUntil(seconds == 0 ? 0 : now() + seconds);
            V2TIMGroupMemberChangeInfo change = new V2TIMGroupMemberChangeInfo();
            change.userID = userID;
            change.muteTime = seconds;
            List<V2TIMGroupMemberChangeInfo> changes = Collections.singletonList(change);
            raiseAll(group.members.keySet(), groupLs, "onMemberInfoChanged", listener -> listener.onMemberInfoChanged(groupID, changes));
        });
    }

    /** Owner or admin: removes the listed members of lower role. */
    public void kickGroupMember(String groupID, List<String> memberList, String reason, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        run("kickGroupMember " + groupID + " " + memberList, callback, () -> {
            Group group = group(groupID);
            int role = mine(group, ROLE_ADMIN).getRole();
            List<String> notified = new ArrayList<>(group.members.keySet());
            List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
            List<V2TIMGroupMemberInfo> out = new ArrayList<>();
            for (String userID : memberList) {
                V2TIMGroupMemberFullInfo target = group.members.get(userID);
                results.add(operationResult(userID, target == null ? OP_INVALID : target.getRole() >= role ? OP_FAIL : OP_OK));
                if (target == null || target.getRole() >= role) continue;
                out.add(memberInfo(group, userID));
                group.members.remove(userID);
                group.opt.remove(userID);
            }
            V2TIMGroupMemberInfo operator = memberInfo(group, loginUser);
            if (!out.isEmpty()) raiseAll(notified, groupLs, "onMemberKicked", listener -> listener.onMemberKicked(groupID, operator, out));
            return results;
        });
    }

    /** The owner makes a member an admin (ROLE_ADMIN) or an admin a member again (ROLE_MEMBER). */
    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        act("setGroupMemberRole " + groupID + " " + userID + " " + role, callback, () -> {
            Group group = group(groupID);
            mine(group, ROLE_OWNER);
            V2TIMGroupMemberFullInfo target = member(group, userID);
            need(target.getRole() != ROLE_OWNER && (role == ROLE_MEMBER || role == ROLE_ADMIN), ERR_INVALID_PARAM);
            if (target.getRole() == role) return;
            target.setRole(role);
            V2TIMGroupMemberInfo operator = memberInfo(group, loginUser);
            List<V2TIMGroupMemberInfo> affected = Collections.singletonList(memberInfo(group, userID));
            if (role == ROLE_ADMIN) raiseAll(group.members.keySet(), groupLs, "onGrantAdministrator", listener -> listener.onGrantAdministrator(groupID, operator, affected));
            else raiseAll(group.members.keySet(), groupLs, "onRevokeAdministrator", listener -> listener.onRevokeAdministrator(groupID, operator, affected));
        });
    }

    /** The owner hands the group to another member and becomes an ordinary member. */
    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        act("transferGroupOwner " + groupID + " " + userID, callback, () -> {
            Group group = group(groupID);
            V2TIMGroupMemberFullInfo own = mine(group, ROLE_OWNER), target = member(group, userID);
            need(own != target, ERR_INVALID_PARAM);
            own.setRole(ROLE_MEMBER);
            target.setRole(ROLE_OWNER);
            group.info.setOwner(userID);
            List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
            changed(CHANGE_OWNER, userID, changes);
            raiseAll(group.members.keySet(), groupLs, "onGroupInfoChanged", listener -> listener.onGroupInfoChanged(groupID, changes));
        });
    }

    /** Any member adds known users who are not members yet. */
    public void inviteUserToGroup(String groupID, List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        run("inviteUserToGroup " + groupID + " " + userList, callback, () -> {
            Group group = group(groupID);
            member(group, loginUser);
            List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
            List<V2TIMGroupMemberInfo> invited = new ArrayList<>();
            for (String userID : userList) {
                int res = !users.containsKey(userID) ? OP_INVALID : group.members.containsKey(userID) ? OP_FAIL : OP_OK;
                results.add(operationResult(userID, res));
                if (res != OP_OK) continue;
                add(group, userID, ROLE_MEMBER);
                invited.add(memberInfo(group, userID));
            }
            V2TIMGroupMemberInfo operator = memberInfo(group, loginUser);
            if (!invited.isEmpty()) raiseAll(group.members.keySet(), groupLs, "onMemberInvited", listener -> listener.onMemberInvited(groupID, operator, invited));
            return results;
        });
    }

    /** Whether the caller owns or administers the application's group. */
    private boolean handles(V2TIMGroupApplication application) {
        Group group = groups.get(application.groupID);
        return group != null && group.members.containsKey(loginUser) && group.members.get(loginUser).getRole() >= ROLE_ADMIN;
    }

    /** The join requests of the groups the caller owns or administers. */
    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        run("getGroupApplicationList", callback, () -> {
            requireLoginUser();
            V2TIMGroupApplicationResult result = new V2TIMGroupApplicationResult();
            result.groupApplicationList = new ArrayList<>();
            for (V2TIMGroupApplication application : apps) {
                if (!handles(application)) continue;
                result.groupApplicationList.add(copy(application));
                if (!application.readBy.contains(loginUser)) result.unreadCount++;
            }
            return result;
        });
    }

    public void acceptGroupApplication(V2TIMGroupApplication app, String reason, V2TIMCallback callback) { handle(app, reason, true, callback); }

    public void refuseGroupApplication(V2TIMGroupApplication app, String reason, V2TIMCallback callback) { handle(app, reason, false, callback); }

    /** Owner or admin: drops the request of app.fromUser to app.groupID; accepting lets them in. */
    private void handle(V2TIMGroupApplication app, String reason, boolean yes, V2TIMCallback callback) {
        act((yes ? "accept" : "refuse") + "GroupApplication " + app.groupID + " " + app.fromUser, callback, () -> {
            Group group = group(app.groupID);
            mine(group, ROLE_ADMIN);
            V2TIMGroupApplication request = null;
            for (V2TIMGroupApplication application : apps) if (application.groupID.equals(app.groupID) && application.fromUser.equals(app.fromUser)) request = application;
            need(request != null, ERR_NOT_FOUND);
            apps.remove(request);
            if (yes && !group.members.containsKey(request.fromUser)) enter(group, request.fromUser);
            V2TIMGroupMemberInfo operator = memberInfo(group, loginUser);
            raise(request.fromUser, groupLs, "onApplicationProcessed", listener -> listener.onApplicationProcessed(app.groupID, operator, yes, reason));
        });
    }

    public void setGroupApplicationRead(V2TIMCallback callback) {
        act("setGroupApplicationRead", callback, () -> {
            requireLoginUser();
            for (V2TIMGroupApplication application : apps) if (handles(application)) application.readBy.add(loginUser);
        });
    }
}
