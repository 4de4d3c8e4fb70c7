package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the IM SDK's V2TIMSignalingInfo: an invitation, carried as JSON in a custom message. */
public class V2TIMSignalingInfo {
    public String inviteID, inviter, groupID, data;
    public List<String> inviteeList;
    public int timeout;
}
