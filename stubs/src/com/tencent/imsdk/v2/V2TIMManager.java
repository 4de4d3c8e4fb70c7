package com.tencent.imsdk.v2;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Stand-in for the IM SDK's V2TIMManager: the entry of a small in-memory IM service shared by every
 * login in this process. Calls check, change the state and answer at once. An event goes to the
 * listeners when the user it concerns is logged in, else when that user logs in next. Each call and
 * event prints one "[IM] " line.
 */
public class V2TIMManager {
    /** getLoginStatus. */
    public static final int STATUS_LOGGED_IN = 1, STATUS_LOGGED_OUT = 2;
    /** Group roles; ROLE_NONE: not a member. */
    public static final int ROLE_NONE = 0, ROLE_MEMBER = 1, ROLE_ADMIN = 2, ROLE_OWNER = 3;
    /** getGroupMemberList: FILTER_ALL or a sum of the role bits, MEMBER_PAGE members a page. */
    public static final int FILTER_ALL = 0, FILTER_MEMBER = 1, FILTER_ADMIN = 2, FILTER_OWNER = 4, MEMBER_PAGE = 10;
    /** Group add option: join at once (the default), after an owner's or admin's approval, never. */
    public static final int ADD_ANY = 0, ADD_AUTH = 1, ADD_FORBID = 2;
    /** Group receive option: messages with the message event, none, messages without the event. */
    public static final int RECV_ALL = 0, RECV_NONE = 1, RECV_SILENT = 2;
    /** V2TIMGroupChangeInfo.type: the field that changed. */
    public static final int CHANGE_NAME = 1, CHANGE_INTRODUCTION = 2, CHANGE_NOTIFICATION = 3, CHANGE_FACE_URL = 4, CHANGE_ADD_OPT = 5, CHANGE_OWNER = 6;
    /** Invite or kick, per user: refused (already a member, rank not lower), done, unknown user or not a member. */
    public static final int OP_FAIL = 0, OP_OK = 1, OP_INVALID = 2;
    /** V2TIMConversation.type. */
    public static final int CONV_C2C = 1, CONV_GROUP = 2;
    /** Friend allow type, set with setSelfInfo: added at once (the default), once the user accepts, never. */
    public static final int ALLOW_ANY = 0, ALLOW_CONFIRM = 1, ALLOW_DENY = 2;
    /** V2TIMFriendApplication.type: received, sent. */
    public static final int APP_COME_IN = 1, APP_SEND_OUT = 2;
    /** acceptFriendApplication: the applicant lists me; each lists the other. */
    public static final int RESPONSE_AGREE = 0, RESPONSE_AGREE_AND_ADD = 1;
    /** deleteFromFriendList: from my list, from both; checkFriend: my list only, both directions. */
    public static final int DELETE_SINGLE = 0, DELETE_BOTH = 1, CHECK_SINGLE = 0, CHECK_BOTH = 1;
    /** Relation bits: the user is in my list, I am in the user's list. */
    public static final int REL_NONE = 0, REL_IN_MY_LIST = 1, REL_IN_OTHER_LIST = 2, REL_BOTH = 3;
    /** Error codes, explained in the same order by TEXT. */
    public static final int ERR_NOT_INIT = 9001, ERR_NOT_LOGIN = 9002, ERR_INVALID_PARAM = 9003, ERR_UNKNOWN_USER = 9004,
            ERR_UNKNOWN_GROUP = 9005, ERR_NOT_MEMBER = 9006, ERR_NO_PERMISSION = 9007, ERR_MUTED = 9008, ERR_EXISTS = 9009,
            ERR_REFUSED = 9010, ERR_NOT_FOUND = 9011, ERR_NOT_FRIEND = 9012, ERR_OWNER_QUIT = 9013, ERR_TIMEOUT = 9014;
    private static final String[] TEXT = {"SDK not initialised", "not logged in", "invalid parameter", "unknown user",
            "unknown group", "not a group member", "not allowed for this role", "muted in this group", "already exists",
            "refused by the add option or allow type", "not found", "not a friend",
            "the owner cannot quit", "invitation timed out"};

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    static final V2TIMConversationManager CONVS = new V2TIMConversationManager();
    static final V2TIMGroupManager GROUPS = new V2TIMGroupManager();
    static final V2TIMFriendshipManager FRIENDS = new V2TIMFriendshipManager();
    static final V2TIMSignalingManager SIGNALS = new V2TIMSignalingManager();
    static boolean inited;
    static String loginUser;
    static int seq;
    static final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    static final Map<String, V2TIMMessage> msgs = new HashMap<>();
    static final List<V2TIMSDKListener> sdkLs = new ArrayList<>();
    static final List<V2TIMSimpleMsgListener> simpleLs = new ArrayList<>();
    static final List<V2TIMGroupListener> groupLs = new ArrayList<>();
    private static final Map<String, List<Runnable>> pending = new HashMap<>();
    private static final List<Runnable> outbox = new ArrayList<>();
    private static int depth;

