package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the IM SDK's V2TIMFriendApplicationResult: the reader's friend requests. */
public class V2TIMFriendApplicationResult {
    public int unreadCount;
    public List<V2TIMFriendApplication> friendApplicationList;
}
