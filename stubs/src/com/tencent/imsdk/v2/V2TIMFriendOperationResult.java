package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMFriendOperationResult: one user's outcome of a friend operation (0 or an error code). */
public class V2TIMFriendOperationResult {
    public String userID, resultInfo;
    public int resultCode;
}
