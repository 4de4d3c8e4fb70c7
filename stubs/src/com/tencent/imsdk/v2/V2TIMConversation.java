package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMConversation: a conversation of one user (type: V2TIMManager.CONV_*). */
public class V2TIMConversation {
    public String conversationID, userID, groupID, showName;
    public int type, unreadCount;
    public V2TIMMessage lastMessage;
}
