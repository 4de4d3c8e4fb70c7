/*
 * Bridges the TRTCLiveRoom SDK to Weex script as a module: each JS method fetches the shared room
 * object through getLiveRoom, converts JSON arguments with fastjson where needed, and wraps the
 * page callback so the SDK's result code and message return to script. The module also registers
 * itself as the room's delegate, so SDK events flow back through the single callback stored by
 * setDelegate, each tagged with an event name and a payload. The view-taking calls for camera
 * preview and playback pass null here; rendering into a page element goes through the live room
 * component instead.
 */
package com.zennotia.txtrtcsdkwx.liveroom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.liteav.liveroom.model.TRTCLiveRoom;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomCallback;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomDef;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomDelegate;
import com.zennotia.txtrtcsdkwx.common.TXCommonManager;
import com.zennotia.txtrtcsdkwx.common.util.CallbackUtil;

import java.util.List;

public class TXTRTCLiveRoomModule extends WXModule implements TRTCLiveRoomDelegate {

    private TRTCLiveRoom mTRTCLiveRoom = null;
    /**
     * Returns the cached room, creating it on the first call from the Weex instance's context;
     * only at that point are the room's beauty and audio-effect managers handed to
     * TXCommonManager, so those managers reach it only after some method of this module has run.
     */
    protected TRTCLiveRoom getLiveRoom() {
        if (null != mTRTCLiveRoom) {
            return mTRTCLiveRoom;
        } else {
            mTRTCLiveRoom = TRTCLiveRoom.sharedInstance(mWXSDKInstance.getContext());
            TXCommonManager.getInstance().setBeautyManager(mTRTCLiveRoom.getBeautyManager());
            TXCommonManager.getInstance().setAudioEffectManager(mTRTCLiveRoom.getAudioEffectManager());
            return mTRTCLiveRoom;
        }
    }

    /**
     * Long-lived page callback for delegate events; null until setDelegate runs, and each later
     * setDelegate call replaces it.
     */
    private JSCallback mEventCallback;

