package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMUserInfo: a user's public profile. */
public class V2TIMUserInfo {
    private String userID; public String getUserID() { return userID; } public void setUserID(String v) { userID = v; }
    private String nickName; public String getNickName() { return nickName; } public void setNickName(String v) { nickName = v; }
    private String faceUrl; public String getFaceUrl() { return faceUrl; } public void setFaceUrl(String v) { faceUrl = v; }
}
