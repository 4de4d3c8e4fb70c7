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
    private static class Invitation {
        V2TIMSignalingInfo info;
        Set<String> open;
        long end;
    }

    private final List<V2TIMSignalingListener> listeners = new ArrayList<>();
    private final Map<String, Invitation> invites = new HashMap<>();

    public void addSignalingListener(V2TIMSignalingListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) { listeners.remove(listener); }

    /** Answers the invite id; timeout in seconds, 0: none. */
    public String invite(String invitee, String data, int timeout, V2TIMCallback callback) {
        return start(null, Collections.singletonList(invitee), data, timeout, callback);
    }

    /** The invitees must be members of the group. */
    public String inviteInGroup(String groupID, List<String> inviteeList, String data, int timeout, V2TIMCallback callback) {
        return start(groupID, inviteeList, data, timeout, callback);
    }

    private String start(String groupID, List<String> list, String data, int timeout, V2TIMCallback callback) {
        return run("invite " + list + (groupID == null ? "" : " in " + groupID), callback, () -> {
            String loginUser = requireLoginUser();
            need(!list.contains(loginUser), ERR_INVALID_PARAM);
            for (String invitee : list) if (groupID != null) GROUPS.member(GROUPS.group(groupID), invitee);
            Invitation invitation = new Invitation();
            V2TIMSignalingInfo signalingInfo = invitation.info = new V2TIMSignalingInfo();
            signalingInfo.inviteID = "invite" + ++seq;
            signalingInfo.inviter = loginUser;
            signalingInfo.groupID = groupID;
            signalingInfo.inviteeList = new ArrayList<>(list);
            signalingInfo.data = data;
            signalingInfo.timeout = timeout;
            invitation.open = new LinkedHashSet<>(list);
            invitation.end = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0;
            message(null, JSON.toJSONString(signalingInfo).getBytes(), groupID == null ? list.get(0) : null, groupID);
            invites.put(signalingInfo.inviteID, invitation);
            raiseAll(list, listeners, "onReceiveNewInvitation", listener -> listener.onReceiveNewInvitation(signalingInfo.inviteID, loginUser, groupID, signalingInfo.inviteeList, data));
            return signalingInfo.inviteID;
        });
    }

    /** The open invitation; one past its deadline is closed with onInvitationTimeout and fails. */
    private Invitation openInvitation(String inviteID) {
        requireLoginUser();
        Invitation invitation = invites.get(inviteID);
        need(invitation != null && !invitation.open.isEmpty(), ERR_NOT_FOUND);
        // Unlike the IM SDK, which raises onInvitationTimeout by itself once the timeout has
        // passed, this stub notices an expired invitation only when a later cancel, accept or
        // reject looks it up. Until then no one hears of the timeout.
        if (invitation.end > 0 && System.currentTimeMillis() >= invitation.end) {
            List<String> left = new ArrayList<>(invitation.open), receivers = new ArrayList<>(left);
            invitation.open.clear();
            receivers.add(invitation.info.inviter);
            raiseAll(receivers, listeners, "onInvitationTimeout", listener -> listener.onInvitationTimeout(inviteID, left));
            throw new Err(ERR_TIMEOUT);
        }
        return invitation;
    }

    /** Only the inviter cancels; the invitees who have not answered hear of it. */
    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        act("cancel " + inviteID, callback, () -> {
            Invitation invitation = openInvitation(inviteID);
            need(invitation.info.inviter.equals(loginUser), ERR_NO_PERMISSION);
            raiseAll(invitation.open, listeners, "onInvitationCancelled", listener -> listener.onInvitationCancelled(inviteID, invitation.info.inviter, data));
            invitation.open.clear();
        });
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) { answer(inviteID, data, true, callback); }

    public void reject(String inviteID, String data, V2TIMCallback callback) { answer(inviteID, data, false, callback); }

    /** An invitee answers once; the inviter and the other invitees hear of it. */
    private void answer(String inviteID, String data, boolean yes, V2TIMCallback callback) {
        act((yes ? "accept " : "reject ") + inviteID, callback, () -> {
            Invitation invitation = openInvitation(inviteID);
            String invitee = loginUser;
            need(invitation.open.remove(invitee), ERR_NOT_FOUND);
            List<String> receivers = new ArrayList<>(invitation.info.inviteeList);
            receivers.remove(invitee);
            receivers.add(0, invitation.info.inviter);
            if (yes) raiseAll(receivers, listeners, "onInviteeAccepted", listener -> listener.onInviteeAccepted(inviteID, invitee, data));
            else raiseAll(receivers, listeners, "onInviteeRejected", listener -> listener.onInviteeRejected(inviteID, invitee, data));
        });
    }

    /** The invitation in the stored message with msg's msgID; null for any other message. */
    public V2TIMSignalingInfo getSignalingInfo(V2TIMMessage msg) {
        V2TIMMessage storedMessage = msg == null ? null : msgs.get(msg.msgID);
        V2TIMSignalingInfo signalingInfo = null;
        try {
            if (storedMessage != null && storedMessage.customData != null) signalingInfo = JSON.parseObject(new String(storedMessage.customData), V2TIMSignalingInfo.class);
        } catch (RuntimeException e) {
            signalingInfo = null;
        }
        if (signalingInfo != null && !invites.containsKey(signalingInfo.inviteID)) signalingInfo = null;
        say("getSignalingInfo " + (storedMessage == null ? null : storedMessage.msgID) + " -> " + (signalingInfo == null ? null : signalingInfo.inviteID));
        return signalingInfo;
    }
}
