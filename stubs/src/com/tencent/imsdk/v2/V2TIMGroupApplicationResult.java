package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the IM SDK's V2TIMGroupApplicationResult: the join requests the reader handles. */
public class V2TIMGroupApplicationResult {
    public int unreadCount;
    public List<V2TIMGroupApplication> groupApplicationList;
}
