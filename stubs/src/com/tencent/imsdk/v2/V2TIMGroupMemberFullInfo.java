package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMGroupMemberFullInfo: a group member with role, mute end and join time (seconds). */
public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    private int role;
    private long muteUntil;
    private long joinTime;

    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public long getMuteUntil() { return muteUntil; }
    public void setMuteUntil(long muteUntil) { this.muteUntil = muteUntil; }
    public long getJoinTime() { return joinTime; }
    public void setJoinTime(long joinTime) { this.joinTime = joinTime; }
}
