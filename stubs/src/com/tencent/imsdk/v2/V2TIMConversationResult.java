package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the IM SDK's V2TIMConversationResult: a page of conversations. */
public class V2TIMConversationResult {
    public long nextSeq;
    public boolean finished;
    public List<V2TIMConversation> conversationList;
}