    /**
     * Adapts a one-shot page callback to the SDK's result interface, forwarding the integer code
     * and message unchanged.
     */
    private TRTCLiveRoomCallback.ActionCallback actionCallback(final JSCallback jsCallback) {
        return new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        };
    }

    @JSMethod
    public void setDelegate(JSCallback jsCallback) {
        // Stored before this module is attached as delegate, so events delivered from then on find
        // the page callback in place.
        mEventCallback = jsCallback;
        getLiveRoom().setDelegate(this);
    }

    @JSMethod
    public void login(int sdkAppId, String userId, String userSig, JSONObject jsObject, JSCallback jsCallback) {
        // fastjson maps the page's object onto TRTCLiveRoomConfig by field name; keys that match
        // no field are not carried over.
        TRTCLiveRoomDef.TRTCLiveRoomConfig liveRoomConfig = JSON.toJavaObject(jsObject, TRTCLiveRoomDef.TRTCLiveRoomConfig.class);
        getLiveRoom().login(sdkAppId, userId, userSig, liveRoomConfig, actionCallback(jsCallback));
    }

    @JSMethod
    public void logout(JSCallback jsCallback) {
        getLiveRoom().logout(actionCallback(jsCallback));
    }

    @JSMethod
    public void setSelfProfile(String userName, String avatarURL, JSCallback jsCallback) {
        getLiveRoom().setSelfProfile(userName, avatarURL, actionCallback(jsCallback));
    }

    @JSMethod
    public void createRoom(int roomId, JSONObject roomInfoJson, JSCallback jsCallback) {
        // Room parameters arrive as a JSON object and are converted to TRTCCreateRoomParam the
        // same way as the login config.
        TRTCLiveRoomDef.TRTCCreateRoomParam roomInfo = JSON.toJavaObject(roomInfoJson, TRTCLiveRoomDef.TRTCCreateRoomParam.class);
        getLiveRoom().createRoom(roomId, roomInfo, actionCallback(jsCallback));
    }

    @JSMethod
    public void destroyRoom(JSCallback jsCallback) {
        getLiveRoom().destroyRoom(actionCallback(jsCallback));
    }

    @JSMethod
    public void enterRoom(int roomId, JSCallback jsCallback) {
        getLiveRoom().enterRoom(roomId, actionCallback(jsCallback));
    }

    @JSMethod
    public void exitRoom(JSCallback jsCallback) {
        getLiveRoom().exitRoom(actionCallback(jsCallback));
    }

    @JSMethod
    public void getRoomInfos(List<Integer> roomIds, final JSCallback jsCallback) {
        // On success the room list replaces the message: code 0 with two rooms sends a JSON array
        // of two objects; any other code sends the SDK's error text instead.
        getLiveRoom().getRoomInfos(roomIds, new TRTCLiveRoomCallback.RoomInfoCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveRoomInfo> list) {
                if (code == 0) {
                    CallbackUtil.onCallback(code, JSON.toJSON(list), jsCallback);
                } else {
                    CallbackUtil.onCallback(code, msg, jsCallback);
                }
            }
        });
    }

    @JSMethod
    public void getAnchorList(final  JSCallback jsCallback) {
        // Same success and failure split as getRoomInfos, with user-info records converted to a
        // JSON array.
        getLiveRoom().getAnchorList(new TRTCLiveRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> list) {
                if (code == 0) {
                    CallbackUtil.onCallback(code, JSON.toJSON(list), jsCallback);
                } else {
                    CallbackUtil.onCallback(code, msg, jsCallback);
                }
            }
        });
    }

    @JSMethod
    public void getAudienceList(final JSCallback jsCallback) {
        // Audience members use the same conversion and the same code-0 test as the anchor list.
        getLiveRoom().getAudienceList(new TRTCLiveRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> list) {
                if (code == 0) {
                    CallbackUtil.onCallback(code, JSON.toJSON(list), jsCallback);
                } else {
                    CallbackUtil.onCallback(code, msg, jsCallback);
                }
            }
        });
    }

    @JSMethod
    public void startCameraPreview(boolean frontCamera, JSCallback jsCallback) {
        // The null argument is the view slot; a preview shown on the page goes through the
        // component, which passes its own video view.
        getLiveRoom().startCameraPreview(frontCamera, null, actionCallback(jsCallback));
    }

    @JSMethod
    public void stopCameraPreview() {
        getLiveRoom().stopCameraPreview();
    }

    @JSMethod
    public void startPublish(String streamName, JSCallback jsCallback) {
        getLiveRoom().startPublish(streamName, actionCallback(jsCallback));
    }

    @JSMethod
    public void stopPublish(JSCallback jsCallback) {
        getLiveRoom().stopPublish(actionCallback(jsCallback));
    }

    @JSMethod
    public void startPlay(String playUrl, JSCallback jsCallback) {
        // As with preview, the view slot is null here; the component's startPlay supplies a view.
        getLiveRoom().startPlay(playUrl, null, actionCallback(jsCallback));
    }

    @JSMethod
    public void stopPlay(String playUrl, JSCallback jsCallback) {
        getLiveRoom().stopPlay(playUrl, actionCallback(jsCallback));
    }

    @JSMethod
    public void requestJoinAnchor(String reason, JSCallback jsCallback) {
        getLiveRoom().requestJoinAnchor(reason, actionCallback(jsCallback));
    }

    /**
     * Answers a join request delivered as onRequestJoinAnchor; the SDK call takes no result
     * callback, so nothing is reported back to script.
     */
    @JSMethod
    public void responseJoinAnchor(String userId, boolean agree, String reason) {
        getLiveRoom().responseJoinAnchor(userId, agree, reason);
    }

    @JSMethod
    public void kickoutJoinAnchor(String userId, JSCallback jsCallback) {
        getLiveRoom().kickoutJoinAnchor(userId, actionCallback(jsCallback));
    }

    @JSMethod
    public void requestRoomPK(int roomId, String userId, JSCallback jsCallback) {
        getLiveRoom().requestRoomPK(roomId, userId, actionCallback(jsCallback));
    }

    /**
     * Counterpart to onRequestRoomPK; like responseJoinAnchor it returns no result to script.
     */
    @JSMethod
    public void responseRoomPK(String userId, boolean agree, String reason) {
        getLiveRoom().responseRoomPK(userId, agree, reason);
    }

    @JSMethod
    public void quitRoomPK(JSCallback jsCallback) {
        getLiveRoom().quitRoomPK(actionCallback(jsCallback));
    }

    @JSMethod
    public void switchCamera() {
        getLiveRoom().switchCamera();
    }

    @JSMethod
    public void setMirror(boolean isMirror) {
        getLiveRoom().setMirror(isMirror);
    }

    @JSMethod
    public void muteLocalAudio(boolean mute) {
        getLiveRoom().muteLocalAudio(mute);
    }

    @JSMethod
    public void muteRemoteAudio(String userId, boolean mute) {
        getLiveRoom().muteRemoteAudio(userId, mute);
    }

    @JSMethod
    public void muteAllRemoteAudio(boolean  mute) {
        getLiveRoom().muteAllRemoteAudio(mute);
    }

    @JSMethod
    public void sendRoomTextMsg(String text, JSCallback jsCallback) {
        getLiveRoom().sendRoomTextMsg(text, actionCallback(jsCallback));
    }

    @JSMethod
    public void sendRoomCustomMsg(String command, String message, JSCallback jsCallback) {
        getLiveRoom().sendRoomCustomMsg(command, message, actionCallback(jsCallback));
    }

    @JSMethod
    public void showVideoDebugLog(boolean isShow) {
        getLiveRoom().showVideoDebugLog(isShow);
    }

    /**
     * Each delegate method below packs its arguments into a payload and forwards it with its event
     * name through the stored event callback, so script tells events apart by that name.
     */
    @Override
    public void onError(int errorCode, String errorMsg) {
        JSONObject jsObject = new JSONObject();
        jsObject.put("code", errorCode);
        jsObject.put("message", errorMsg);
        CallbackUtil.onKeepAliveCallback("onError", jsObject, mEventCallback);
    }

    @Override
    public void onWarning(int warningCode, String warningMsg) {
        JSONObject jsObject = new JSONObject();
        jsObject.put("code", warningCode);
        jsObject.put("message", warningMsg);
        CallbackUtil.onKeepAliveCallback("onWarning", jsObject, mEventCallback);
    }

    @Override
    public void onDebugLog(String log) {
        CallbackUtil.onKeepAliveCallback("onDebugLog", log, mEventCallback);
    }

    @Override
    public void onRoomInfoChange(TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo) {
        // Room and user records are converted with JSON.toJSON so script receives plain JSON
        // objects rather than Java beans.
        CallbackUtil.onKeepAliveCallback("onRoomInfoChange", JSON.toJSON(roomInfo), mEventCallback);
    }

    @Override
    public void onRoomDestroy(String roomId) {
        // Events carrying a single ID send the bare string as payload, not a wrapping object.
        CallbackUtil.onKeepAliveCallback("onRoomDestroy", roomId, mEventCallback);
    }

    @Override
    public void onAnchorEnter(String userId) {
        CallbackUtil.onKeepAliveCallback("onAnchorEnter", userId, mEventCallback);
    }

    @Override
    public void onAnchorExit(String userId) {
        CallbackUtil.onKeepAliveCallback("onAnchorExit", userId, mEventCallback);
    }

    @Override
    public void onAudienceEnter(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
        CallbackUtil.onKeepAliveCallback("onAudienceEnter", JSON.toJSON(userInfo), mEventCallback);
    }

    @Override
    public void onAudienceExit(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
        CallbackUtil.onKeepAliveCallback("onAudienceExit", JSON.toJSON(userInfo), mEventCallback);
    }

    @Override
    public void onRequestJoinAnchor(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, String reason, int timeOut) {
        // Payload fields: userInfo as JSON, the applicant's reason, and timeOut as given by the
        // SDK.
        JSONObject jsObject = new JSONObject();
        jsObject.put("userInfo", JSON.toJSON(userInfo));
        jsObject.put("reason", reason);
        jsObject.put("timeOut", timeOut);
        CallbackUtil.onKeepAliveCallback("onRequestJoinAnchor", jsObject, mEventCallback);
    }

    @Override
    public void onKickoutJoinAnchor() {
        // No arguments, so the payload is null and only the event name identifies it.
        CallbackUtil.onKeepAliveCallback("onKickoutJoinAnchor", null, mEventCallback);
    }

    @Override
    public void onRequestRoomPK(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, int timeOut) {
        // The timeout key is all lower case here but timeOut in onRequestJoinAnchor, so script
        // must read each event with its own spelling.
        JSONObject jsObject = new JSONObject();
        jsObject.put("userInfo", JSON.toJSON(userInfo));
        jsObject.put("timeout", timeOut);
        CallbackUtil.onKeepAliveCallback("onRequestRoomPK", jsObject, mEventCallback);
    }

    @Override
    public void onQuitRoomPK() {
        // Also sent with a null payload.
        CallbackUtil.onKeepAliveCallback("onQuitRoomPK", null, mEventCallback);
    }

    @Override
    public void onRecvRoomTextMsg(String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
        JSONObject jsObject = new JSONObject();
        jsObject.put("message", message);
        jsObject.put("userInfo", JSON.toJSON(userInfo));
        CallbackUtil.onKeepAliveCallback("onRecvRoomTextMsg", jsObject, mEventCallback);
    }

    @Override
    public void onRecvRoomCustomMsg(String cmd, String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
        // Custom messages add the command string under cmd alongside the text and sender info.
        JSONObject jsObject = new JSONObject();
        jsObject.put("cmd", cmd);
        jsObject.put("message", message);
        jsObject.put("userInfo", JSON.toJSON(userInfo));
        CallbackUtil.onKeepAliveCallback("onRecvRoomCustomMsg", jsObject, mEventCallback);
    }
}
