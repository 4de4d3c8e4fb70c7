package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMGroupMemberChangeInfo: a member's new mute time (seconds, 0: unmuted). */
public class V2TIMGroupMemberChangeInfo {
    public String userID;
    public long muteTime;
}
