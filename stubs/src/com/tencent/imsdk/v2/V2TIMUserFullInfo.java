package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMUserFullInfo: a user's whole profile (allowType: V2TIMManager.ALLOW_*). */
public class V2TIMUserFullInfo extends V2TIMUserInfo {
    private String selfSignature; public String getSelfSignature() { return selfSignature; } public void setSelfSignature(String v) { selfSignature = v; }
    private Integer allowType; public Integer getAllowType() { return allowType; } public void setAllowType(Integer v) { allowType = v; }
}
