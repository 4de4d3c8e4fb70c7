/*
 * Exposes the IM SDK's friendship manager to Weex JavaScript: friend lists and profiles, friend
 * requests, blacklist events and friend groups. setFriendListener stores one JS callback in
 * mEventCallback and registers the listener, which forwards each relationship event by name
 * through CallbackUtil.onKeepAliveCallback. Each request method converts any JS object argument
 * into an SDK bean with JSON.toJavaObject and makes one SDK call. It then reports through
 * CallbackUtil.onCallback: code 0 with the result (after JSON.toJSON when there is one), or the
 * SDK code and its description.
 */
package com.zennotia.txtrtcsdkwx.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.zennotia.txtrtcsdkwx.common.util.CallbackUtil;

import java.util.List;

/**
 * 关系链模块
 */
public class TXIMFriendshipModule extends WXModule {

    //关系链事件回调
    private JSCallback mEventCallback = null;

    /**
     * V2TIMCallback 的回调
     */
    private V2TIMCallback v2TIMCallback(final JSCallback jsCallback){
        // Used by the SDK calls that return no value. Success becomes code 0 with a null payload,
        // while failure places the description where a result would go, so JavaScript decides by
        // the code.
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

    /**
     * 关系链监听
     */
    private V2TIMFriendshipListener mFriendshipListener = new V2TIMFriendshipListener() {
        // Lists of SDK objects go through JSON.toJSON so the bridge receives plain maps. Lists of
        // user ID strings, as in the deleted and blacklist-removed events, are passed as they are.
        @Override
        public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
            CallbackUtil.onKeepAliveCallback("onFriendApplicationListAdded", JSON.toJSON(applicationList), mEventCallback);
        }

        @Override
        public void onFriendApplicationListDeleted(List<String> userIDList) {
            CallbackUtil.onKeepAliveCallback("onFriendApplicationListDeleted", userIDList, mEventCallback);
        }

        @Override
        public void onFriendApplicationListRead() {
            // The read event has no data, so the payload is null.
            CallbackUtil.onKeepAliveCallback("onFriendApplicationListRead", null, mEventCallback);
        }

        @Override
        public void onFriendListAdded(List<V2TIMFriendInfo> infoList) {
           CallbackUtil.onKeepAliveCallback("onFriendListAdded", JSON.toJSON(infoList), mEventCallback);
        }

        @Override
        public void onFriendListDeleted(List<String> userIDList) {
            CallbackUtil.onKeepAliveCallback("onFriendListDeleted", userIDList, mEventCallback);
        }

        @Override
        public void onBlackListAdd(List<V2TIMFriendInfo> infoList) {
            CallbackUtil.onKeepAliveCallback("onBlackListAdd", JSON.toJSON(infoList), mEventCallback);
        }

        @Override
        public void onBlackListDeleted(List<String> userIDList) {
            CallbackUtil.onKeepAliveCallback("onBlackListDeleted", userIDList, mEventCallback);
        }

        @Override
        public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
            CallbackUtil.onKeepAliveCallback("onFriendInfoChanged", JSON.toJSON(infoList), mEventCallback);
        }
    };

    /**
     * 设置好友监听器
     */
    @JSMethod
    public void setFriendListener(final JSCallback callback) {
        // Assigning the callback before registering means an event arriving right after
        // registration is not sent to a null callback. Calling this again swaps the callback, so
        // only the most recent one receives events.
        mEventCallback = callback;
        V2TIMManager.getFriendshipManager().setFriendListener(mFriendshipListener);
    }

    /**
     * 获取好友列表
     */
    @JSMethod
    public void getFriendList(final JSCallback jsCallback) {
        // The SDK list of friend beans is converted to JSON before it is reported, so JavaScript
        // gets an array of objects.
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
                public void onSuccess(List<V2TIMFriendInfo> infoList) {
                    //获取好友列表成功
                    CallbackUtil.onCallback(0, JSON.toJSON(infoList), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    //获取好友列表失败
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
            });
    }

    /**
     * 获取指定好友资料
     */
    @JSMethod
    public void getFriendsInfo(List<String> userIdList, final JSCallback jsCallback) {
        // The ID list from JavaScript goes to the SDK unchanged. The resulting list of per-user
        // results is converted with JSON.toJSON.
        V2TIMManager.getFriendshipManager().getFriendsInfo(userIdList,
            new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
                @Override
                public void onSuccess(List<V2TIMFriendInfoResult> v2TIMFriendInfoResults) {
                    CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendInfoResults), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
        });
    }

    /**
     * 修改好友资料
     */
    @JSMethod
    public void setFriendInfo(JSONObject jsonObject, JSCallback callback) {
        // fastjson matches the JS object's keys to V2TIMFriendInfo properties by name. Keys with
        // no matching property are ignored, and absent keys leave the bean's defaults.
        V2TIMFriendInfo v2TIMFriendInfo = JSON.toJavaObject(jsonObject, V2TIMFriendInfo.class);
        V2TIMManager.getFriendshipManager().setFriendInfo(v2TIMFriendInfo, v2TIMCallback(callback));
    }

    /**
     * 申请添加好友
     */
    @JSMethod
    public void addFriend(JSONObject jsonObject, final JSCallback jsCallback) {
        // The request object is mapped the same way, and the single operation result is converted
        // to JSON on success.
        V2TIMFriendAddApplication v2TIMFriendAddApplication = JSON.toJavaObject(jsonObject, V2TIMFriendAddApplication.class);
        V2TIMManager.getFriendshipManager().addFriend(v2TIMFriendAddApplication,
            new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                @Override
                public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                    CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResult), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
            });
    }

    /**
     * 删除好友
     */
    @JSMethod
    public void deleteFromFriendList(List<String> userIDList, int deleteType, final JSCallback jsCallback) {
        // deleteType is passed through as a raw int; its meaning is decided by the SDK. The
        // success payload is a list with an operation result per entry.
        V2TIMManager.getFriendshipManager().deleteFromFriendList(userIDList, deleteType,
            new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
                public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                    CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResults), jsCallback);
                }
            @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
        });
    }

    /**
     * 检查指定用户的好友关系
     */
    @JSMethod
    public void checkFriend(String userID, int checkType, final JSCallback jsCallback) {
        // checkType is forwarded as given, and the one check result is converted with JSON.toJSON.
        V2TIMManager.getFriendshipManager().checkFriend(userID, checkType,
            new V2TIMValueCallback<V2TIMFriendCheckResult>() {
            @Override
                public void onSuccess(V2TIMFriendCheckResult v2TIMFriendCheckResult) {
                    CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendCheckResult), jsCallback);
                }
            @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
        });
    }

    /**
     * 获取好友申请列表
     */
    @JSMethod
    public void getFriendApplicationList(final JSCallback jsCallback) {
        // Takes no arguments; the SDK's application result object is converted to JSON before it
        // is reported.
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
                public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                    CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendApplicationResult), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
            });
    }

    /**
     * 同意好友
     */
    @JSMethod
    public void acceptFriendApplication(JSONObject jsonObject, int responseType, final JSCallback jsCallback) {
        // The application comes back from JavaScript as a plain object and is rebuilt as a
        // V2TIMFriendApplication. responseType is forwarded unchanged.
        V2TIMFriendApplication v2TIMFriendApplication = JSON.toJavaObject(jsonObject, V2TIMFriendApplication.class);
        V2TIMManager.getFriendshipManager().acceptFriendApplication(v2TIMFriendApplication, responseType,
            new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                @Override
                public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                    CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResult), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
            });
    }

    /**
     * 拒绝好友
     */
    @JSMethod
    public void refuseFriendApplication(JSONObject jsonObject, final JSCallback jsCallback) {
        // Same conversion as in acceptFriendApplication, but with no response type.
        V2TIMFriendApplication v2TIMFriendApplication = JSON.toJavaObject(jsonObject, V2TIMFriendApplication.class);
        V2TIMManager.getFriendshipManager().refuseFriendApplication(v2TIMFriendApplication,
            new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
                public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                    CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResult), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
            });
    }

    /**
     * 删除好友申请
     */
    @JSMethod
    public void deleteFriendApplication(JSONObject jsonObject, final JSCallback callback) {
        V2TIMFriendApplication v2TIMFriendApplication = JSON.toJavaObject(jsonObject, V2TIMFriendApplication.class);
        // This call returns no value, so it uses the shared no-value adapter, and success arrives
        // as code 0 with a null payload.
        V2TIMManager.getFriendshipManager().deleteFriendApplication(v2TIMFriendApplication, v2TIMCallback(callback));
    }

    /**
     * 设置好友申请已读
     */
    @JSMethod
    public void setFriendApplicationRead(final JSCallback callback) {
        // Applies to the whole application list, so the only argument is the callback.
        V2TIMManager.getFriendshipManager().setFriendApplicationRead(v2TIMCallback(callback));
    }

    /**
     * 创建好友分组
     */
    @JSMethod
    public void createFriendGroup(String groupName, List<String> friendUserIDList, final JSCallback jsCallback) {
        // Group name and friend IDs pass through unchanged. The list of operation results is
        // converted to JSON.
        V2TIMManager.getFriendshipManager().createFriendGroup(groupName, friendUserIDList,
            new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                @Override
                public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                    CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResults), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
            });
    }

    /**
     * 获取好友分组列表
     */
    @JSMethod
    public void getFriendGroups(List<String> groupNames, final JSCallback jsCallback) {
        // The name list goes to the SDK as given, and the returned friend groups are converted to
        // JSON.
        V2TIMManager.getFriendshipManager().getFriendGroups(groupNames,
            new V2TIMValueCallback<List<V2TIMFriendGroup>>() {
            @Override
                public void onSuccess(List<V2TIMFriendGroup> v2TIMFriendGroups) {
                    CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendGroups), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
        });
    }

    /**
     * 删除好友分组
     */
    @JSMethod
    public void deleteFriendGroup(List<String> deleteGroupList, final JSCallback callback) {
        // Nothing comes back here but success or failure, so the no-value adapter is used.
        V2TIMManager.getFriendshipManager().deleteFriendGroup(deleteGroupList, v2TIMCallback(callback));
    }

    /**
     * 重命名好友分组
     */
    @JSMethod
    public void renameFriendGroup(String oldName, String newName, final JSCallback callback) {
        // Both names are forwarded unchanged, and the result is only success or failure.
        V2TIMManager.getFriendshipManager().renameFriendGroup(oldName, newName,v2TIMCallback(callback));
    }

    /**
     * 为好友分组增加好友
     */
    @JSMethod
    public void addFriendsToFriendGroup(String groupName, List<String> userIDList, final JSCallback jsCallback) {
        // Reports a list of operation results converted to JSON, in the same form as
        // createFriendGroup.
        V2TIMManager.getFriendshipManager().addFriendsToFriendGroup(groupName, userIDList,
            new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
                public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                    CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResults), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
            });
    }

    /**
     * 为好友分组删除好友
     */
    @JSMethod
    public void deleteFriendsFromFriendGroup(String groupName, List<String> userIDList, final JSCallback jsCallback) {
        // Mirrors addFriendsToFriendGroup but removes the listed users from the named group.
        V2TIMManager.getFriendshipManager().deleteFriendsFromFriendGroup(groupName, userIDList,
            new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
                public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                    CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResults), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
            });
    }

}
