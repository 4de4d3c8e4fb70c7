package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMSDKListener: connection and own-profile events. */
public abstract class V2TIMSDKListener {
    public void onConnecting() {}
    public void onConnectSuccess() {}
    public void onSelfInfoUpdated(V2TIMUserFullInfo info) {}
}
