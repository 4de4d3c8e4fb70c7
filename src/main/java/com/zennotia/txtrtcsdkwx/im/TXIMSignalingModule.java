/*
 * Exposes the IM SDK's signaling manager to Weex JavaScript. Invitation calls go to
 * V2TIMManager.getSignalingManager() and report through CallbackUtil.onCallback, with code 0 on
 * success. Incoming invitation events go to one stored JS callback through
 * CallbackUtil.onKeepAliveCallback, tagged with the event name. addSignalingListener must be
 * called before these events can reach JS, and removeSignalingListener detaches the listener
 * again.
 */
package com.zennotia.txtrtcsdkwx.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.zennotia.txtrtcsdkwx.common.util.CallbackUtil;

import java.util.List;

public class TXIMSignalingModule extends WXModule {
    /**
     * Set by addSignalingListener and cleared by removeSignalingListener; mSignalingListener reads
     * it each time an event fires.
     */
    private JSCallback mEventCallback = null;

    /**
     * One instance exists per module, so add and remove hand the SDK the same object. Invitee
     * lists go into the payload as Java lists, which serialize as JSON arrays of user IDs.
     */
    private V2TIMSignalingListener mSignalingListener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            JSONObject params = new JSONObject();
            params.put("inviteID", inviteID);
            params.put("inviter", inviter);
            params.put("groupID", groupID);
            params.put("inviteeList", inviteeList);
            params.put("data", data);
            CallbackUtil.onKeepAliveCallback("onReceiveNewInvitation", params, mEventCallback);
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            JSONObject params = new JSONObject();
            params.put("inviteID", inviteID);
            params.put("invitee", invitee);
            params.put("data", data);
            CallbackUtil.onKeepAliveCallback("onInviteeAccepted", params, mEventCallback);
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            JSONObject params = new JSONObject();
            params.put("inviteID", inviteID);
            params.put("invitee", invitee);
            params.put("data", data);
            CallbackUtil.onKeepAliveCallback("onInviteeRejected", params, mEventCallback);
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            JSONObject params = new JSONObject();
            params.put("inviteID", inviteID);
            params.put("inviter", inviter);
            params.put("data", data);
            CallbackUtil.onKeepAliveCallback("onInvitationCancelled", params, mEventCallback);
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            JSONObject params = new JSONObject();
            params.put("inviteID", inviteID);
            params.put("inviteeList", inviteeList);
            CallbackUtil.onKeepAliveCallback("onInvitationTimeout", params, mEventCallback);
        }
    };

    /**
     * Works like the adapter in TXIMModule: the SDK error code and text on failure, and code 0
     * with null data on success.
     */
    private V2TIMCallback v2TIMCallback(final JSCallback jsCallback) {
        return new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }
            @Override
            public void onSuccess() {
                CallbackUtil.onCallback(0, null, jsCallback);
            }
        };
    }

    // 回调方法
    @JSMethod
    public void addSignalingListener(JSCallback eventCallback) {
        // The callback is stored before the listener is registered, so the first event finds it. A
        // second call replaces the callback and registers the same listener instance again.
        mEventCallback = eventCallback;
        V2TIMManager.getSignalingManager().addSignalingListener(mSignalingListener);
    }

    @JSMethod
    public void removeSignalingListener() {
        // The listener is unregistered first and the field cleared second, so a late event still
        // reads a callback.
        V2TIMManager.getSignalingManager().removeSignalingListener(mSignalingListener);
        mEventCallback = null;
    }

    // 相关方法
    @JSMethod
    public void invite(String invitee, String data, int timeout, JSCallback callback) {
        // timeout goes to the SDK unchanged. The JS callback only learns whether sending the
        // invitation succeeded, and acceptance, rejection or timeout arrive later as listener
        // events.
        V2TIMManager.getSignalingManager().invite(invitee, data, timeout, v2TIMCallback(callback));
    }

    @JSMethod
    public void inviteInGroup(String groupID, List<String> inviteeList, String data, int timeout, JSCallback callback) {
        V2TIMManager.getSignalingManager().inviteInGroup(groupID, inviteeList, data, timeout, v2TIMCallback(callback));
    }

    @JSMethod
    public void cancel(String inviteID, String data, JSCallback callback) {
        V2TIMManager.getSignalingManager().cancel(inviteID, data, v2TIMCallback(callback));
    }

    @JSMethod
    public void accept(String inviteID, String data, JSCallback callback) {
        V2TIMManager.getSignalingManager().accept(inviteID, data, v2TIMCallback(callback));
    }

    @JSMethod
    public void reject(String inviteID, String data, JSCallback callback) {
        V2TIMManager.getSignalingManager().reject(inviteID, data, v2TIMCallback(callback));
    }

    @JSMethod(uiThread = false)
    public JSONObject getSignalingInfo(String msg) {
        // fastjson parses the msg argument, a JSON string, into a V2TIMMessage. The SDK's
        // signaling info is converted back with JSON.toJSON and returned synchronously because
        // uiThread = false. A null result from the SDK converts to null and reaches JS as null.
        return (JSONObject) JSON.toJSON(V2TIMManager.getSignalingManager().getSignalingInfo(JSON.parseObject(msg, V2TIMMessage.class)));
    }
}
