package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the IM SDK's V2TIMFriendGroup: a named group of friends. */
public class V2TIMFriendGroup {
    public String name;
    public int friendCount;
    public List<String> friendIDList;
}
