package com.tencent.imsdk.v2;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the IM SDK's V2TIMGroupApplication: a request to join a group. */
public class V2TIMGroupApplication {
    public String groupID, fromUser, requestMsg;
    public long addTime;
    final Set<String> readBy = new HashSet<>(); // who has read it (not for JS)
}
