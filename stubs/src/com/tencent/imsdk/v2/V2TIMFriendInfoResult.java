package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMFriendInfoResult: one answer of getFriendsInfo (relation: V2TIMManager.REL_*). */
public class V2TIMFriendInfoResult {
    public int resultCode, relation;
    public String resultInfo;
    public V2TIMFriendInfo friendInfo;
}
