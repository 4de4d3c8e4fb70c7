package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMFriendAddApplication: a request to add a friend. */
public class V2TIMFriendAddApplication {
    public String userID, friendRemark, addWording;
}
