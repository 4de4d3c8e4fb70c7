package com.tencent.liteav.liveroom.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomCallback.ActionCallback;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomCallback.UserListCallback;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomDef.TRTCLiveRoomInfo;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomDef.TRTCLiveUserInfo;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Stand-in for TRTCLiveRoom (stubs/): a small working replacement, one per process. A room is a
 * group of the IM replacement (id, name, cover, owner, members); room messages are group messages;
 * requests, answers and announcements are IM custom messages of a small JSON protocol ("lr" names
 * the step). Video goes to the TRTC stand-in. Users are played in turn by logging in and out, so
 * each user's place is kept by user id, and events reach the delegate while that user is logged in.
 */
public class TRTCLiveRoom {
    /** ERR: a call out of place; REFUSED: the other side said no; TIMEOUT: told with a request (seconds). */
    private static final int ERR = -1, REFUSED = -2, TIMEOUT = 60;
    /** The IM replacement keeps the type as a name; joining needs no approval (its default add option). */
    private static final String GROUP_TYPE = "Live";
    private static TRTCLiveRoom sInstance;

    private final Context mContext;
    private final TRTCCloud mTRTC;
    private TRTCLiveRoomDelegate mDelegate;
    private boolean mDebugLog;
    /** Room id to its anchors, user id to stream id (null until published); the owner comes first. */
    private final Map<String, LinkedHashMap<String, String>> mAnchors = new HashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();

    /** One user's place: room, waiting requests, PK peer, played streams (stream id to anchor). */
    private static class User {
        String room, pkPeer;
        ActionCallback joinCb, pkCb;
        final Map<String, String> playing = new HashMap<>();
    }

