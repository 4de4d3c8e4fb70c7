package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMFriendApplication: a friend request as one side sees it (type: V2TIMManager.APP_*). */
public class V2TIMFriendApplication {
    public String userID, addWording;
    public long addTime;
    public int type;
}
