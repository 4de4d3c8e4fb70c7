/*
 * Bridges the IM SDK singleton V2TIMManager to Weex JavaScript: each @JSMethod passes its
 * arguments to the SDK and reports the outcome through a JSCallback. One-shot results go through
 * CallbackUtil.onCallback, with code 0 on success or the SDK's error code and description on
 * failure. Pushed events go through CallbackUtil.onKeepAliveCallback, tagged with the listener
 * method's name. Two listener objects live as long as the module, and each reads whichever JS
 * callback is stored in its matching field when an event fires, so JS must call
 * addSimpleMsgListener or setGroupListener before message or group events can reach it.
 */
package com.zennotia.txtrtcsdkwx.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.zennotia.txtrtcsdkwx.common.util.CallbackUtil;

import java.util.List;
import java.util.Map;

/**
 * Weex creates module instances itself, so the listener objects and stored callbacks belong to one
 * module instance, and separate instances keep separate callbacks.
 */
public class TXIMModule extends WXModule{

    /**
     * JS callback that mSimpleMsgListener reports to; addSimpleMsgListener sets it and
     * removeSimpleMsgListener sets it back to null.
     */
    private JSCallback mSimpleMsgCallback = null;
    /**
     * JS callback that mGroupListener reports to; each setGroupListener call replaces it, and
     * nothing in this class clears it.
     */
    private JSCallback mGroupCallback = null;