    public static synchronized TRTCLiveRoom sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCLiveRoom(context);
        }
        return sInstance;
    }

    private TRTCLiveRoom(Context context) {
        mContext = context;
        mTRTC = TRTCCloud.sharedInstance(context);
        imManager().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] data) { onMessage(null, sender, null, data); }
            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) { onMessage(groupID, sender, text, null); }
            @Override
            public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] data) { onMessage(groupID, sender, null, data); }
        });
    }

    public void setDelegate(TRTCLiveRoomDelegate delegate) { log("setDelegate"); mDelegate = delegate; }

    /**
     * config is not read in this stub, while the real component takes its login options from it.
     */
    public void login(int sdkAppId, String userId, String userSig, TRTCLiveRoomDef.TRTCLiveRoomConfig config, ActionCallback callback) {
        log("login " + userId);
        if (!imManager().isInitialized()) {
            imManager().initSDK(mContext, sdkAppId, new V2TIMSDKConfig(), null);
        }
        imManager().login(userId, userSig, done(callback, null));
    }

    public void logout(ActionCallback callback) { log("logout " + imManager().getLoginUser()); imManager().logout(done(callback, null)); }

    public void setSelfProfile(String userName, String avatarURL, ActionCallback callback) {
        log("setSelfProfile " + userName + " " + avatarURL);
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setNickName(userName);
        info.setFaceUrl(avatarURL);
        imManager().setSelfInfo(info, done(callback, null));
    }

    public void createRoom(int roomId, final TRTCLiveRoomDef.TRTCCreateRoomParam param, final ActionCallback callback) {
        final String room = String.valueOf(roomId), owner = imManager().getLoginUser();
        final User user = currentUser();
        log("createRoom " + room + " " + param.roomName);
        imManager().createGroup(GROUP_TYPE, room, param.roomName, valueCallback(createdGroupID -> {
            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.setGroupID(room);
            info.setFaceUrl(param.coverUrl);
            V2TIMManager.getGroupManager().setGroupInfo(info, done(callback, () -> {
                mAnchors.put(room, new LinkedHashMap<String, String>());
                mAnchors.get(room).put(owner, null);
                user.room = room;
            }));
        }, callback::onCallback));
    }

    /** Tells the members, then dismisses the group. */
    public void destroyRoom(ActionCallback callback) {
        final User user = currentUser();
        final String roomId = user.room;
        log("destroyRoom " + roomId);
        if (roomId == null || !owner(roomId).equals(imManager().getLoginUser())) {
            callback.onCallback(ERR, "not the owner of a room");
            return;
        }
        group(roomId, protocol("destroy"), null);
        imManager().dismissGroup(roomId, done(callback, () -> {
            mAnchors.remove(roomId);
            user.room = null;
        }));
    }

    public void enterRoom(int roomId, ActionCallback callback) {
        final String room = String.valueOf(roomId);
        final User user = currentUser();
        log("enterRoom " + room);
        imManager().joinGroup(room, "", done(callback, () -> {
            user.room = room;
            group(room, protocol("enter"), null);
        }));
    }

    public void exitRoom(ActionCallback callback) {
        final User user = currentUser();
        final String roomId = user.room, self = imManager().getLoginUser();
        log("exitRoom " + roomId);
        if (noRoom(user, callback)) {
            return;
        }
        if (owner(roomId).equals(self)) {
            callback.onCallback(ERR, "the owner destroys the room");
            return;
        }
        JSONObject message = protocol("exit");
        message.put("anchor", mAnchors.get(roomId).containsKey(self));
        group(roomId, message, null);
        imManager().quitGroup(roomId, done(callback, () -> {
            mAnchors.get(roomId).remove(self);
            user.room = null;
        }));
    }

    /** Rooms among the ids, from their groups; roomStatus from the anchors and the owner's PK. */
    public void getRoomInfos(List<Integer> roomIds, final TRTCLiveRoomCallback.RoomInfoCallback callback) {
        List<String> ids = new ArrayList<>();
        for (Integer roomId : roomIds) {
            ids.add(String.valueOf(roomId));
        }
        log("getRoomInfos " + ids);
        final BiConsumer<Integer, String> fail = (code, msg) -> callback.onCallback(code, msg, null);
        V2TIMManager.getGroupManager().getGroupsInfo(ids, valueCallback(results -> {
            final List<TRTCLiveRoomInfo> list = new ArrayList<>();
            List<String> owners = new ArrayList<>();
            for (V2TIMGroupInfoResult result : results) {
                V2TIMGroupInfo groupInfo = result.getGroupInfo();
                if (result.getResultCode() != 0 || !mAnchors.containsKey(groupInfo.getGroupID())) {
                    continue;
                }
                Map<String, String> anchors = mAnchors.get(groupInfo.getGroupID());
                TRTCLiveRoomInfo info = new TRTCLiveRoomInfo();
                info.roomId = Integer.parseInt(groupInfo.getGroupID());
                info.roomName = groupInfo.getGroupName();
                info.coverUrl = groupInfo.getFaceUrl();
                info.ownerId = groupInfo.getOwner();
                info.streamUrl = anchors.get(groupInfo.getOwner());
                info.memberCount = groupInfo.getMemberCount();
                info.roomStatus = mUsers.get(groupInfo.getOwner()).pkPeer != null ? 3 : anchors.size() > 1 ? 2 : 1;
                owners.add(info.ownerId);
                list.add(info);
            }
            if (list.isEmpty()) {
                callback.onCallback(0, "success", list);
                return;
            }
            imManager().getUsersInfo(owners, valueCallback(users -> {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).ownerName = users.get(i).getNickName();
                }
                callback.onCallback(0, "success", list);
            }, fail));
        }, fail));
    }

    public void getAnchorList(UserListCallback callback) { members(true, callback); }
    public void getAudienceList(UserListCallback callback) { members(false, callback); }

    /** The room's members that are anchors, or the others, read page by page. */
    private void members(boolean anchors, UserListCallback callback) {
        String roomId = currentUser().room;
        log((anchors ? "getAnchorList " : "getAudienceList ") + roomId);
        if (roomId == null) {
            callback.onCallback(ERR, "not in a room", null);
            return;
        }
        page(anchors, roomId, 0, new ArrayList<TRTCLiveUserInfo>(), callback);
    }

    private void page(final boolean anchors, final String roomId, long seq, final List<TRTCLiveUserInfo> list, final UserListCallback callback) {
        V2TIMManager.getGroupManager().getGroupMemberList(roomId, V2TIMManager.FILTER_ALL, seq, valueCallback(result -> {
            Map<String, String> roomAnchors = mAnchors.get(roomId);
            for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                if (roomAnchors.containsKey(member.getUserID()) == anchors) {
                    list.add(user(member, roomAnchors.get(member.getUserID())));
                }
            }
            if (result.getNextSeq() != 0) {
                page(anchors, roomId, result.getNextSeq(), list, callback);
            } else {
                callback.onCallback(0, "success", list);
            }
        }, (code, msg) -> callback.onCallback(code, msg, null)));
    }

    public void startCameraPreview(boolean isFront, TXCloudVideoView view, ActionCallback callback) {
        log("startCameraPreview " + isFront);
        mTRTC.startLocalPreview(isFront, view);
        callback.onCallback(0, "success");
    }

    public void stopCameraPreview() { log("stopCameraPreview"); mTRTC.stopLocalPreview(); }

    public void startPublish(String streamId, ActionCallback callback) {
        User user = currentUser();
        log("startPublish " + streamId);
        if (noRoom(user, callback)) {
            return;
        }
        // The stream is only recorded; nothing is sent anywhere. The stream id is then stored
        // against the logged-in user, and that entry is what startPlay matches.
        mTRTC.startPublishing(streamId, 0);
        mAnchors.get(user.room).put(imManager().getLoginUser(), streamId);
        group(user.room, protocol("anchor"), null);
        callback.onCallback(0, "success");
    }

    /** The owner stays an anchor without a stream; another anchor leaves the anchors. */
    public void stopPublish(ActionCallback callback) {
        User user = currentUser();
        String self = imManager().getLoginUser();
        log("stopPublish");
        if (noRoom(user, callback)) {
            return;
        }
        mTRTC.stopPublishing();
        if (owner(user.room).equals(self)) {
            mAnchors.get(user.room).put(self, null);
        } else {
            mAnchors.get(user.room).remove(self);
            group(user.room, protocol("unanchor"), null);
        }
        callback.onCallback(0, "success");
    }

    /** playUrl is the stream id of an anchor of the current room. */
    public void startPlay(String playUrl, TXCloudVideoView view, ActionCallback callback) {
        User user = currentUser();
        log("startPlay " + playUrl);
        String anchor = null;
        if (user.room != null) {
            for (Map.Entry<String, String> entry : mAnchors.get(user.room).entrySet()) {
                anchor = playUrl.equals(entry.getValue()) ? entry.getKey() : anchor;
            }
        }
        if (anchor == null) {
            callback.onCallback(ERR, "no anchor of the room publishes " + playUrl);
            return;
        }
        mTRTC.startRemoteView(anchor, view);
        user.playing.put(playUrl, anchor);
        callback.onCallback(0, "success");
    }

    public void stopPlay(String playUrl, ActionCallback callback) {
        log("stopPlay " + playUrl);
        String anchor = currentUser().playing.remove(playUrl);
        if (anchor == null) {
            callback.onCallback(ERR, "not playing " + playUrl);
            return;
        }
        mTRTC.stopRemoteView(anchor);
        callback.onCallback(0, "success");
    }

    /** Asks the room's owner; callback waits for the answer. */
    public void requestJoinAnchor(String reason, ActionCallback callback) {
        User user = currentUser();
        log("requestJoinAnchor " + reason);
        if (noRoom(user, callback)) {
            return;
        }
        // Only the owner's rspJoin answer or a failed send calls this back; the owner's delegate
        // is told TIMEOUT, 60 seconds, but nothing here ever ends the wait.
        user.joinCb = callback;
        JSONObject message = protocol("reqJoin");
        message.put("reason", reason);
        c2c(owner(user.room), message, callback, false);
    }

    /** An agreed user becomes an anchor of the room. */
    public void responseJoinAnchor(String userId, boolean agree, String reason) {
        User user = currentUser();
        log("responseJoinAnchor " + userId + " " + agree);
        if (agree && user.room != null) {
            mAnchors.get(user.room).put(userId, null);
        }
        c2c(userId, answer("rspJoin", agree, reason), null, false);
    }

    public void kickoutJoinAnchor(String userId, ActionCallback callback) {
        User user = currentUser();
        String self = imManager().getLoginUser();
        log("kickoutJoinAnchor " + userId);
        if (user.room == null || !owner(user.room).equals(self) || userId.equals(self) || !mAnchors.get(user.room).containsKey(userId)) {
            callback.onCallback(ERR, "not the owner, or no joined anchor " + userId);
            return;
        }
        mAnchors.get(user.room).remove(userId);
        c2c(userId, protocol("kick"), callback, true);
    }

    /** Asks the owner of the other room; callback waits for the answer. */
    public void requestRoomPK(int roomId, String userId, ActionCallback callback) {
        User user = currentUser();
        String other = String.valueOf(roomId);
        log("requestRoomPK " + roomId + " " + userId);
        // The other room must be in mAnchors, so only a room created in this same process can be
        // asked, and its first anchor must be userId.
        if (user.room == null || !mAnchors.containsKey(other) || !owner(other).equals(userId)) {
            callback.onCallback(ERR, "not in a room, or " + userId + " owns no room " + roomId);
            return;
        }
        user.pkCb = callback;
        c2c(userId, protocol("reqPK"), callback, false);
    }

    public void responseRoomPK(String userId, boolean agree, String reason) {
        log("responseRoomPK " + userId + " " + agree);
        // Agreeing only records the peer; no video link between the two rooms is made here.
        if (agree) {
            currentUser().pkPeer = userId;
        }
        c2c(userId, answer("rspPK", agree, reason), null, false);
    }

    public void quitRoomPK(ActionCallback callback) {
        User user = currentUser();
        log("quitRoomPK " + user.pkPeer);
        if (user.pkPeer == null) {
            callback.onCallback(ERR, "not in a PK");
            return;
        }
        // The callback gets success once the quitPK message is sent, and the local peer is cleared
        // right after, even before the send answers.
        c2c(user.pkPeer, protocol("quitPK"), callback, true);
        user.pkPeer = null;
    }

    public void switchCamera() { log("switchCamera"); mTRTC.switchCamera(); }
    public void setMirror(boolean isMirror) { log("setMirror " + isMirror); mTRTC.setLocalViewMirror(isMirror ? 1 : 2); }
    public void muteLocalAudio(boolean mute) { log("muteLocalAudio " + mute); mTRTC.muteLocalAudio(mute); }
    public void muteRemoteAudio(String userId, boolean mute) { log("muteRemoteAudio " + userId + " " + mute); mTRTC.muteRemoteAudio(userId, mute); }
    public void muteAllRemoteAudio(boolean mute) { log("muteAllRemoteAudio " + mute); mTRTC.muteAllRemoteAudio(mute); }

    public void sendRoomTextMsg(String message, ActionCallback callback) {
        User user = currentUser();
        log("sendRoomTextMsg " + message);
        if (!noRoom(user, callback)) {
            imManager().sendGroupTextMessage(message, user.room, 0, sent(callback, true));
        }
    }

    /** A group custom message carrying {"cmd", "message"}. */
    public void sendRoomCustomMsg(String cmd, String message, ActionCallback callback) {
        User user = currentUser();
        log("sendRoomCustomMsg " + cmd + " " + message);
        if (!noRoom(user, callback)) {
            JSONObject customMessage = new JSONObject();
            customMessage.put("cmd", cmd);
            customMessage.put("message", message);
            group(user.room, customMessage, callback);
        }
    }

    /** While enabled, each line printed here also goes to the delegate's onDebugLog. */
    public void showVideoDebugLog(boolean isShow) { mDebugLog = isShow; log("showVideoDebugLog " + isShow); }
    public TXBeautyManager getBeautyManager() { return mTRTC.getBeautyManager(); }
    public TXAudioEffectManager getAudioEffectManager() { return mTRTC.getAudioEffectManager(); }

    /**
     * A message to the logged-in user: text or custom of the user's room, or a step of the protocol.
     * Other rooms' messages and other modules' custom messages are left alone.
     */
    private void onMessage(String groupID, V2TIMUserInfo sender, String text, byte[] data) {
        JSONObject message = text != null ? null : parse(data);
        // Messages are handled for whoever is logged in when they arrive, so a user logged in
        // later never gets what was sent earlier.
        User user = currentUser();
        String room = user.room, step = message == null ? null : message.getString("lr");
        if (groupID != null && !groupID.equals(room) || text == null && (message == null || groupID == null && step == null)) {
            return;
        }
        TRTCLiveUserInfo from = user(sender, null);
        boolean agree = message != null && message.getBooleanValue("agree");
        log((step != null ? step : text != null ? "text " + text : "custom " + message) + " from " + from.userId);
        if ("rspJoin".equals(step) || "rspPK".equals(step)) {
            ActionCallback callback = step.equals("rspJoin") ? user.joinCb : user.pkCb;
            if (step.equals("rspPK")) {
                user.pkCb = null;
                user.pkPeer = agree ? from.userId : null;
            } else {
                user.joinCb = null;
            }
            if (callback != null) {
                callback.onCallback(agree ? 0 : REFUSED, message.getString("reason"));
            }
            return;
        }
        if ("destroy".equals(step)) {
            user.room = null;
        } else if ("quitPK".equals(step)) {
            user.pkPeer = null;
        } else if ("kick".equals(step)) {
            mTRTC.stopPublishing();
        }
        TRTCLiveRoomDelegate delegate = mDelegate;
        if (delegate == null) {
            return;
        }
        if (text != null) {
            delegate.onRecvRoomTextMsg(text, from);
        } else if (step == null) {
            delegate.onRecvRoomCustomMsg(message.getString("cmd"), message.getString("message"), from);
        } else {
            switch (step) {
                case "enter": delegate.onAudienceEnter(from); break;
                case "exit": if (message.getBooleanValue("anchor")) delegate.onAnchorExit(from.userId); else delegate.onAudienceExit(from); break;
                case "anchor": delegate.onAnchorEnter(from.userId); break;
                case "unanchor": delegate.onAnchorExit(from.userId); break;
                case "destroy": delegate.onRoomDestroy(room); break;
                case "reqJoin": delegate.onRequestJoinAnchor(from, message.getString("reason"), TIMEOUT); break;
                case "kick": delegate.onKickoutJoinAnchor(); break;
                case "reqPK": delegate.onRequestRoomPK(from, TIMEOUT); break;
                case "quitPK": delegate.onQuitRoomPK(); break;
                default: break;
            }
        }
    }

    private static V2TIMManager imManager() {
        return V2TIMManager.getInstance();
    }

    /** The place of the logged-in user. */
    private User currentUser() {
        String userId = imManager().getLoginUser();
        User user = mUsers.get(userId);
        if (user == null) {
            mUsers.put(userId, user = new User());
        }
        return user;
    }

    private static boolean noRoom(User user, ActionCallback callback) {
        if (user.room == null) {
            callback.onCallback(ERR, "not in a room");
        }
        return user.room == null;
    }

    private String owner(String room) {
        return mAnchors.get(room).keySet().iterator().next();
    }

    private void log(String line) {
        System.out.println("[LiveRoom] " + line);
        if (mDebugLog && mDelegate != null) {
            mDelegate.onDebugLog(line);
        }
    }

    private static TRTCLiveUserInfo user(V2TIMUserInfo v2TIMUserInfo, String streamId) {
        TRTCLiveUserInfo userInfo = new TRTCLiveUserInfo();
        userInfo.userId = v2TIMUserInfo.getUserID();
        userInfo.userName = v2TIMUserInfo.getNickName();
        userInfo.avatarUrl = v2TIMUserInfo.getFaceUrl();
        userInfo.streamId = streamId;
        return userInfo;
    }

    private static JSONObject protocol(String step) {
        JSONObject message = new JSONObject();
        message.put("lr", step);
        return message;
    }

    private static JSONObject answer(String step, boolean agree, String reason) {
        JSONObject message = protocol(step);
        message.put("agree", agree);
        message.put("reason", reason);
        return message;
    }

    private static JSONObject parse(byte[] data) {
        try {
            return JSON.parseObject(new String(data, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null; // another module's message, not JSON
        }
    }

    private void group(String room, JSONObject message, ActionCallback callback) {
        imManager().sendGroupCustomMessage(message.toJSONString().getBytes(StandardCharsets.UTF_8), room, 0, sent(callback, true));
    }

    private void c2c(String userId, JSONObject message, ActionCallback callback, boolean answerSent) {
        imManager().sendC2CCustomMessage(message.toJSONString().getBytes(StandardCharsets.UTF_8), userId, sent(callback, answerSent));
    }

    /** A send's failure goes to callback (if any), and its success too when answerSent. */
    private static V2TIMValueCallback<V2TIMMessage> sent(final ActionCallback callback, final boolean answerSent) {
        return valueCallback(msg -> {
            if (callback != null && answerSent) {
                callback.onCallback(0, "success");
            }
        }, (code, desc) -> {
            if (callback != null) {
                callback.onCallback(code, desc);
            }
        });
    }

    /** An IM value callback: the value goes to then, a failure to fail. */
    private static <T> V2TIMValueCallback<T> valueCallback(final Consumer<T> then, final BiConsumer<Integer, String> fail) {
        return new V2TIMValueCallback<T>() {
            @Override
            public void onSuccess(T value) {
                then.accept(value);
            }

            @Override
            public void onError(int code, String desc) {
                fail.accept(code, desc);
            }
        };
    }

    /** An IM callback: on success runs then (if any) and answers callback; a failure goes to callback. */
    private static V2TIMCallback done(final ActionCallback callback, final Runnable then) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (then != null) {
                    then.run();
                }
                callback.onCallback(0, "success");
            }

            @Override
            public void onError(int code, String desc) {
                callback.onCallback(code, desc);
            }
        };
    }
}
