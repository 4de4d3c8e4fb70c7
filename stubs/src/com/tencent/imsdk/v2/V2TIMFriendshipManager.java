package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.tencent.imsdk.v2.V2TIMManager.*;

/** Stand-in for the IM SDK's V2TIMFriendshipManager: each user's friend list with remarks and friend groups, friend requests. */
public class V2TIMFriendshipManager {
    /** A friend request. */
    private static class A {
        String from, to, wording;
        long time;
        boolean read;
    }

    private final List<V2TIMFriendshipListener> listeners = new ArrayList<>();
    /** Per user: friend id to remark, and friend group name to friend ids. */
    private final Map<String, Map<String, String>> lists = new HashMap<>();
    private final Map<String, Map<String, Set<String>>> fgroups = new HashMap<>();
    private final List<A> apps = new ArrayList<>();

    private Map<String, String> list(String u) { return lists.computeIfAbsent(u, k -> new LinkedHashMap<>()); }

    private Map<String, Set<String>> fg(String u) { return fgroups.computeIfAbsent(u, k -> new LinkedHashMap<>()); }

    private int rel(String u) { return (list(loginUser).containsKey(u) ? REL_IN_MY_LIST : 0) | (list(u).containsKey(loginUser) ? REL_IN_OTHER_LIST : 0); }