    /**
     * Created once per module instance, so removeSimpleMsgListener hands the SDK the very object
     * that addSimpleMsgListener registered. Each handler packs its arguments into a JSONObject and
     * converts SDK objects with JSON.toJSON, so their bean properties become plain JSON fields.
     */
    private V2TIMSimpleMsgListener mSimpleMsgListener = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
            JSONObject params = new JSONObject();
            params.put("msgID", msgID);
            params.put("sender", JSON.toJSON(sender));
            params.put("text", text);
            // The event name, the payload and the value mSimpleMsgCallback holds at the moment the
            // SDK fires the event are what reach CallbackUtil.
            CallbackUtil.onKeepAliveCallback("onRecvC2CTextMessage", params, mSimpleMsgCallback);
        }

        @Override
        public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
            JSONObject params = new JSONObject();
            params.put("msgID", msgID);
            params.put("sender", JSON.toJSON(sender));
            // Custom payloads arrive as bytes and are decoded with the platform default charset,
            // the same one getBytes() uses in the send methods below, so text sent from this
            // module reads back unchanged when both ends share that charset. customData must be
            // non-null, since new String throws NullPointerException on null.
            params.put("customData", new String(customData));
            CallbackUtil.onKeepAliveCallback("onRecvC2CCustomMessage", params, mSimpleMsgCallback);
        }

        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            JSONObject params = new JSONObject();
            params.put("msgID", msgID);
            params.put("groupID", groupID);
            params.put("sender", JSON.toJSON(sender));
            params.put("text", text);
            CallbackUtil.onKeepAliveCallback("onRecvGroupTextMessage", params, mSimpleMsgCallback);
        }

        @Override
        public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
            JSONObject params = new JSONObject();
            params.put("msgID", msgID);
            params.put("groupID", groupID);
            params.put("sender", JSON.toJSON(sender));
            params.put("customData", new String(customData));
            CallbackUtil.onKeepAliveCallback("onRecvGroupCustomMessage", params, mSimpleMsgCallback);
        }
    };

    /**
     * Follows the same pattern as the message listener: every group event becomes one keep-alive
     * callback named after the event. For example, onMemberLeave yields the name "onMemberLeave"
     * with {groupID, member}.
     */
    private V2TIMGroupListener mGroupListener = new V2TIMGroupListener() {
        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("memberList", JSON.toJSON(memberList));
            CallbackUtil.onKeepAliveCallback("onMemberEnter", params, mGroupCallback);
        }

        @Override
        public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("member", JSON.toJSON(member));
            CallbackUtil.onKeepAliveCallback("onMemberLeave", params, mGroupCallback);
        }

        @Override
        public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("opUser", JSON.toJSON(opUser));
            params.put("memberList", JSON.toJSON(memberList));
            CallbackUtil.onKeepAliveCallback("onMemberInvited", params, mGroupCallback);
        }

        @Override
        public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("opUser", JSON.toJSON(opUser));
            params.put("memberList", JSON.toJSON(memberList));
            CallbackUtil.onKeepAliveCallback("onMemberKicked", params, mGroupCallback);
        }

        @Override
        public void onMemberInfoChanged(String groupID,List<V2TIMGroupMemberChangeInfo> memberChangeInfoList) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("memberChangeInfoList", JSON.toJSON(memberChangeInfoList));
            CallbackUtil.onKeepAliveCallback("onMemberInfoChanged", params, mGroupCallback);
        }

        @Override
        public void onGroupCreated(String groupID) {
            // Unlike most group events, the payload here is the bare groupID string rather than an
            // object with a groupID key, so JS handlers must tell the two shapes apart by event
            // name.
            CallbackUtil.onKeepAliveCallback("onGroupCreated", groupID, mGroupCallback);
        }

        @Override
        public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("opUser", JSON.toJSON(opUser));
            CallbackUtil.onKeepAliveCallback("onGroupDismissed", params, mGroupCallback);
        }

        @Override
        public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("opUser", JSON.toJSON(opUser));
            CallbackUtil.onKeepAliveCallback("onGroupRecycled", params, mGroupCallback);
        }

        @Override
        public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("changeInfos", JSON.toJSON(changeInfos));
            CallbackUtil.onKeepAliveCallback("onGroupInfoChanged", params, mGroupCallback);
        }

        @Override
        public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("member", JSON.toJSON(member));
            params.put("opReason", opReason);
            CallbackUtil.onKeepAliveCallback("onReceiveJoinApplication", params, mGroupCallback);
        }

        @Override
        public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("opUser", JSON.toJSON(opUser));
            params.put("isAgreeJoin", isAgreeJoin);
            params.put("opReason", opReason);
            CallbackUtil.onKeepAliveCallback("onApplicationProcessed", params, mGroupCallback);
        }

        @Override
        public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("opUser", JSON.toJSON(opUser));
            params.put("memberList", JSON.toJSON(memberList));
            CallbackUtil.onKeepAliveCallback("onGrantAdministrator", params, mGroupCallback);
        }

        @Override
        public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("opUser", JSON.toJSON(opUser));
            params.put("memberList", JSON.toJSON(memberList));
            CallbackUtil.onKeepAliveCallback("onRevokeAdministrator", params, mGroupCallback);
        }

        @Override
        public void onQuitFromGroup(String groupID) {
            // The payload is the bare groupID string, as in onGroupCreated.
            CallbackUtil.onKeepAliveCallback("onQuitFromGroup", groupID, mGroupCallback);
        }

        @Override
        public void onReceiveRESTCustomData(String groupID, byte[] customData) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            params.put("customData", new String(customData));
            CallbackUtil.onKeepAliveCallback("onReceiveRESTCustomData", params, mGroupCallback);
        }

        @Override
        public void onGroupAttributeChanged(String groupID, Map<String, String> attributeMap) {
            JSONObject params = new JSONObject();
            params.put("groupID", groupID);
            // The attribute map is put as is rather than through JSON.toJSON; a String-to-String
            // map already serializes as a plain JSON object.
            params.put("attributeMap", attributeMap);
            CallbackUtil.onKeepAliveCallback("onGroupAttributeChanged", params, mGroupCallback);
        }
    };

    /**
     * Adapts a JS callback to the SDK's no-value callback: failure forwards the SDK code and
     * description, and success reports code 0 with null data. Login, logout, join, quit, dismiss
     * and setSelfInfo all share this shape, so JS can test for code 0 in each of them.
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

    // 初始化
    @JSMethod(uiThread = false)
    public boolean initSDK(int sdkAppID, JSONObject config, JSCallback jsCallback) {
        // fastjson maps the config object's keys onto V2TIMSDKConfig properties. The Android
        // context comes from the Weex instance that hosts this module. Because uiThread = false,
        // the boolean returned by the SDK's initSDK reaches JS synchronously.
        V2TIMSDKConfig sdkConfig = JSON.toJavaObject(config,  V2TIMSDKConfig.class);
        // Connection events go to this call's jsCallback, not to the message or group callbacks.
        // onConnectFailed wraps code and error in an object, onSelfInfoUpdated sends the
        // serialized profile, and the other events carry null data.
        return V2TIMManager.getInstance().initSDK(mWXSDKInstance.getContext(), sdkAppID, sdkConfig, new V2TIMSDKListener() {
            public void onConnecting() {
                CallbackUtil.onKeepAliveCallback("onConnecting", null, jsCallback);
            }
            public void onConnectSuccess() {
                CallbackUtil.onKeepAliveCallback("onConnectSuccess", null, jsCallback);
            }
            public void onConnectFailed(int code, String error) {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put("error", error);
                CallbackUtil.onKeepAliveCallback("onConnectFailed", result, jsCallback);
            }
            public void onKickedOffline() {
                CallbackUtil.onKeepAliveCallback("onKickedOffline", null, jsCallback);
            }
            public void onUserSigExpired() {
                CallbackUtil.onKeepAliveCallback("onUserSigExpired", null, jsCallback);
            }
            public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                CallbackUtil.onKeepAliveCallback("onSelfInfoUpdated", JSON.toJSON(info), jsCallback);
            }
        });
    }

    @JSMethod
    public void unInitSDK() {
        // Runs on the UI thread, as every @JSMethod without uiThread = false does, and reports no
        // result to JS.
        V2TIMManager.getInstance().unInitSDK();
    }

    @JSMethod
    public void login(String userID, String userSig, JSCallback callback) {
        // The outcome arrives later through the adapted callback; the method itself returns
        // nothing to JS.
        V2TIMManager.getInstance().login(userID, userSig, v2TIMCallback(callback));
    }

    @JSMethod
    public void logout(JSCallback callback) {
        V2TIMManager.getInstance().logout(v2TIMCallback(callback));
    }

    @JSMethod(uiThread = false)
    public String getLoginUser() {
        // A synchronous read from the SDK, returned directly to JS because the method runs with
        // uiThread = false.
        return V2TIMManager.getInstance().getLoginUser();
    }

    @JSMethod(uiThread = false)
    public int getLoginStatus() {
        // The status int is passed through unchanged, so JS must compare it against the SDK's own
        // login-status values.
        return V2TIMManager.getInstance().getLoginStatus();
    }

    @JSMethod
    public void addSimpleMsgListener(JSCallback simpleMsgCallback) {
        // The callback is stored before the listener is registered, so the first event after
        // registration already finds it. Calling again replaces the callback but hands the SDK the
        // same listener instance.
        mSimpleMsgCallback = simpleMsgCallback;
        V2TIMManager.getInstance().addSimpleMsgListener(mSimpleMsgListener);
    }

    @JSMethod
    public void removeSimpleMsgListener() {
        // The listener is unregistered first and the field is cleared second, so an event that
        // arrives between the two steps still has a callback to read.
        V2TIMManager.getInstance().removeSimpleMsgListener(mSimpleMsgListener);
        mSimpleMsgCallback = null;
    }


    @JSMethod(uiThread = false)
    public String sendC2CTextMessage(String text, String userID, final JSCallback jsCallback) {
        // Returns the String from the SDK's send call to JS synchronously, while the delivery
        // result arrives later. On success, the sent V2TIMMessage is serialized with JSON.toJSON
        // and passed with code 0.
        return V2TIMManager.getInstance().sendC2CTextMessage(text, userID, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMMessage), jsCallback);
            }
        });
    }

    @JSMethod(uiThread = false)
    public String sendC2CCustomMessage(String customData, String userID, final JSCallback jsCallback) {
        // A null customData is passed on as null bytes. Otherwise the text is encoded with the
        // platform default charset, which the receiving handlers above decode with the same
        // charset.
        byte[] data = customData != null ? customData.getBytes() : null;
        return V2TIMManager.getInstance().sendC2CCustomMessage(data, userID, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMMessage), jsCallback);
            }
        });
    }

    @JSMethod(uiThread = false)
    public String sendGroupTextMessage(String text, String groupID, int priority, final JSCallback jsCallback) {
        // priority goes to the SDK unchanged, and the result flow matches sendC2CTextMessage.
        return V2TIMManager.getInstance().sendGroupTextMessage(text, groupID, priority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMMessage), jsCallback);
            }
        });
    }

    @JSMethod(uiThread = false)
    public String sendGroupCustomMessage(String customData, String groupID, int priority, final JSCallback jsCallback) {
        // Uses the same encoding as sendC2CCustomMessage, with the group ID and priority passed
        // through.
        byte[] data = customData != null ? customData.getBytes() : null;
        return V2TIMManager.getInstance().sendGroupCustomMessage(data, groupID, priority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMMessage), jsCallback);
            }
        });
    }

    @JSMethod
    public void setGroupListener(JSCallback groupCallback) {
        // Only one JS callback is kept: a later call replaces the earlier one, and group events
        // from then on go only to the new callback.
        mGroupCallback = groupCallback;
        V2TIMManager.getInstance().setGroupListener(mGroupListener);
    }

    @JSMethod
    public void createGroup(String groupType, String groupID, String groupName, final JSCallback jsCallback) {
        // On success JS receives the group ID string that the SDK reports as created, rather than
        // an echo of the groupID argument.
        V2TIMManager.getInstance().createGroup(groupType, groupID, groupName, new V2TIMValueCallback<String>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }
            @Override
            public void onSuccess(String createdGroupID) {
                CallbackUtil.onCallback(0, createdGroupID, jsCallback);
            }
        });
    }

    @JSMethod
    public void joinGroup(String groupID, String msg, JSCallback callback) {
        V2TIMManager.getInstance().joinGroup(groupID, msg, v2TIMCallback(callback));
    }

    @JSMethod
    public void quitGroup(String groupID, JSCallback callback) {
        V2TIMManager.getInstance().quitGroup(groupID, v2TIMCallback(callback));
    }

    @JSMethod
    public void dismissGroup(String groupID, JSCallback callback) {
        V2TIMManager.getInstance().dismissGroup(groupID, v2TIMCallback(callback));
    }

    @JSMethod
    public void getUsersInfo(List<String> userIDList, final JSCallback jsCallback) {
        // userIDList comes from a JS array. On success, the list of full profiles is serialized
        // into a JSON array for JS.
        V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMUserFullInfos), jsCallback);
            }
        });
    }

    @JSMethod
    public void setSelfInfo(JSONObject info, JSCallback callback) {
        // fastjson maps the JS object's keys onto V2TIMUserFullInfo properties before the SDK
        // call, and success is reported as code 0 with no data.
        V2TIMUserFullInfo userInfo = JSON.toJavaObject(info,  V2TIMUserFullInfo.class);
        V2TIMManager.getInstance().setSelfInfo(userInfo, v2TIMCallback(callback));
    }

}
