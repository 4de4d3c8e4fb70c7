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
    private static class Application {
        String from, recipient, wording;
        long time;
        boolean read;
    }

    private final List<V2TIMFriendshipListener> listeners = new ArrayList<>();
    /** Per user: friend id to remark, and friend group name to friend ids. */
    private final Map<String, Map<String, String>> lists = new HashMap<>();
    private final Map<String, Map<String, Set<String>>> fgroups = new HashMap<>();
    private final List<Application> apps = new ArrayList<>();

    private Map<String, String> list(String userID) { return lists.computeIfAbsent(userID, key -> new LinkedHashMap<>()); }

    private Map<String, Set<String>> friendGroups(String userID) { return fgroups.computeIfAbsent(userID, key -> new LinkedHashMap<>()); }

    private int relation(String userID) { return (list(loginUser).containsKey(userID) ? REL_IN_MY_LIST : 0) | (list(userID).containsKey(loginUser) ? REL_IN_OTHER_LIST : 0); }

    /** User userID as owner's friend: remark, friend groups, current profile. */
    private V2TIMFriendInfo info(String owner, String userID) {
        V2TIMFriendInfo friendInfo = new V2TIMFriendInfo();
        friendInfo.userID = userID;
        friendInfo.friendRemark = list(owner).get(userID);
        friendInfo.friendGroups = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : friendGroups(owner).entrySet()) if (entry.getValue().contains(userID)) friendInfo.friendGroups.add(entry.getKey());
        friendInfo.userProfile = copy(users.get(userID));
        return friendInfo;
    }

    private void link(String owner, String userID, String remark) {
        if (list(owner).containsKey(userID)) return;
        list(owner).put(userID, remark);
        List<V2TIMFriendInfo> added = Collections.singletonList(info(owner, userID));
        raise(owner, listeners, "onFriendListAdded", listener -> listener.onFriendListAdded(added));
    }

    private boolean unlink(String owner, String userID) {
        for (Set<String> friendGroup : friendGroups(owner).values()) friendGroup.remove(userID);
        boolean was = list(owner).containsKey(userID);
        list(owner).remove(userID);
        return was;
    }

    private static V2TIMFriendApplication view(Application application, String viewer) {
        V2TIMFriendApplication friendApplication = new V2TIMFriendApplication();
        friendApplication.userID = application.recipient.equals(viewer) ? application.from : application.recipient;
        friendApplication.type = application.recipient.equals(viewer) ? APP_COME_IN : APP_SEND_OUT;
        friendApplication.addWording = application.wording;
        friendApplication.addTime = application.time;
        return friendApplication;
    }

    /** Removes the request from app.userID to the caller (or either way) and tells both sides. */
    private Application drop(V2TIMFriendApplication app, boolean either) {
        String loginUser = requireLoginUser(), userID = app.userID;
        Application application = null;
        for (Application candidate : apps) if (candidate.from.equals(userID) && candidate.recipient.equals(loginUser) || either && candidate.from.equals(loginUser) && candidate.recipient.equals(userID)) application = candidate;
        need(application != null, ERR_NOT_FOUND);
        apps.remove(application);
        raise(loginUser, listeners, "onFriendApplicationListDeleted", listener -> listener.onFriendApplicationListDeleted(Collections.singletonList(userID)));
        raise(userID, listeners, "onFriendApplicationListDeleted", listener -> listener.onFriendApplicationListDeleted(Collections.singletonList(loginUser)));
        return application;
    }

    private static V2TIMFriendOperationResult operationResult(String userID, int code, String info) {
        V2TIMFriendOperationResult result = new V2TIMFriendOperationResult();
        result.userID = userID;
        result.resultCode = code;
        result.resultInfo = info != null ? info : text(code);
        return result;
    }

    public void setFriendListener(V2TIMFriendshipListener listener) { set(listeners, listener); }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        run("getFriendList", callback, () -> {
            List<V2TIMFriendInfo> friendInfos = new ArrayList<>();
            for (String userID : list(requireLoginUser()).keySet()) friendInfos.add(info(loginUser, userID));
            return friendInfos;
        });
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        run("getFriendsInfo " + userIDList, callback, () -> {
            requireLoginUser();
            List<V2TIMFriendInfoResult> results = new ArrayList<>();
            for (String userID : userIDList) {
                V2TIMFriendInfoResult result = new V2TIMFriendInfoResult();
                result.resultCode = users.containsKey(userID) ? 0 : ERR_UNKNOWN_USER;
                result.resultInfo = text(result.resultCode);
                result.relation = result.resultCode == 0 ? relation(userID) : REL_NONE;
                result.friendInfo = result.resultCode == 0 ? info(loginUser, userID) : null;
                results.add(result);
            }
            return results;
        });
    }

    /** Sets the remark of a friend in the caller's list. */
    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        act("setFriendInfo " + info.userID, callback, () -> {
            need(list(requireLoginUser()).containsKey(info.userID), ERR_NOT_FRIEND);
            if (info.friendRemark != null) list(loginUser).put(info.userID, info.friendRemark);
            List<V2TIMFriendInfo> changed = Collections.singletonList(info(loginUser, info.userID));
            raise(loginUser, listeners, "onFriendInfoChanged", listener -> listener.onFriendInfoChanged(changed));
        });
    }

    /** By the target's allow type: ALLOW_ANY lists each in the other's list at once, ALLOW_CONFIRM files a request, ALLOW_DENY fails. */
    public void addFriend(V2TIMFriendAddApplication app, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        run("addFriend " + app.userID, callback, () -> {
            String loginUser = requireLoginUser(), userID = app.userID;
            int allow = user(userID).getAllowType();
            need(!userID.equals(loginUser), ERR_INVALID_PARAM);
            need(!list(loginUser).containsKey(userID), ERR_EXISTS);
            need(allow != ALLOW_DENY, ERR_REFUSED);
            // On ALLOW_ANY each user is put straight into the other's list, with no choice between
            // a one-way and a two-way add as the IM SDK's add type offers.
            if (allow == ALLOW_ANY) {
                link(loginUser, userID, app.friendRemark);
                link(userID, loginUser, null);
                return operationResult(userID, 0, "added");
            }
            apps.removeIf(previous -> previous.from.equals(loginUser) && previous.recipient.equals(userID));
            Application application = new Application();
            application.from = loginUser;
            application.recipient = userID;
            application.wording = app.addWording;
            application.time = now();
            apps.add(application);
            List<V2TIMFriendApplication> incoming = Collections.singletonList(view(application, userID)), outgoing = Collections.singletonList(view(application, loginUser));
            raise(userID, listeners, "onFriendApplicationListAdded", listener -> listener.onFriendApplicationListAdded(incoming));
            raise(loginUser, listeners, "onFriendApplicationListAdded", listener -> listener.onFriendApplicationListAdded(outgoing));
            // A filed request answers resultCode 0 with the info text pending, where the IM SDK
            // answers a result code saying that the target must confirm.
            return operationResult(userID, 0, "pending");
        });
    }

    /** deleteType: DELETE_SINGLE (my list) or DELETE_BOTH (also the other's list). */
    public void deleteFromFriendList(List<String> userIDList, int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        run("deleteFromFriendList " + userIDList + " " + deleteType, callback, () -> {
            String loginUser = requireLoginUser();
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            List<String> gone = new ArrayList<>();
            for (String userID : userIDList) {
                boolean mine = unlink(loginUser, userID);
                if (mine) gone.add(userID);
                if (mine && deleteType == DELETE_BOTH && unlink(userID, loginUser)) raise(userID, listeners, "onFriendListDeleted", listener -> listener.onFriendListDeleted(Collections.singletonList(loginUser)));
                results.add(operationResult(userID, mine ? 0 : ERR_NOT_FRIEND, null));
            }
            if (!gone.isEmpty()) raise(loginUser, listeners, "onFriendListDeleted", listener -> listener.onFriendListDeleted(gone));
            return results;
        });
    }

    /** resultType: REL_* bits; CHECK_SINGLE looks at the caller's list only. */
    public void checkFriend(String userID, int checkType, V2TIMValueCallback<V2TIMFriendCheckResult> callback) {
        // One user is checked per call here, where the IM SDK takes a list of users and answers a
        // list of results; resultCode is never set, so it stays 0.
        run("checkFriend " + userID + " " + checkType, callback, () -> {
            requireLoginUser();
            user(userID);
            V2TIMFriendCheckResult result = new V2TIMFriendCheckResult();
            result.userID = userID;
            result.resultType = relation(userID) & (checkType == CHECK_BOTH ? REL_BOTH : REL_IN_MY_LIST);
            return result;
        });
    }

    /** The requests the caller sent or received; unreadCount counts the received ones not read. */
    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        run("getFriendApplicationList", callback, () -> {
            String loginUser = requireLoginUser();
            V2TIMFriendApplicationResult result = new V2TIMFriendApplicationResult();
            result.friendApplicationList = new ArrayList<>();
            for (Application application : apps) {
                if (application.recipient.equals(loginUser) && !application.read) result.unreadCount++;
                if (application.recipient.equals(loginUser) || application.from.equals(loginUser)) result.friendApplicationList.add(view(application, loginUser));
            }
            return result;
        });
    }

    /** responseType: RESPONSE_AGREE (the applicant lists me) or RESPONSE_AGREE_AND_ADD (each lists the other). */
    public void acceptFriendApplication(V2TIMFriendApplication app, int responseType, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        run("acceptFriendApplication " + app.userID + " " + responseType, callback, () -> {
            Application application = drop(app, false);
            link(application.from, application.recipient, null);
            if (responseType == RESPONSE_AGREE_AND_ADD) link(application.recipient, application.from, null);
            return operationResult(application.from, 0, null);
        });
    }

    public void refuseFriendApplication(V2TIMFriendApplication app, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        run("refuseFriendApplication " + app.userID, callback, () -> operationResult(drop(app, false).from, 0, null));
    }

    /** Deletes the request between the caller and app.userID, received or sent. */
    public void deleteFriendApplication(V2TIMFriendApplication app, V2TIMCallback callback) {
        act("deleteFriendApplication " + app.userID, callback, () -> drop(app, true));
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        act("setFriendApplicationRead", callback, () -> {
            for (Application application : apps) if (application.recipient.equals(requireLoginUser())) application.read = true;
            raise(requireLoginUser(), listeners, "onFriendApplicationListRead", V2TIMFriendshipListener::onFriendApplicationListRead);
        });
    }

    /** Puts the listed friends into friendGroup; others are answered ERR_NOT_FRIEND. */
    private List<V2TIMFriendOperationResult> addTo(Set<String> friendGroup, List<String> userIDs) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        for (String userID : userIDs) {
            boolean isFriend = list(loginUser).containsKey(userID);
            if (isFriend) friendGroup.add(userID);
            results.add(operationResult(userID, isFriend ? 0 : ERR_NOT_FRIEND, null));
        }
        return results;
    }

    private Set<String> named(String name) {
        Set<String> friendGroup = friendGroups(requireLoginUser()).get(name);
        need(friendGroup != null, ERR_NOT_FOUND);
        return friendGroup;
    }

    public void createFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        run("createFriendGroup " + groupName + " " + userIDList, callback, () -> {
            need(!friendGroups(requireLoginUser()).containsKey(groupName), ERR_EXISTS);
            Set<String> friendGroup = new LinkedHashSet<>();
            friendGroups(loginUser).put(groupName, friendGroup);
            return addTo(friendGroup, userIDList == null ? Collections.emptyList() : userIDList);
        });
    }

    /** The named friend groups, all when no name is given. */
    public void getFriendGroups(List<String> groupNameList, V2TIMValueCallback<List<V2TIMFriendGroup>> callback) {
        run("getFriendGroups " + groupNameList, callback, () -> {
            List<V2TIMFriendGroup> groups = new ArrayList<>();
            for (Map.Entry<String, Set<String>> entry : friendGroups(requireLoginUser()).entrySet()) {
                if (groupNameList != null && !groupNameList.isEmpty() && !groupNameList.contains(entry.getKey())) continue;
                V2TIMFriendGroup group = new V2TIMFriendGroup();
                group.name = entry.getKey();
                group.friendIDList = new ArrayList<>(entry.getValue());
                group.friendCount = group.friendIDList.size();
                groups.add(group);
            }
            return groups;
        });
    }

    public void deleteFriendGroup(List<String> groupNameList, V2TIMCallback callback) {
        act("deleteFriendGroup " + groupNameList, callback, () -> {
            for (String groupName : groupNameList) named(groupName);
            friendGroups(loginUser).keySet().removeAll(groupNameList);
        });
    }

    public void renameFriendGroup(String oldName, String newName, V2TIMCallback callback) {
        act("renameFriendGroup " + oldName + " " + newName, callback, () -> {
            Set<String> friendGroup = named(oldName);
            need(!friendGroups(loginUser).containsKey(newName), ERR_EXISTS);
            friendGroups(loginUser).remove(oldName);
            friendGroups(loginUser).put(newName, friendGroup);
        });
    }

    public void addFriendsToFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        run("addFriendsToFriendGroup " + groupName + " " + userIDList, callback, () -> addTo(named(groupName), userIDList));
    }

    public void deleteFriendsFromFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        run("deleteFriendsFromFriendGroup " + groupName + " " + userIDList, callback, () -> {
            Set<String> friendGroup = named(groupName);
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            for (String userID : userIDList) results.add(operationResult(userID, friendGroup.remove(userID) ? 0 : ERR_NOT_FOUND, null));
            return results;
        });
    }
}
