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
    /** Room id -> its anchors, user id -> stream id (null until published); the owner comes first. */
    private final Map<String, LinkedHashMap<String, String>> mAnchors = new HashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();

    /** One user's place: room, waiting requests, PK peer, played streams (stream id -> anchor). */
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
        im().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] data) { onMessage(null, sender, null, data); }
            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) { onMessage(groupID, sender, text, null); }
            @Override
            public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] data) { onMessage(groupID, sender, null, data); }
        });
    }

    public void setDelegate(TRTCLiveRoomDelegate delegate) { log("setDelegate"); mDelegate = delegate; }

    public void login(int sdkAppId, String userId, String userSig, TRTCLiveRoomDef.TRTCLiveRoomConfig config, ActionCallback cb) {
        log("login " + userId);
        if (!im().isInitialized()) {
            im().initSDK(mContext, sdkAppId, new V2TIMSDKConfig(), null);
        }
        im().login(userId, userSig, done(cb, null));
    }

    public void logout(ActionCallback cb) { log("logout " + im().getLoginUser()); im().logout(done(cb, null)); }

    public void setSelfProfile(String userName, String avatarURL, ActionCallback cb) {
        log("setSelfProfile " + userName + " " + avatarURL);
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setNickName(userName);
        info.setFaceUrl(avatarURL);
        im().setSelfInfo(info, done(cb, null));
    }

    public void createRoom(int roomId, final TRTCLiveRoomDef.TRTCCreateRoomParam param, final ActionCallback cb) {
        final String id = String.valueOf(roomId), owner = im().getLoginUser();
        final User u = me();
        log("createRoom " + id + " " + param.roomName);
        im().createGroup(GROUP_TYPE, id, param.roomName, on(g -> {
            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.setGroupID(id);
            info.setFaceUrl(param.coverUrl);
            V2TIMManager.getGroupManager().setGroupInfo(info, done(cb, () -> {
                mAnchors.put(id, new LinkedHashMap<String, String>());
                mAnchors.get(id).put(owner, null);
                u.room = id;
            }));
        }, cb::onCallback));
    }

    /** Tells the members, then dismisses the group. */
    public void destroyRoom(ActionCallback cb) {
        final User u = me();
        final String id = u.room;
        log("destroyRoom " + id);
        if (id == null || !owner(id).equals(im().getLoginUser())) {
            cb.onCallback(ERR, "not the owner of a room");
            return;
        }
        group(id, protocol("destroy"), null);
        im().dismissGroup(id, done(cb, () -> {
            mAnchors.remove(id);
            u.room = null;
        }));
    }

    public void enterRoom(int roomId, ActionCallback cb) {
        final String id = String.valueOf(roomId);
        final User u = me();
        log("enterRoom " + id);
        im().joinGroup(id, "", done(cb, () -> {
            u.room = id;
            group(id, protocol("enter"), null);
        }));
    }

    public void exitRoom(ActionCallback cb) {
        final User u = me();
        final String id = u.room, self = im().getLoginUser();
        log("exitRoom " + id);
        if (noRoom(u, cb)) {
            return;
        }
        if (owner(id).equals(self)) {
            cb.onCallback(ERR, "the owner destroys the room");
            return;
        }
        JSONObject m = protocol("exit");
        m.put("anchor", mAnchors.get(id).containsKey(self));
        group(id, m, null);
        im().quitGroup(id, done(cb, () -> {
            mAnchors.get(id).remove(self);
            u.room = null;
        }));
    }

    /** Rooms among the ids, from their groups; roomStatus from the anchors and the owner's PK. */
    public void getRoomInfos(List<Integer> roomIds, final TRTCLiveRoomCallback.RoomInfoCallback cb) {
        List<String> ids = new ArrayList<>();
        for (Integer i : roomIds) {
            ids.add(String.valueOf(i));
        }
        log("getRoomInfos " + ids);
        final BiConsumer<Integer, String> fail = (code, msg) -> cb.onCallback(code, msg, null);
        V2TIMManager.getGroupManager().getGroupsInfo(ids, on(results -> {
            final List<TRTCLiveRoomInfo> list = new ArrayList<>();
            List<String> owners = new ArrayList<>();
            for (V2TIMGroupInfoResult r : results) {
                V2TIMGroupInfo g = r.getGroupInfo();
                if (r.getResultCode() != 0 || !mAnchors.containsKey(g.getGroupID())) {
                    continue;
                }
                Map<String, String> anchors = mAnchors.get(g.getGroupID());
                TRTCLiveRoomInfo info = new TRTCLiveRoomInfo();
                info.roomId = Integer.parseInt(g.getGroupID());
                info.roomName = g.getGroupName();
                info.coverUrl = g.getFaceUrl();
                info.ownerId = g.getOwner();
                info.streamUrl = anchors.get(g.getOwner());
                info.memberCount = g.getMemberCount();
                info.roomStatus = mUsers.get(g.getOwner()).pkPeer != null ? 3 : anchors.size() > 1 ? 2 : 1;
                owners.add(info.ownerId);
                list.add(info);
            }
            if (list.isEmpty()) {
                cb.onCallback(0, "success", list);
                return;
            }
            im().getUsersInfo(owners, on(users -> {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).ownerName = users.get(i).getNickName();
                }
                cb.onCallback(0, "success", list);
            }, fail));
        }, fail));
    }

    public void getAnchorList(UserListCallback cb) { members(true, cb); }
    public void getAudienceList(UserListCallback cb) { members(false, cb); }

    /** The room's members that are anchors, or the others, read page by page. */
    private void members(boolean anchors, UserListCallback cb) {
        String id = me().room;
        log((anchors ? "getAnchorList " : "getAudienceList ") + id);
        if (id == null) {
            cb.onCallback(ERR, "not in a room", null);
            return;
        }
        page(anchors, id, 0, new ArrayList<TRTCLiveUserInfo>(), cb);
    }

    private void page(final boolean anchors, final String id, long seq, final List<TRTCLiveUserInfo> list, final UserListCallback cb) {
        V2TIMManager.getGroupManager().getGroupMemberList(id, V2TIMManager.FILTER_ALL, seq, on(r -> {
            Map<String, String> a = mAnchors.get(id);
            for (V2TIMGroupMemberFullInfo m : r.getMemberInfoList()) {
                if (a.containsKey(m.getUserID()) == anchors) {
                    list.add(user(m, a.get(m.getUserID())));
                }
            }
            if (r.getNextSeq() != 0) {
                page(anchors, id, r.getNextSeq(), list, cb);
            } else {
                cb.onCallback(0, "success", list);
            }
        }, (code, msg) -> cb.onCallback(code, msg, null)));
    }

    public void startCameraPreview(boolean isFront, TXCloudVideoView view, ActionCallback cb) {
        log("startCameraPreview " + isFront);
        mTRTC.startLocalPreview(isFront, view);
        cb.onCallback(0, "success");
    }

    public void stopCameraPreview() { log("stopCameraPreview"); mTRTC.stopLocalPreview(); }

    public void startPublish(String streamId, ActionCallback cb) {
        User u = me();
        log("startPublish " + streamId);
        if (noRoom(u, cb)) {
            return;
        }
        mTRTC.startPublishing(streamId, 0);
        mAnchors.get(u.room).put(im().getLoginUser(), streamId);
        group(u.room, protocol("anchor"), null);
        cb.onCallback(0, "success");
    }

    /** The owner stays an anchor without a stream; another anchor leaves the anchors. */
    public void stopPublish(ActionCallback cb) {
        User u = me();
        String self = im().getLoginUser();
        log("stopPublish");
        if (noRoom(u, cb)) {
            return;
        }
        mTRTC.stopPublishing();
        if (owner(u.room).equals(self)) {
            mAnchors.get(u.room).put(self, null);
        } else {
            mAnchors.get(u.room).remove(self);
            group(u.room, protocol("unanchor"), null);
        }
        cb.onCallback(0, "success");
    }

    /** playUrl is the stream id of an anchor of the current room. */
    public void startPlay(String playUrl, TXCloudVideoView view, ActionCallback cb) {
        User u = me();
        log("startPlay " + playUrl);
        String anchor = null;
        if (u.room != null) {
            for (Map.Entry<String, String> e : mAnchors.get(u.room).entrySet()) {
                anchor = playUrl.equals(e.getValue()) ? e.getKey() : anchor;
            }
        }
        if (anchor == null) {
            cb.onCallback(ERR, "no anchor of the room publishes " + playUrl);
            return;
        }
        mTRTC.startRemoteView(anchor, view);
        u.playing.put(playUrl, anchor);
        cb.onCallback(0, "success");
    }

    public void stopPlay(String playUrl, ActionCallback cb) {
        log("stopPlay " + playUrl);
        String anchor = me().playing.remove(playUrl);
        if (anchor == null) {
            cb.onCallback(ERR, "not playing " + playUrl);
            return;
        }
        mTRTC.stopRemoteView(anchor);
        cb.onCallback(0, "success");
    }

    /** Asks the room's owner; cb waits for the answer. */
    public void requestJoinAnchor(String reason, ActionCallback cb) {
        User u = me();
        log("requestJoinAnchor " + reason);
        if (noRoom(u, cb)) {
            return;
        }
        u.joinCb = cb;
        JSONObject m = protocol("reqJoin");
        m.put("reason", reason);
        c2c(owner(u.room), m, cb, false);
    }

    /** An agreed user becomes an anchor of the room. */
    public void responseJoinAnchor(String userId, boolean agree, String reason) {
        User u = me();
        log("responseJoinAnchor " + userId + " " + agree);
        if (agree && u.room != null) {
            mAnchors.get(u.room).put(userId, null);
        }
        c2c(userId, answer("rspJoin", agree, reason), null, false);
    }

    public void kickoutJoinAnchor(String userId, ActionCallback cb) {
        User u = me();
        String self = im().getLoginUser();
        log("kickoutJoinAnchor " + userId);
        if (u.room == null || !owner(u.room).equals(self) || userId.equals(self) || !mAnchors.get(u.room).containsKey(userId)) {
            cb.onCallback(ERR, "not the owner, or no joined anchor " + userId);
            return;
        }
        mAnchors.get(u.room).remove(userId);
        c2c(userId, protocol("kick"), cb, true);
    }

    /** Asks the owner of the other room; cb waits for the answer. */
    public void requestRoomPK(int roomId, String userId, ActionCallback cb) {
        User u = me();
        String other = String.valueOf(roomId);
        log("requestRoomPK " + roomId + " " + userId);
        if (u.room == null || !mAnchors.containsKey(other) || !owner(other).equals(userId)) {
            cb.onCallback(ERR, "not in a room, or " + userId + " owns no room " + roomId);
            return;
        }
        u.pkCb = cb;
        c2c(userId, protocol("reqPK"), cb, false);
    }

    public void responseRoomPK(String userId, boolean agree, String reason) {
        log("responseRoomPK " + userId + " " + agree);
        if (agree) {
            me().pkPeer = userId;
        }
        c2c(userId, answer("rspPK", agree, reason), null, false);
    }

    public void quitRoomPK(ActionCallback cb) {
        User u = me();
        log("quitRoomPK " + u.pkPeer);
        if (u.pkPeer == null) {
            cb.onCallback(ERR, "not in a PK");
            return;
        }
        c2c(u.pkPeer, protocol("quitPK"), cb, true);
        u.pkPeer = null;
    }

    public void switchCamera() { log("switchCamera"); mTRTC.switchCamera(); }
    public void setMirror(boolean isMirror) { log("setMirror " + isMirror); mTRTC.setLocalViewMirror(isMirror ? 1 : 2); }
    public void muteLocalAudio(boolean mute) { log("muteLocalAudio " + mute); mTRTC.muteLocalAudio(mute); }
    public void muteRemoteAudio(String userId, boolean mute) { log("muteRemoteAudio " + userId + " " + mute); mTRTC.muteRemoteAudio(userId, mute); }
    public void muteAllRemoteAudio(boolean mute) { log("muteAllRemoteAudio " + mute); mTRTC.muteAllRemoteAudio(mute); }

    public void sendRoomTextMsg(String message, ActionCallback cb) {
        User u = me();
        log("sendRoomTextMsg " + message);
        if (!noRoom(u, cb)) {
            im().sendGroupTextMessage(message, u.room, 0, sent(cb, true));
        }
    }

    /** A group custom message carrying {"cmd", "message"}. */
    public void sendRoomCustomMsg(String cmd, String message, ActionCallback cb) {
        User u = me();
        log("sendRoomCustomMsg " + cmd + " " + message);
        if (!noRoom(u, cb)) {
            JSONObject m = new JSONObject();
            m.put("cmd", cmd);
            m.put("message", message);
            group(u.room, m, cb);
        }
    }

    /** While on, each line printed here also goes to the delegate's onDebugLog. */
    public void showVideoDebugLog(boolean isShow) { mDebugLog = isShow; log("showVideoDebugLog " + isShow); }
    public TXBeautyManager getBeautyManager() { return mTRTC.getBeautyManager(); }
    public TXAudioEffectManager getAudioEffectManager() { return mTRTC.getAudioEffectManager(); }

    /**
     * A message to the logged-in user: text or custom of the user's room, or a step of the protocol.
     * Other rooms' messages and other modules' custom messages are left alone.
     */
    private void onMessage(String groupID, V2TIMUserInfo sender, String text, byte[] data) {
        JSONObject m = text != null ? null : parse(data);
        User u = me();
        String room = u.room, step = m == null ? null : m.getString("lr");
        if (groupID != null && !groupID.equals(room) || text == null && (m == null || groupID == null && step == null)) {
            return;
        }
        TRTCLiveUserInfo from = user(sender, null);
        boolean agree = m != null && m.getBooleanValue("agree");
        log((step != null ? step : text != null ? "text " + text : "custom " + m) + " from " + from.userId);
        if ("rspJoin".equals(step) || "rspPK".equals(step)) {
            ActionCallback cb = step.equals("rspJoin") ? u.joinCb : u.pkCb;
            if (step.equals("rspPK")) {
                u.pkCb = null;
                u.pkPeer = agree ? from.userId : null;
            } else {
                u.joinCb = null;
            }
            if (cb != null) {
                cb.onCallback(agree ? 0 : REFUSED, m.getString("reason"));
            }
            return;
        }
        if ("destroy".equals(step)) {
            u.room = null;
        } else if ("quitPK".equals(step)) {
            u.pkPeer = null;
        } else if ("kick".equals(step)) {
            mTRTC.stopPublishing();
        }
        TRTCLiveRoomDelegate d = mDelegate;
        if (d == null) {
            return;
        }
        if (text != null) {
            d.onRecvRoomTextMsg(text, from);
        } else if (step == null) {
            d.onRecvRoomCustomMsg(m.getString("cmd"), m.getString("message"), from);
        } else {
            switch (step) {
                case "enter": d.onAudienceEnter(from); break;
                case "exit": if (m.getBooleanValue("anchor")) d.onAnchorExit(from.userId); else d.onAudienceExit(from); break;
                case "anchor": d.onAnchorEnter(from.userId); break;
                case "unanchor": d.onAnchorExit(from.userId); break;
                case "destroy": d.onRoomDestroy(room); break;
                case "reqJoin": d.onRequestJoinAnchor(from, m.getString("reason"), TIMEOUT); break;
                case "kick": d.onKickoutJoinAnchor(); break;
                case "reqPK": d.onRequestRoomPK(from, TIMEOUT); break;
                case "quitPK": d.onQuitRoomPK(); break;
                default: break;
            }
        }
    }

    private static V2TIMManager im() {
        return V2TIMManager.getInstance();
    }

    /** The place of the logged-in user. */
    private User me() {
        String id = im().getLoginUser();
        User u = mUsers.get(id);
        if (u == null) {
            mUsers.put(id, u = new User());
        }
        return u;
    }

    private static boolean noRoom(User u, ActionCallback cb) {
        if (u.room == null) {
            cb.onCallback(ERR, "not in a room");
        }
        return u.room == null;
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

    private static TRTCLiveUserInfo user(V2TIMUserInfo i, String streamId) {
        TRTCLiveUserInfo u = new TRTCLiveUserInfo();
        u.userId = i.getUserID();
        u.userName = i.getNickName();
        u.avatarUrl = i.getFaceUrl();
        u.streamId = streamId;
        return u;
    }

    private static JSONObject protocol(String step) {
        JSONObject m = new JSONObject();
        m.put("lr", step);
        return m;
    }

    private static JSONObject answer(String step, boolean agree, String reason) {
        JSONObject m = protocol(step);
        m.put("agree", agree);
        m.put("reason", reason);
        return m;
    }

    private static JSONObject parse(byte[] data) {
        try {
            return JSON.parseObject(new String(data, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null; // another module's message, not JSON
        }
    }

    private void group(String room, JSONObject m, ActionCallback cb) {
        im().sendGroupCustomMessage(m.toJSONString().getBytes(StandardCharsets.UTF_8), room, 0, sent(cb, true));
    }

    private void c2c(String to, JSONObject m, ActionCallback cb, boolean answerSent) {
        im().sendC2CCustomMessage(m.toJSONString().getBytes(StandardCharsets.UTF_8), to, sent(cb, answerSent));
    }

    /** A send's failure goes to cb (if any), and its success too when answerSent. */
    private static V2TIMValueCallback<V2TIMMessage> sent(final ActionCallback cb, final boolean answerSent) {
        return on(msg -> {
            if (cb != null && answerSent) {
                cb.onCallback(0, "success");
            }
        }, (code, desc) -> {
            if (cb != null) {
                cb.onCallback(code, desc);
            }
        });
    }

    /** An IM value callback: the value goes to then, a failure to fail. */
    private static <T> V2TIMValueCallback<T> on(final Consumer<T> then, final BiConsumer<Integer, String> fail) {
        return new V2TIMValueCallback<T>() {
            @Override
            public void onSuccess(T t) {
                then.accept(t);
            }

            @Override
            public void onError(int code, String desc) {
                fail.accept(code, desc);
            }
        };
    }

    /** An IM callback: on success runs then (if any) and answers cb; a failure goes to cb. */
    private static V2TIMCallback done(final ActionCallback cb, final Runnable then) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (then != null) {
                    then.run();
                }
                cb.onCallback(0, "success");
            }

            @Override
            public void onError(int code, String desc) {
                cb.onCallback(code, desc);
            }
        };
    }
}
