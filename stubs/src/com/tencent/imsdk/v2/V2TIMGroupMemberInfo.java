package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMGroupMemberInfo: a group member as events name it. */
public class V2TIMGroupMemberInfo extends V2TIMUserInfo {
    private String nameCard;

    public String getNameCard() { return nameCard; }
    public void setNameCard(String nameCard) { this.nameCard = nameCard; }
}
