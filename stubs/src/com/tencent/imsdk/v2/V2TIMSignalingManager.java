package com.tencent.imsdk.v2;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.tencent.imsdk.v2.V2TIMManager.*;

/**
 * Stand-in for the IM SDK's V2TIMSignalingManager: invitations. One travels as a custom message (C2C,
 * or to the group) whose data is the invitation as JSON; getSignalingInfo reads it back.
 */
public class V2TIMSignalingManager {
    /** An invitation, the invitees who have not answered, and its deadline (ms, 0: none). */
    private static class I {
        V2TIMSignalingInfo s;
        Set<String> open;
        long end;
    }

    private final List<V2TIMSignalingListener> listeners = new ArrayList<>();
    private final Map<String, I> invites = new HashMap<>();

    public void addSignalingListener(V2TIMSignalingListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeSignalingListener(V2TIMSignalingListener l) { listeners.remove(l); }

    /** Answers the invite id; timeout in seconds, 0: none. */
    public String invite(String invitee, String data, int timeout, V2TIMCallback cb) {
        return start(null, Collections.singletonList(invitee), data, timeout, cb);
    }

    /** The invitees must be members of the group. */
    public String inviteInGroup(String groupID, List<String> inviteeList, String data, int timeout, V2TIMCallback cb) {
        return start(groupID, inviteeList, data, timeout, cb);
    }

    private String start(String groupID, List<String> list, String data, int timeout, V2TIMCallback cb) {
        return run("invite " + list + (groupID == null ? "" : " in " + groupID), cb, () -> {
            String loginUser = requireLoginUser();
            need(!list.contains(loginUser), ERR_INVALID_PARAM);
            for (String u : list) if (groupID != null) GROUPS.member(GROUPS.group(groupID), u);
            I i = new I();
            V2TIMSignalingInfo s = i.s = new V2TIMSignalingInfo();
            s.inviteID = "invite" + ++seq;
            s.inviter = loginUser;
            s.groupID = groupID;
            s.inviteeList = new ArrayList<>(list);
            s.data = data;
            s.timeout = timeout;
            i.open = new LinkedHashSet<>(list);
            i.end = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0;
            message(null, JSON.toJSONString(s).getBytes(), groupID == null ? list.get(0) : null, groupID);
            invites.put(s.inviteID, i);
            raiseAll(list, listeners, "onReceiveNewInvitation", x -> x.onReceiveNewInvitation(s.inviteID, loginUser, groupID, s.inviteeList, data));
            return s.inviteID;
        });
    }

    /** The open invitation; one past its deadline is closed with onInvitationTimeout and fails. */
    private I open(String id) {
        requireLoginUser();
        I i = invites.get(id);
        need(i != null && !i.open.isEmpty(), ERR_NOT_FOUND);
        if (i.end > 0 && System.currentTimeMillis() >= i.end) {
            List<String> left = new ArrayList<>(i.open), to = new ArrayList<>(left);
            i.open.clear();
            to.add(i.s.inviter);
            raiseAll(to, listeners, "onInvitationTimeout", x -> x.onInvitationTimeout(id, left));
            throw new Err(ERR_TIMEOUT);
        }
        return i;
    }

    /** Only the inviter cancels; the invitees who have not answered hear of it. */
    public void cancel(String inviteID, String data, V2TIMCallback cb) {
        act("cancel " + inviteID, cb, () -> {
            I i = open(inviteID);
            need(i.s.inviter.equals(loginUser), ERR_NO_PERMISSION);
            raiseAll(i.open, listeners, "onInvitationCancelled", x -> x.onInvitationCancelled(inviteID, i.s.inviter, data));
            i.open.clear();
        });
    }

    public void accept(String inviteID, String data, V2TIMCallback cb) { answer(inviteID, data, true, cb); }

    public void reject(String inviteID, String data, V2TIMCallback cb) { answer(inviteID, data, false, cb); }

    /** An invitee answers once; the inviter and the other invitees hear of it. */
    private void answer(String inviteID, String data, boolean yes, V2TIMCallback cb) {
        act((yes ? "accept " : "reject ") + inviteID, cb, () -> {
            I i = open(inviteID);
            String by = loginUser;
            need(i.open.remove(by), ERR_NOT_FOUND);
            List<String> to = new ArrayList<>(i.s.inviteeList);
            to.remove(by);
            to.add(0, i.s.inviter);
            if (yes) raiseAll(to, listeners, "onInviteeAccepted", x -> x.onInviteeAccepted(inviteID, by, data));
            else raiseAll(to, listeners, "onInviteeRejected", x -> x.onInviteeRejected(inviteID, by, data));
        });
    }

    /** The invitation in the stored message with msg's msgID; null for any other message. */
    public V2TIMSignalingInfo getSignalingInfo(V2TIMMessage msg) {
        V2TIMMessage m = msg == null ? null : msgs.get(msg.msgID);
        V2TIMSignalingInfo s = null;
        try {
            if (m != null && m.customData != null) s = JSON.parseObject(new String(m.customData), V2TIMSignalingInfo.class);
        } catch (RuntimeException e) {
            s = null;
        }
        if (s != null && !invites.containsKey(s.inviteID)) s = null;
        say("getSignalingInfo " + (m == null ? null : m.msgID) + " -> " + (s == null ? null : s.inviteID));
        return s;
    }
}