    /** User u as owner's friend: remark, friend groups, current profile. */
    private V2TIMFriendInfo info(String owner, String u) {
        V2TIMFriendInfo f = new V2TIMFriendInfo();
        f.userID = u;
        f.friendRemark = list(owner).get(u);
        f.friendGroups = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : fg(owner).entrySet()) if (e.getValue().contains(u)) f.friendGroups.add(e.getKey());
        f.userProfile = copy(users.get(u));
        return f;
    }

    private void link(String owner, String u, String remark) {
        if (list(owner).containsKey(u)) return;
        list(owner).put(u, remark);
        List<V2TIMFriendInfo> l = Collections.singletonList(info(owner, u));
        raise(owner, listeners, "onFriendListAdded", x -> x.onFriendListAdded(l));
    }

    private boolean unlink(String owner, String u) {
        for (Set<String> s : fg(owner).values()) s.remove(u);
        boolean was = list(owner).containsKey(u);
        list(owner).remove(u);
        return was;
    }

    private static V2TIMFriendApplication view(A a, String loginUser) {
        V2TIMFriendApplication v = new V2TIMFriendApplication();
        v.userID = a.to.equals(loginUser) ? a.from : a.to;
        v.type = a.to.equals(loginUser) ? APP_COME_IN : APP_SEND_OUT;
        v.addWording = a.wording;
        v.addTime = a.time;
        return v;
    }

    /** Removes the request from app.userID to the caller (or either way) and tells both sides. */
    private A drop(V2TIMFriendApplication app, boolean either) {
        String loginUser = requireLoginUser(), u = app.userID;
        A a = null;
        for (A x : apps) if (x.from.equals(u) && x.to.equals(loginUser) || either && x.from.equals(loginUser) && x.to.equals(u)) a = x;
        need(a != null, ERR_NOT_FOUND);
        apps.remove(a);
        raise(loginUser, listeners, "onFriendApplicationListDeleted", x -> x.onFriendApplicationListDeleted(Collections.singletonList(u)));
        raise(u, listeners, "onFriendApplicationListDeleted", x -> x.onFriendApplicationListDeleted(Collections.singletonList(loginUser)));
        return a;
    }

    private static V2TIMFriendOperationResult res(String u, int code, String info) {
        V2TIMFriendOperationResult r = new V2TIMFriendOperationResult();
        r.userID = u;
        r.resultCode = code;
        r.resultInfo = info != null ? info : text(code);
        return r;
    }

    public void setFriendListener(V2TIMFriendshipListener l) { set(listeners, l); }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> cb) {
        run("getFriendList", cb, () -> {
            List<V2TIMFriendInfo> r = new ArrayList<>();
            for (String u : list(requireLoginUser()).keySet()) r.add(info(loginUser, u));
            return r;
        });
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> cb) {
        run("getFriendsInfo " + userIDList, cb, () -> {
            requireLoginUser();
            List<V2TIMFriendInfoResult> r = new ArrayList<>();
            for (String u : userIDList) {
                V2TIMFriendInfoResult x = new V2TIMFriendInfoResult();
                x.resultCode = users.containsKey(u) ? 0 : ERR_UNKNOWN_USER;
                x.resultInfo = text(x.resultCode);
                x.relation = x.resultCode == 0 ? rel(u) : REL_NONE;
                x.friendInfo = x.resultCode == 0 ? info(loginUser, u) : null;
                r.add(x);
            }
            return r;
        });
    }

    /** Sets the remark of a friend in the caller's list. */
    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback cb) {
        act("setFriendInfo " + info.userID, cb, () -> {
            need(list(requireLoginUser()).containsKey(info.userID), ERR_NOT_FRIEND);
            if (info.friendRemark != null) list(loginUser).put(info.userID, info.friendRemark);
            List<V2TIMFriendInfo> l = Collections.singletonList(info(loginUser, info.userID));
            raise(loginUser, listeners, "onFriendInfoChanged", x -> x.onFriendInfoChanged(l));
        });
    }

    /** By the target's allow type: ALLOW_ANY lists each in the other's list at once, ALLOW_CONFIRM files a request, ALLOW_DENY fails. */
    public void addFriend(V2TIMFriendAddApplication app, V2TIMValueCallback<V2TIMFriendOperationResult> cb) {
        run("addFriend " + app.userID, cb, () -> {
            String loginUser = requireLoginUser(), u = app.userID;
            int allow = user(u).getAllowType();
            need(!u.equals(loginUser), ERR_INVALID_PARAM);
            need(!list(loginUser).containsKey(u), ERR_EXISTS);
            need(allow != ALLOW_DENY, ERR_REFUSED);
            if (allow == ALLOW_ANY) {
                link(loginUser, u, app.friendRemark);
                link(u, loginUser, null);
                return res(u, 0, "added");
            }
            apps.removeIf(x -> x.from.equals(loginUser) && x.to.equals(u));
            A a = new A();
            a.from = loginUser;
            a.to = u;
            a.wording = app.addWording;
            a.time = now();
            apps.add(a);
            List<V2TIMFriendApplication> in = Collections.singletonList(view(a, u)), out = Collections.singletonList(view(a, loginUser));
            raise(u, listeners, "onFriendApplicationListAdded", x -> x.onFriendApplicationListAdded(in));
            raise(loginUser, listeners, "onFriendApplicationListAdded", x -> x.onFriendApplicationListAdded(out));
            return res(u, 0, "pending");
        });
    }

    /** deleteType: DELETE_SINGLE (my list) or DELETE_BOTH (also the other's list). */
    public void deleteFromFriendList(List<String> userIDList, int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> cb) {
        run("deleteFromFriendList " + userIDList + " " + deleteType, cb, () -> {
            String loginUser = requireLoginUser();
            List<V2TIMFriendOperationResult> r = new ArrayList<>();
            List<String> gone = new ArrayList<>();
            for (String u : userIDList) {
                boolean mine = unlink(loginUser, u);
                if (mine) gone.add(u);
                if (mine && deleteType == DELETE_BOTH && unlink(u, loginUser)) raise(u, listeners, "onFriendListDeleted", x -> x.onFriendListDeleted(Collections.singletonList(loginUser)));
                r.add(res(u, mine ? 0 : ERR_NOT_FRIEND, null));
            }
            if (!gone.isEmpty()) raise(loginUser, listeners, "onFriendListDeleted", x -> x.onFriendListDeleted(gone));
            return r;
        });
    }

    /** resultType: REL_* bits; CHECK_SINGLE looks at the caller's list only. */
    public void checkFriend(String userID, int checkType, V2TIMValueCallback<V2TIMFriendCheckResult> cb) {
        run("checkFriend " + userID + " " + checkType, cb, () -> {
            requireLoginUser();
            user(userID);
            V2TIMFriendCheckResult r = new V2TIMFriendCheckResult();
            r.userID = userID;
            r.resultType = rel(userID) & (checkType == CHECK_BOTH ? REL_BOTH : REL_IN_MY_LIST);
            return r;
        });
    }

    /** The requests the caller sent or received; unreadCount counts the received ones not read. */
    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> cb) {
        run("getFriendApplicationList", cb, () -> {
            String loginUser = requireLoginUser();
            V2TIMFriendApplicationResult r = new V2TIMFriendApplicationResult();
            r.friendApplicationList = new ArrayList<>();
            for (A a : apps) {
                if (a.to.equals(loginUser) && !a.read) r.unreadCount++;
                if (a.to.equals(loginUser) || a.from.equals(loginUser)) r.friendApplicationList.add(view(a, loginUser));
            }
            return r;
        });
    }

    /** responseType: RESPONSE_AGREE (the applicant lists me) or RESPONSE_AGREE_AND_ADD (each lists the other). */
    public void acceptFriendApplication(V2TIMFriendApplication app, int responseType, V2TIMValueCallback<V2TIMFriendOperationResult> cb) {
        run("acceptFriendApplication " + app.userID + " " + responseType, cb, () -> {
            A a = drop(app, false);
            link(a.from, a.to, null);
            if (responseType == RESPONSE_AGREE_AND_ADD) link(a.to, a.from, null);
            return res(a.from, 0, null);
        });
    }

    public void refuseFriendApplication(V2TIMFriendApplication app, V2TIMValueCallback<V2TIMFriendOperationResult> cb) {
        run("refuseFriendApplication " + app.userID, cb, () -> res(drop(app, false).from, 0, null));
    }

    /** Deletes the request between the caller and app.userID, received or sent. */
    public void deleteFriendApplication(V2TIMFriendApplication app, V2TIMCallback cb) {
        act("deleteFriendApplication " + app.userID, cb, () -> drop(app, true));
    }

    public void setFriendApplicationRead(V2TIMCallback cb) {
        act("setFriendApplicationRead", cb, () -> {
            for (A a : apps) if (a.to.equals(requireLoginUser())) a.read = true;
            raise(requireLoginUser(), listeners, "onFriendApplicationListRead", V2TIMFriendshipListener::onFriendApplicationListRead);
        });
    }

    /** Puts the listed friends into s; others are answered ERR_NOT_FRIEND. */
    private List<V2TIMFriendOperationResult> addTo(Set<String> s, List<String> ids) {
        List<V2TIMFriendOperationResult> r = new ArrayList<>();
        for (String u : ids) {
            boolean f = list(loginUser).containsKey(u);
            if (f) s.add(u);
            r.add(res(u, f ? 0 : ERR_NOT_FRIEND, null));
        }
        return r;
    }

    private Set<String> named(String name) {
        Set<String> s = fg(requireLoginUser()).get(name);
        need(s != null, ERR_NOT_FOUND);
        return s;
    }

    public void createFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> cb) {
        run("createFriendGroup " + groupName + " " + userIDList, cb, () -> {
            need(!fg(requireLoginUser()).containsKey(groupName), ERR_EXISTS);
            Set<String> s = new LinkedHashSet<>();
            fg(loginUser).put(groupName, s);
            return addTo(s, userIDList == null ? Collections.emptyList() : userIDList);
        });
    }

    /** The named friend groups, all when no name is given. */
    public void getFriendGroups(List<String> groupNameList, V2TIMValueCallback<List<V2TIMFriendGroup>> cb) {
        run("getFriendGroups " + groupNameList, cb, () -> {
            List<V2TIMFriendGroup> r = new ArrayList<>();
            for (Map.Entry<String, Set<String>> e : fg(requireLoginUser()).entrySet()) {
                if (groupNameList != null && !groupNameList.isEmpty() && !groupNameList.contains(e.getKey())) continue;
                V2TIMFriendGroup g = new V2TIMFriendGroup();
                g.name = e.getKey();
                g.friendIDList = new ArrayList<>(e.getValue());
                g.friendCount = g.friendIDList.size();
                r.add(g);
            }
            return r;
        });
    }

    public void deleteFriendGroup(List<String> groupNameList, V2TIMCallback cb) {
        act("deleteFriendGroup " + groupNameList, cb, () -> {
            for (String n : groupNameList) named(n);
            fg(loginUser).keySet().removeAll(groupNameList);
        });
    }

    public void renameFriendGroup(String oldName, String newName, V2TIMCallback cb) {
        act("renameFriendGroup " + oldName + " " + newName, cb, () -> {
            Set<String> s = named(oldName);
            need(!fg(loginUser).containsKey(newName), ERR_EXISTS);
            fg(loginUser).remove(oldName);
            fg(loginUser).put(newName, s);
        });
    }

    public void addFriendsToFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> cb) {
        run("addFriendsToFriendGroup " + groupName + " " + userIDList, cb, () -> addTo(named(groupName), userIDList));
    }

    public void deleteFriendsFromFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> cb) {
        run("deleteFriendsFromFriendGroup " + groupName + " " + userIDList, cb, () -> {
            Set<String> s = named(groupName);
            List<V2TIMFriendOperationResult> r = new ArrayList<>();
            for (String u : userIDList) r.add(res(u, s.remove(u) ? 0 : ERR_NOT_FOUND, null));
            return r;
        });
    }
}
