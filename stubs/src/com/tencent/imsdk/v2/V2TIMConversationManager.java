package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.tencent.imsdk.v2.V2TIMManager.*;

/** Stand-in for the IM SDK's V2TIMConversationManager: each user's conversations, the latest one last in the map. */
public class V2TIMConversationManager {
    final List<V2TIMConversationListener> listeners = new ArrayList<>();
    private final Map<String, Map<String, V2TIMConversation>> convs = new HashMap<>();

    /** Puts message into owner's conversation with its peer or group and raises the conversation event. */
    void add(String owner, V2TIMMessage message, boolean unread) {
        Map<String, V2TIMConversation> conversations = convs.computeIfAbsent(owner, newOwner -> new LinkedHashMap<>());
        String peer = message.groupID != null ? message.groupID : owner.equals(message.sender) ? message.userID : message.sender;
        String conversationID = (message.groupID != null ? "group_" : "c2c_") + peer;
        V2TIMConversation previous = conversations.remove(conversationID), conversation = new V2TIMConversation();
        conversation.conversationID = conversationID;
        conversation.type = message.groupID != null ? CONV_GROUP : CONV_C2C;
        conversation.groupID = message.groupID;
        conversation.userID = message.groupID != null ? null : peer;
        // A one-to-one conversation is named by the peer's nickname, or failing that the peer's
        // ID, unlike the IM SDK, which shows the friend remark first when one is set.
        conversation.showName = message.groupID != null ? GROUPS.group(peer).info.getGroupName() : users.get(peer).getNickName();
        conversation.showName = conversation.showName != null ? conversation.showName : peer;
        conversation.unreadCount = (previous == null ? 0 : previous.unreadCount) + (unread ? 1 : 0);
        conversation.lastMessage = message;
        conversations.put(conversationID, conversation);
        List<V2TIMConversation> conversationList = Collections.singletonList(conversation);
        if (previous == null) raise(owner, listeners, "onNewConversation", listener -> listener.onNewConversation(conversationList));
        else raise(owner, listeners, "onConversationChanged", listener -> listener.onConversationChanged(conversationList));
    }

    public void setConversationListener(V2TIMConversationListener listener) { set(listeners, listener); }

    /** nextSeq: an offset into the list, the latest conversation first. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        run("getConversationList " + nextSeq + " " + count, callback, () -> {
            List<V2TIMConversation> all = new ArrayList<>(convs.getOrDefault(requireLoginUser(), Collections.emptyMap()).values());
            Collections.reverse(all);
            // nextSeq is read as a plain index into the newest-first list, whereas the IM SDK
            // treats it as an opaque cursor taken from the previous page's answer.
            int from = (int) Math.min(nextSeq, all.size()), end = Math.min(all.size(), from + count);
            V2TIMConversationResult result = new V2TIMConversationResult();
            result.conversationList = new ArrayList<>(all.subList(from, end));
            result.nextSeq = end;
            result.finished = end == all.size();
            return result;
        });
    }
}
