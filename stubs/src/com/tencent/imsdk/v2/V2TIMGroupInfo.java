/*
 * Holds a group's profile as plain fields, with one getter and one setter each; V2TIMGroupManager
 * copies it into the views it returns and fills in memberCount, role and recvOpt for the caller.
 */
package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMGroupInfo: a group's profile; role and recvOpt are the reader's own. */
public class V2TIMGroupInfo {
    private String groupID;
    private String groupType;
    private String groupName;
    private String notification;
    private String introduction;
    private String faceUrl;
    private String owner;
    private Integer groupAddOpt;
    private int memberCount;
    private long createTime;
    private int role;
    private int recvOpt;

    public String getGroupID() { return groupID; }
    public void setGroupID(String groupID) { this.groupID = groupID; }
    public String getGroupType() { return groupType; }
    public void setGroupType(String groupType) { this.groupType = groupType; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getNotification() { return notification; }
    public void setNotification(String notification) { this.notification = notification; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public Integer getGroupAddOpt() { return groupAddOpt; }
    public void setGroupAddOpt(Integer groupAddOpt) { this.groupAddOpt = groupAddOpt; }
    public int getMemberCount() { return memberCount; }
    public void setMemberCount(int memberCount) { this.memberCount = memberCount; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public int getRecvOpt() { return recvOpt; }
    public void setRecvOpt(int recvOpt) { this.recvOpt = recvOpt; }
}
