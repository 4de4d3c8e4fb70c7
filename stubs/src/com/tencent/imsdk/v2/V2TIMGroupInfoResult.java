package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMGroupInfoResult: one answer of getGroupsInfo. */
public class V2TIMGroupInfoResult {
    int resultCode;
    String resultMessage;
    V2TIMGroupInfo groupInfo;

    public int getResultCode() { return resultCode; }
    public String getResultMessage() { return resultMessage; }
    public V2TIMGroupInfo getGroupInfo() { return groupInfo; }
}
