package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMFriendCheckResult: the relation with one user (resultType: V2TIMManager.REL_*). */
public class V2TIMFriendCheckResult {
    public String userID;
    public int resultCode, resultType;
}
