package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMGroupMemberFullInfo: a group member with role, mute end and join time (seconds). */
public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    private int role; public int getRole() { return role; } public void setRole(int v) { role = v; }
    private long muteUntil; public long getMuteUntil() { return muteUntil; } public void setMuteUntil(long v) { muteUntil = v; }
    private long joinTime; public long getJoinTime() { return joinTime; } public void setJoinTime(long v) { joinTime = v; }
}
