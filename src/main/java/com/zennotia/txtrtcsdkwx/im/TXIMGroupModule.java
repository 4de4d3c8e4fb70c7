/*
 * Exposes the IM SDK's group manager to Weex JavaScript: creating groups, reading and editing
 * group and member data, moderation, invitations and join requests. It keeps no fields and
 * registers no listener, so each method stands alone. Object arguments are rebuilt into SDK beans
 * with JSON.toJavaObject, and the result is reported through CallbackUtil.onCallback. That is code
 * 0 with the result (JSON-converted unless it is a plain ID string), or the SDK code with its
 * description.
 */
package com.zennotia.txtrtcsdkwx.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.zennotia.txtrtcsdkwx.common.util.CallbackUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组模块
 */
public class TXIMGroupModule extends WXModule {

    /**
     * V2TIMCallback 的回调
     */
    private V2TIMCallback v2TIMCallback(final JSCallback jsCallback){
        // Result-less SDK operations report code 0 with a null payload on success. On failure the
        // description sits in the payload slot, so JavaScript must check the code.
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
     * 创建群
     */
    @JSMethod
    public void createGroup(JSONObject jsonObject, JSONArray jsonArray, final JSCallback jsCallback) {
        // Keys in the JS object are matched to V2TIMGroupInfo properties by name. Unknown keys are
        // ignored, and missing ones keep their defaults.
        V2TIMGroupInfo v2TIMGroupInfo = JSON.toJavaObject(jsonObject, V2TIMGroupInfo.class);
        // Starting from an empty list means a null or empty jsonArray still gives the SDK a
        // non-null, empty member list rather than null.
        List<V2TIMCreateGroupMemberInfo> v2TIMCreateGroupMemberInfos = new ArrayList<>();

        // The null check comes first so that size() is never called on a missing array.
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int index = 0; index < jsonArray.size(); index++) {
                JSONObject jsonObjectItem = jsonArray.getJSONObject(index);
                // Each element is read as a JSON object and mapped on its own. For a two-element
                // array, index 0 and then 1 add two member infos in the array's order.
                V2TIMCreateGroupMemberInfo v2TIMCreateGroupMemberInfo = JSON.toJavaObject(jsonObjectItem, V2TIMCreateGroupMemberInfo.class);
                v2TIMCreateGroupMemberInfos.add(v2TIMCreateGroupMemberInfo);
            }
        }

