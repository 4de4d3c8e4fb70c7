package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMCreateGroupMemberInfo: a member named when a group is created (role: V2TIMManager.ROLE_*). */
public class V2TIMCreateGroupMemberInfo {
    public String userID;
    public int role;
}
