package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMMessage: a message: C2C when userID is set, group when groupID is set; timestamp in seconds. */
public class V2TIMMessage {
    public String msgID, sender, userID, groupID, text;
    public long timestamp;
    public byte[] customData;
}
