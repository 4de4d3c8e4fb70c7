package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the IM SDK's V2TIMConversationListener: sync at login and conversation changes. */
public abstract class V2TIMConversationListener {
    public void onSyncServerStart() {}
    public void onSyncServerFinish() {}
    public void onSyncServerFailed() {}
    public void onNewConversation(List<V2TIMConversation> conversationList) {}
    public void onConversationChanged(List<V2TIMConversation> conversationList) {}
}
