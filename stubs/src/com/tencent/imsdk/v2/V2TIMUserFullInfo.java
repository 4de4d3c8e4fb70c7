package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMUserFullInfo: a user's whole profile (allowType: V2TIMManager.ALLOW_*). */
public class V2TIMUserFullInfo extends V2TIMUserInfo {
    private String selfSignature;
    private Integer allowType;

    public String getSelfSignature() { return selfSignature; }
    public void setSelfSignature(String selfSignature) { this.selfSignature = selfSignature; }
    public Integer getAllowType() { return allowType; }
    public void setAllowType(Integer allowType) { this.allowType = allowType; }
}