    public static V2TIMManager getInstance() { return INSTANCE; }
    public static V2TIMConversationManager getConversationManager() { return CONVS; }
    public static V2TIMGroupManager getGroupManager() { return GROUPS; }
    public static V2TIMFriendshipManager getFriendshipManager() { return FRIENDS; }
    public static V2TIMSignalingManager getSignalingManager() { return SIGNALS; }

    /** A failed check; run() answers its code. */
    static class Err extends RuntimeException {
        final int code;
        Err(int code) { super(null, null, false, false); this.code = code; }
    }

    static void need(boolean condition, int code) { if (!condition) throw new Err(code); }
    static String text(int code) { return code == 0 ? "ok" : TEXT[code - ERR_NOT_INIT]; }
    static long now() { return System.currentTimeMillis() / 1000; }
    static void say(String line) { System.out.println("[IM] " + line); }
    static boolean empty(String value) { return value == null || value.isEmpty(); }

    static String requireLoginUser() {
        need(inited, ERR_NOT_INIT);
        need(loginUser != null, ERR_NOT_LOGIN);
        return loginUser;
    }

    static V2TIMUserFullInfo user(String userID) {
        V2TIMUserFullInfo profile = users.get(userID);
        need(profile != null, ERR_UNKNOWN_USER);
        return profile;
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T object) { return (T) JSON.parseObject(JSON.toJSONString(object), object.getClass()); }

    /** info with userID, nickName and faceUrl from the user's profile. */
    static <T extends V2TIMUserInfo> T fill(T info, String userID) {
        V2TIMUserFullInfo profile = users.get(userID);
        info.setUserID(userID);
        info.setNickName(profile.getNickName());
        info.setFaceUrl(profile.getFaceUrl());
        return info;
    }

    /** One call: the body's value or failed check goes to callback (a V2TIMCallback or V2TIMValueCallback), then the events it raised. */
    @SuppressWarnings("unchecked")
    static <T> T run(String what, Object callback, Supplier<T> body) {
        String who = loginUser;
        int code = 0;
        T value = null;
        depth++;
        try { value = body.get(); } catch (Err e) { code = e.code; }
        depth--;
        say((loginUser != null ? loginUser + " " : who != null ? who + " " : "") + what + " -> " + (code == 0 ? "ok" : code + " " + text(code)));
        if (callback instanceof V2TIMCallback) {
            if (code == 0) ((V2TIMCallback) callback).onSuccess(); else ((V2TIMCallback) callback).onError(code, text(code));
        } else if (callback != null) {
            if (code == 0) ((V2TIMValueCallback<T>) callback).onSuccess(value); else ((V2TIMValueCallback<T>) callback).onError(code, text(code));
        }
        while (depth == 0 && !outbox.isEmpty()) outbox.remove(0).run();
        return value;
    }

    /** run() for a body without a value. */
    static void act(String what, Object callback, Runnable body) {
        run(what, callback, () -> {
            body.run();
            return null;
        });
    }

    /** Raises an event on the listeners for user userID: now if userID is logged in, else at userID's next login. */
    static <L> void raise(String userID, List<L> listeners, String name, Consumer<L> event) {
        outbox.add(() -> {
            Runnable delivery = () -> {
                say(userID + " <- " + name);
                for (L listener : new ArrayList<>(listeners)) event.accept(listener);
            };
            if (userID.equals(loginUser)) delivery.run(); else pending.computeIfAbsent(userID, offlineUserID -> new ArrayList<>()).add(delivery);
        });
    }

    static <L> void raiseAll(Collection<String> userIDs, List<L> listeners, String name, Consumer<L> event) {
        for (String userID : userIDs) raise(userID, listeners, name, event);
    }

