/*
 * Plain holder of user ID, nickname and avatar URL; unset fields read null.
 */
package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMUserInfo: a user's public profile. */
public class V2TIMUserInfo {
    private String userID;
    private String nickName;
    private String faceUrl;

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
}
