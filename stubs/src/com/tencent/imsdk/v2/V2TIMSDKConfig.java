package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMSDKConfig: initSDK's options (the in-memory service needs none). */
public class V2TIMSDKConfig {
}
