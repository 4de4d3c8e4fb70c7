package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMGroupMemberOperationResult: one member's outcome of invite or kick (result: V2TIMManager.OP_*). */
public class V2TIMGroupMemberOperationResult {
    public String memberID;
    public int result;
}
