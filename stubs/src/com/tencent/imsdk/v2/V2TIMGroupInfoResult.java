package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMGroupInfoResult: one answer of getGroupsInfo. */
public class V2TIMGroupInfoResult {
    int resultCode; public int getResultCode() { return resultCode; }
    String resultMessage; public String getResultMessage() { return resultMessage; }
    V2TIMGroupInfo groupInfo; public V2TIMGroupInfo getGroupInfo() { return groupInfo; }
}