        V2TIMManager.getGroupManager().createGroup(v2TIMGroupInfo, v2TIMCreateGroupMemberInfos,
            new V2TIMValueCallback<String>() {
                @Override
                public void onSuccess(String groupId) {
                    // The SDK returns the new group's ID as a string, which is sent as it is,
                    // without JSON conversion.
                    CallbackUtil.onCallback(0, groupId, jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
        });
    }

    /**
     * 获取加入的群列表
     */
    @JSMethod
    public void getJoinedGroupList(final JSCallback jsCallback) {
        // The list of joined-group beans is converted with JSON.toJSON so JavaScript receives an
        // array of objects.
        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
                public void onSuccess(List<V2TIMGroupInfo> groupList) {
                    CallbackUtil.onCallback(0, JSON.toJSON(groupList), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
        });
    }

    /**
     * 获取群资料
     * @param groupIDList 需要操作的群 ID 列表
     */
    @JSMethod
    public void getGroupsInfo(List<String> groupIDList, final JSCallback jsCallback) {

        // The ID list is forwarded unchanged, and the per-group result list is converted to JSON.
        V2TIMManager.getGroupManager().getGroupsInfo(groupIDList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
                public void onSuccess(List<V2TIMGroupInfoResult> groupResultList) {
                    CallbackUtil.onCallback(0, JSON.toJSON(groupResultList), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
        });
    }

    /**
     * 设置群的资料
     */
    @JSMethod
    public void setGroupInfo(JSONObject jsonObject, JSCallback callback) {

        // The same property-name mapping as in createGroup applies, and only success or failure is
        // reported.
        V2TIMGroupInfo v2TIMGroupInfo = JSON.toJavaObject(jsonObject, V2TIMGroupInfo.class);
        V2TIMManager.getGroupManager().setGroupInfo(v2TIMGroupInfo, v2TIMCallback(callback));
    }

    /**
     *接收群消息的选项
     * @param opt 消息选项
     */
    @JSMethod
    public void setReceiveMessageOpt(String groupID, int opt, final JSCallback callback) {

        // opt is forwarded as a raw int; the SDK decides what each value means.
        V2TIMManager.getGroupManager().setReceiveMessageOpt(groupID, opt, v2TIMCallback(callback));
    }

    /**
     * 获取群成员列表
     * @param nextSeq 分页拉取标志
     */
    @JSMethod
    public void getGroupMemberList(String groupId, int filter, long nextSeq, final JSCallback jsCallback) {

        // filter and nextSeq pass through unchanged. No paging state is kept here, so the caller
        // must carry the sequence between calls.
        V2TIMManager.getGroupManager().getGroupMemberList(groupId, filter, nextSeq,
            new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                @Override
                public void onSuccess(V2TIMGroupMemberInfoResult memberResult) {
                    CallbackUtil.onCallback(0, JSON.toJSON(memberResult), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
            });
    }

    /**
     * 获取群成员的详细资料
     */
    @JSMethod
    public void getGroupMembersInfo(String groupID, List<String> memberList, final JSCallback jsCallback) {
        // Member IDs go to the SDK as given, and the full member info list is converted to JSON.
        V2TIMManager.getGroupManager().getGroupMembersInfo(groupID, memberList,
            new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
                @Override
                public void onSuccess(List<V2TIMGroupMemberFullInfo> memberInfoList) {
                    CallbackUtil.onCallback(0, JSON.toJSON(memberInfoList), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
        });
    }

    /**
     * 设置群成员资料
     */
    @JSMethod
    public void setGroupMemberInfo(String groupID, JSONObject jsonObject, JSCallback callback) {

        // The group ID comes as a separate argument, and only the member fields are built from the
        // JS object.
        V2TIMGroupMemberFullInfo v2TIMGroupMemberFullInfo = JSON.toJavaObject(jsonObject, V2TIMGroupMemberFullInfo.class);
        V2TIMManager.getGroupManager().setGroupMemberInfo(groupID, v2TIMGroupMemberFullInfo, v2TIMCallback(callback));
    }

    /**
     * 禁言群成员
     */
    @JSMethod
    public void muteGroupMember(String groupID, String userID, int seconds, final JSCallback callback) {

        // seconds is forwarded unchanged; its handling, including zero or negative values, is left
        // to the SDK.
        V2TIMManager.getGroupManager().muteGroupMember(groupID, userID, seconds, v2TIMCallback(callback));
    }

    /**
     * 踢掉群成员
     */
    @JSMethod
    public void kickGroupMember(String groupID, List<String> memberList, String reason, final JSCallback jsCallback) {
        // The reason string is passed through. Per-member operation results come back as a
        // JSON-converted list.
        V2TIMManager.getGroupManager().kickGroupMember(groupID, memberList, reason,
            new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
                public void onSuccess(List<V2TIMGroupMemberOperationResult> resultList) {
                    CallbackUtil.onCallback(0, JSON.toJSON(resultList), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
        });
    }

    /**
     *设置/取消管理员
     */
    @JSMethod
    public void setGroupMemberRole(String groupID, String userID, int role, final JSCallback callback) {

        // role is a raw int whose meaning the SDK defines; the result is only success or failure.
        V2TIMManager.getGroupManager().setGroupMemberRole(groupID, userID, role, v2TIMCallback(callback));
    }

    /**
     * 转让群
     */
    @JSMethod
    public void transferGroupOwner(String groupID, String userID, final JSCallback callback) {

        // Only the group and the target user are needed, and the result is only success or
        // failure.
        V2TIMManager.getGroupManager().transferGroupOwner(groupID, userID, v2TIMCallback(callback));
    }

    /**
     * 邀请用户加入群
     */
    @JSMethod
    public void inviteUserToGroup(String groupID, List<String> userList, final JSCallback jsCallback) {
        // Uses the same result-list form as kickGroupMember, converted to JSON.
        V2TIMManager.getGroupManager().inviteUserToGroup(groupID, userList,
            new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
                @Override
                public void onSuccess(List<V2TIMGroupMemberOperationResult> resultList) {
                    CallbackUtil.onCallback(0, JSON.toJSON(resultList), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
            });
    }

    /**
     * 获取群申请列表
     */
    @JSMethod
    public void getGroupApplicationList(final JSCallback jsCallback) {

        // Takes no filter, and the SDK's application result object is converted to JSON before it
        // is reported.
        V2TIMManager.getGroupManager().getGroupApplicationList( new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onSuccess(V2TIMGroupApplicationResult groupApplicationResult) {
                CallbackUtil.onCallback(0, JSON.toJSON(groupApplicationResult), jsCallback);
            }
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }
        });
    }

    /**
     * 同意入群申请
     */
    @JSMethod
    public void acceptGroupApplication(JSONObject jsonObject, String reason, final JSCallback callback) {

        // The application object JavaScript received earlier is rebuilt as a V2TIMGroupApplication
        // and sent back with the reason.
        V2TIMGroupApplication v2TIMGroupApplication = JSON.toJavaObject(jsonObject, V2TIMGroupApplication.class);
        V2TIMManager.getGroupManager().acceptGroupApplication(v2TIMGroupApplication, reason, v2TIMCallback(callback));
    }

    /**
     * 拒绝入群申请
     */
    @JSMethod
    public void refuseGroupApplication(JSONObject jsonObject, String reason, final JSCallback callback) {

        // Same conversion as in acceptGroupApplication, for rejecting a request.
        V2TIMGroupApplication v2TIMGroupApplication = JSON.toJavaObject(jsonObject, V2TIMGroupApplication.class);
        V2TIMManager.getGroupManager().refuseGroupApplication(v2TIMGroupApplication, reason, v2TIMCallback(callback));
    }

    /**
     * 群申请列表中的所有申请已读
     */
    @JSMethod
    public void setGroupApplicationRead(final JSCallback callback) {

        // Applies to the whole application list, so only the callback is passed.
        V2TIMManager.getGroupManager().setGroupApplicationRead(v2TIMCallback(callback));
    }

}
