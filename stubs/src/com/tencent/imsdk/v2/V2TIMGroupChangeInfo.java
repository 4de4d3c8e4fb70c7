package com.tencent.imsdk.v2;

/** Stand-in for the IM SDK's V2TIMGroupChangeInfo: one changed group field (type: V2TIMManager.CHANGE_*). */
public class V2TIMGroupChangeInfo {
    public int type;
    public String value;
}
