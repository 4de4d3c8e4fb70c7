package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMGroupInfo: a group's profile; role and recvOpt are the reader's own. */
public class V2TIMGroupInfo {
    private String groupID; public String getGroupID() { return groupID; } public void setGroupID(String v) { groupID = v; }
    private String groupType; public String getGroupType() { return groupType; } public void setGroupType(String v) { groupType = v; }
    private String groupName; public String getGroupName() { return groupName; } public void setGroupName(String v) { groupName = v; }
    private String notification; public String getNotification() { return notification; } public void setNotification(String v) { notification = v; }
    private String introduction; public String getIntroduction() { return introduction; } public void setIntroduction(String v) { introduction = v; }
    private String faceUrl; public String getFaceUrl() { return faceUrl; } public void setFaceUrl(String v) { faceUrl = v; }
    private String owner; public String getOwner() { return owner; } public void setOwner(String v) { owner = v; }
    private Integer groupAddOpt; public Integer getGroupAddOpt() { return groupAddOpt; } public void setGroupAddOpt(Integer v) { groupAddOpt = v; }
    private int memberCount; public int getMemberCount() { return memberCount; } public void setMemberCount(int v) { memberCount = v; }
    private long createTime; public long getCreateTime() { return createTime; } public void setCreateTime(long v) { createTime = v; }
    private int role; public int getRole() { return role; } public void setRole(int v) { role = v; }
    private int recvOpt; public int getRecvOpt() { return recvOpt; } public void setRecvOpt(int v) { recvOpt = v; }
}
