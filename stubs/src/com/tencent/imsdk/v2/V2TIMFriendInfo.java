package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the IM SDK's V2TIMFriendInfo: a friend in the reader's list. */
public class V2TIMFriendInfo {
    public String userID, friendRemark;
    public List<String> friendGroups;
    public V2TIMUserFullInfo userProfile;
}