    static <L> void set(List<L> listeners, L listener) {
        listeners.clear();
        if (listener != null) listeners.add(listener);
    }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        say("initSDK " + sdkAppID);
        if (sdkAppID <= 0) return false;
        inited = true;
        set(sdkLs, listener);
        return true;
    }

    public boolean isInitialized() { return inited; }

    public void unInitSDK() {
        say("unInitSDK");
        inited = false;
        loginUser = null;
        sdkLs.clear();
    }

    /** Any non-empty userSig is accepted; a new user id gets an empty profile. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        act("login " + userID, callback, () -> {
            need(inited, ERR_NOT_INIT);
            need(!empty(userID) && !empty(userSig), ERR_INVALID_PARAM);
            say(userID + " <- onConnecting, onConnectSuccess");
            for (V2TIMSDKListener listener : new ArrayList<>(sdkLs)) listener.onConnecting();
            loginUser = userID;
            users.computeIfAbsent(userID, newUserID -> {
                V2TIMUserFullInfo profile = new V2TIMUserFullInfo();
                profile.setUserID(newUserID);
                profile.setAllowType(ALLOW_ANY);
                return profile;
            });
            for (V2TIMSDKListener listener : new ArrayList<>(sdkLs)) listener.onConnectSuccess();
            raise(userID, CONVS.listeners, "onSyncServerStart", V2TIMConversationListener::onSyncServerStart);
            outbox.add(() -> {
                List<Runnable> deliveries = pending.remove(userID);
                if (deliveries != null) for (Runnable delivery : deliveries) delivery.run();
            });
            raise(userID, CONVS.listeners, "onSyncServerFinish", V2TIMConversationListener::onSyncServerFinish);
        });
    }

    public void logout(V2TIMCallback callback) {
        act("logout", callback, () -> {
            requireLoginUser();
            loginUser = null;
        });
    }

    public String getLoginUser() { return loginUser; }

    public int getLoginStatus() { return loginUser != null ? STATUS_LOGGED_IN : STATUS_LOGGED_OUT; }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (!simpleLs.contains(listener)) simpleLs.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) { simpleLs.remove(listener); }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send("text \"" + text + "\" to " + userID, callback, text, null, userID, null);
    }

    public String sendC2CCustomMessage(byte[] data, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send("custom to " + userID, callback, null, data, userID, null);
    }

    /** priority: taken and not used (every message is delivered at once). */
    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send("text \"" + text + "\" to " + groupID, callback, text, null, null, groupID);
    }

    public String sendGroupCustomMessage(byte[] data, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send("custom to " + groupID, callback, null, data, null, groupID);
    }

    private static String send(String what, Object callback, String text, byte[] data, String userID, String groupID) {
        V2TIMMessage message = run(what, callback, () -> message(text, data, userID, groupID));
        return message == null ? null : message.msgID;
    }

    /** Stores a message from the logged-in user, puts it in the conversations and raises the receivers' events. */
    static V2TIMMessage message(String text, byte[] data, String userID, String groupID) {
        String from = requireLoginUser(), messageID = "msg" + ++seq;
        need(text != null || data != null, ERR_INVALID_PARAM);
        V2TIMMessage message = new V2TIMMessage();
        message.msgID = messageID;
        message.sender = from;
        message.timestamp = now();
        message.text = text;
        message.customData = data;
        message.userID = userID;
        message.groupID = groupID;
        if (groupID == null) {
            user(userID);
            CONVS.add(from, message, false);
            if (!userID.equals(from)) {
                CONVS.add(userID, message, true);
                V2TIMUserInfo sender = fill(new V2TIMUserInfo(), from);
                raise(userID, simpleLs, text != null ? "onRecvC2CTextMessage" : "onRecvC2CCustomMessage", listener -> {
                    if (text != null) listener.onRecvC2CTextMessage(messageID, sender, text); else listener.onRecvC2CCustomMessage(messageID, sender, data);
                });
            }
        } else {
            V2TIMGroupManager.Group group = GROUPS.group(groupID);
            need(GROUPS.member(group, from).getMuteUntil() <= now(), ERR_MUTED);
            V2TIMGroupMemberInfo sender = GROUPS.memberInfo(group, from);
            for (String memberID : group.members.keySet()) {
                int recvOpt = group.opt.getOrDefault(memberID, RECV_ALL);
                if (recvOpt != RECV_NONE) CONVS.add(memberID, message, !memberID.equals(from));
                if (recvOpt == RECV_ALL && !memberID.equals(from)) raise(memberID, simpleLs, text != null ? "onRecvGroupTextMessage" : "onRecvGroupCustomMessage", listener -> {
                    if (text != null) listener.onRecvGroupTextMessage(messageID, groupID, sender, text); else listener.onRecvGroupCustomMessage(messageID, groupID, sender, data);
                });
            }
        }
        msgs.put(messageID, message);
        return message;
    }

    public void setGroupListener(V2TIMGroupListener listener) { set(groupLs, listener); }

    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupType(groupType);
        info.setGroupID(groupID);
        info.setGroupName(groupName);
        GROUPS.createGroup(info, null, callback);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) { GROUPS.join(groupID, message, callback); }

    public void quitGroup(String groupID, V2TIMCallback callback) { GROUPS.quit(groupID, callback); }

    public void dismissGroup(String groupID, V2TIMCallback callback) { GROUPS.dismiss(groupID, callback); }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        run("getUsersInfo " + userIDList, callback, () -> {
            requireLoginUser();
            List<V2TIMUserFullInfo> result = new ArrayList<>();
            for (String userID : userIDList) result.add(copy(user(userID)));
            return result;
        });
    }

    /** Sets the fields given (userID aside). */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        act("setSelfInfo", callback, () -> {
            JSONObject profileJson = (JSONObject) JSON.toJSON(users.get(requireLoginUser())), infoJson = (JSONObject) JSON.toJSON(info);
            infoJson.remove("userID");
            profileJson.putAll(infoJson);
            V2TIMUserFullInfo profile = profileJson.toJavaObject(V2TIMUserFullInfo.class), profileCopy = copy(profile);
            users.put(loginUser, profile);
            raise(loginUser, sdkLs, "onSelfInfoUpdated", listener -> listener.onSelfInfoUpdated(profileCopy));
        });
    }
}
