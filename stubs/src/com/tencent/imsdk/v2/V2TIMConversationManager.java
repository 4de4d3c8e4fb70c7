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

    /** Puts m into owner's conversation with its peer or group and raises the conversation event. */
    void add(String owner, V2TIMMessage m, boolean unread) {
        Map<String, V2TIMConversation> cs = convs.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        String peer = m.groupID != null ? m.groupID : owner.equals(m.sender) ? m.userID : m.sender;
        String id = (m.groupID != null ? "group_" : "c2c_") + peer;
        V2TIMConversation o = cs.remove(id), c = new V2TIMConversation();
        c.conversationID = id;
        c.type = m.groupID != null ? CONV_GROUP : CONV_C2C;
        c.groupID = m.groupID;
        c.userID = m.groupID != null ? null : peer;
        c.showName = m.groupID != null ? GROUPS.group(peer).info.getGroupName() : users.get(peer).getNickName();
        c.showName = c.showName != null ? c.showName : peer;
        c.unreadCount = (o == null ? 0 : o.unreadCount) + (unread ? 1 : 0);
        c.lastMessage = m;
        cs.put(id, c);
        List<V2TIMConversation> l = Collections.singletonList(c);
        if (o == null) raise(owner, listeners, "onNewConversation", x -> x.onNewConversation(l));
        else raise(owner, listeners, "onConversationChanged", x -> x.onConversationChanged(l));
    }

    public void setConversationListener(V2TIMConversationListener l) { set(listeners, l); }

    /** nextSeq: an offset into the list, the latest conversation first. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> cb) {
        run("getConversationList " + nextSeq + " " + count, cb, () -> {
            List<V2TIMConversation> all = new ArrayList<>(convs.getOrDefault(requireLoginUser(), Collections.emptyMap()).values());
            Collections.reverse(all);
            int from = (int) Math.min(nextSeq, all.size()), end = Math.min(all.size(), from + count);
            V2TIMConversationResult r = new V2TIMConversationResult();
            r.conversationList = new ArrayList<>(all.subList(from, end));
            r.nextSeq = end;
            r.finished = end == all.size();
            return r;
        });
    }
}
