package com.zennotia.txtrtcsdkwx.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J22..J33: the five IM modules as the start registers them, on the in-memory IM service. */
@RunWith(RobolectricTestRunner.class)
public class TXIMModulesTest {
    private Page p;

    @Before
    public void start() throws Exception {
        p = new Page();
        r("SdkWX.initSDK [1400000001, {}, 'sdk']");
    }

    /** Plays "Module.method [args]" on TXIM-Module; ' stands for ". */
    private Object r(String s) throws Exception { return p.run("TXIM-" + s.replace('\'', '"')); }

    private JSONObject res() {
        for (int i = p.got.size() - 1; ; i--) {
            JSONObject o = (JSONObject) JSON.toJSON(p.got.get(i));
            if (o.containsKey("code")) return o;
        }
    }

    private int code() { return res().getIntValue("code"); }
    private JSONArray list() { return res().getJSONArray("data"); }
    private JSONObject obj() { return res().getJSONObject("data"); }
    private JSONObject ev(String name) { return p.event(name).getJSONObject("data"); }
    private JSONArray evs(String name) { return p.event(name).getJSONArray("data"); }

    private int count(String event) {
        int n = 0;
        for (Object o : p.got) if (event.equals(((JSONObject) JSON.toJSON(o)).get("event"))) n++;
        return n;
    }

    private void in(String user) throws Exception {
        r("SdkWX.login ['" + user + "', 'sig', 'cb']");
        assertEquals(0, code());
    }

    @Test
    public void j22InitLoginLogoutStatus() throws Exception {
        r("SdkWX.unInitSDK []");
        r("SdkWX.login ['j22a', 'sig', 'cb']");
        assertEquals(9001, code());
        assertEquals(true, r("SdkWX.initSDK [1400000001, {}, 'sdk']"));
        in("j22a");
        assertNotNull(p.event("onConnecting"));
        assertNotNull(p.event("onConnectSuccess"));
        assertEquals("j22a", r("SdkWX.getLoginUser []"));
        assertEquals(1, r("SdkWX.getLoginStatus []"));
        r("SdkWX.logout ['cb']");
        assertEquals(0, code());
        assertNull(r("SdkWX.getLoginUser []"));
        assertEquals(2, r("SdkWX.getLoginStatus []"));
        r("SdkWX.logout ['cb']");
        assertEquals(9002, code());
    }

    @Test
    public void j23MessagesWaitForTheReceiversLogin() throws Exception {
        r("SdkWX.addSimpleMsgListener ['msg']");
        in("j23b");
        in("j23a");
        r("Group.createGroup [{'groupID': 'j23g', 'groupType': 'Work', 'groupName': 'G'}, [{'userID': 'j23b'}], 'cb']");
        Object id = r("SdkWX.sendC2CTextMessage ['hi', 'j23b', 'cb']");
        assertEquals(id, obj().getString("msgID"));
        r("SdkWX.sendC2CCustomMessage ['c1', 'j23b', 'cb']");
        r("SdkWX.sendGroupTextMessage ['all', 'j23g', 0, 'cb']");
        r("SdkWX.sendGroupCustomMessage ['c2', 'j23g', 0, 'cb']");
        assertEquals(0, code());
        assertNull(p.event("onRecvC2CTextMessage"));
        in("j23b");
        assertEquals(id, ev("onRecvC2CTextMessage").getString("msgID"));
        assertEquals("hi", ev("onRecvC2CTextMessage").getString("text"));
        assertEquals("j23a", ev("onRecvC2CCustomMessage").getJSONObject("sender").getString("userID"));
        assertEquals("c1", ev("onRecvC2CCustomMessage").getString("customData"));
        assertEquals("all", ev("onRecvGroupTextMessage").getString("text"));
        assertEquals("j23g", ev("onRecvGroupCustomMessage").getString("groupID"));
        assertEquals("c2", ev("onRecvGroupCustomMessage").getString("customData"));
        r("SdkWX.removeSimpleMsgListener []");
        in("j23a");
        r("SdkWX.sendC2CTextMessage ['again', 'j23b', 'cb']");
        in("j23b");
        assertEquals(1, count("onRecvC2CTextMessage"));
    }

    @Test
    public void j24CreateJoinQuitDismissWithGroupEvents() throws Exception {
        r("SdkWX.setGroupListener ['grp']");
        in("j24b");
        in("j24a");
        r("SdkWX.createGroup ['Public', 'j24g', 'N', 'cb']");
        assertEquals("j24g", res().get("data"));
        assertEquals("j24g", p.event("onGroupCreated").get("data"));
        in("j24b");
        r("SdkWX.joinGroup ['nog24', 'hi', 'cb']");
        assertEquals(9005, code());
        r("SdkWX.joinGroup ['j24g', 'hi', 'cb']");
        assertEquals("j24b", ev("onMemberEnter").getJSONArray("memberList").getJSONObject(0).getString("userID"));
        r("SdkWX.dismissGroup ['j24g', 'cb']");
        assertEquals(9007, code());
        r("SdkWX.quitGroup ['j24g', 'cb']");
        assertEquals("j24g", p.event("onQuitFromGroup").get("data"));
        r("SdkWX.joinGroup ['j24g', 'hi', 'cb']");
        in("j24a");
        assertEquals("j24b", ev("onMemberLeave").getJSONObject("member").getString("userID"));
        assertEquals(4, count("onMemberEnter"));
        r("SdkWX.quitGroup ['j24g', 'cb']");
        assertEquals(9013, code());
        r("SdkWX.dismissGroup ['j24g', 'cb']");
        assertEquals(0, code());
        assertEquals("j24a", ev("onGroupDismissed").getJSONObject("opUser").getString("userID"));
        in("j24b");
        assertEquals(2, count("onGroupDismissed"));
    }

    @Test
    public void j25UsersInfoAndSelfInfo() throws Exception {
        in("j25a");
        r("SdkWX.setSelfInfo [{'nickName': 'Ann', 'faceUrl': 'f.png', 'selfSignature': 'yo'}, 'cb']");
        assertEquals(0, code());
        assertEquals("Ann", ev("onSelfInfoUpdated").getString("nickName"));
        r("SdkWX.getUsersInfo [['j25a'], 'cb']");
        assertEquals("f.png", list().getJSONObject(0).getString("faceUrl"));
        assertEquals("yo", list().getJSONObject(0).getString("selfSignature"));
        r("SdkWX.getUsersInfo [['nobody25'], 'cb']");
        assertEquals(9004, code());
    }

    @Test
    public void j26ConversationEventsAndPages() throws Exception {
        r("Conversation.setConversationListener ['conv']");
        in("j26b");
        in("j26c");
        in("j26a");
        r("SdkWX.sendC2CTextMessage ['1', 'j26b', 'cb']");
        assertEquals("c2c_j26b", evs("onNewConversation").getJSONObject(0).getString("conversationID"));
        r("SdkWX.sendC2CTextMessage ['2', 'j26b', 'cb']");
        assertEquals("2", evs("onConversationChanged").getJSONObject(0).getJSONObject("lastMessage").getString("text"));
        r("SdkWX.sendC2CTextMessage ['3', 'j26c', 'cb']");
        r("Conversation.getConversationList [0, 1, 'cb']");
        assertEquals("j26c", obj().getJSONArray("conversationList").getJSONObject(0).getString("userID"));
        assertEquals(1, obj().getIntValue("nextSeq"));
        assertEquals(false, obj().getBoolean("finished"));
        r("Conversation.getConversationList [1, 5, 'cb']");
        assertEquals("j26b", obj().getJSONArray("conversationList").getJSONObject(0).getString("userID"));
        assertEquals(true, obj().getBoolean("finished"));
        in("j26b");
        assertNotNull(p.event("onSyncServerFinish"));
        assertEquals(2, evs("onConversationChanged").getJSONObject(0).getIntValue("unreadCount"));
    }

    @Test
    public void j27GroupAdmin() throws Exception {
        r("SdkWX.setGroupListener ['grp']");
        in("j27b");
        in("j27c");
        in("j27a");
        r("Group.createGroup [{'groupID': 'j27g', 'groupType': 'Work', 'groupName': 'N'}, [{'userID': 'j27b', 'role': 2}, {'userID': 'j27c'}], 'cb']");
        assertEquals("j27g", res().get("data"));
        r("Group.getJoinedGroupList ['cb']");
        assertEquals(3, list().getJSONObject(0).getIntValue("role"));
        r("Group.setGroupInfo [{'groupID': 'j27g', 'groupName': 'M', 'notification': 'n'}, 'cb']");
        assertEquals(2, ev("onGroupInfoChanged").getJSONArray("changeInfos").size());
        r("Group.setReceiveMessageOpt ['j27g', 1, 'cb']");
        r("Group.getGroupsInfo [['j27g', 'nog27'], 'cb']");
        JSONObject g = list().getJSONObject(0).getJSONObject("groupInfo");
        assertEquals("M", g.getString("groupName"));
        assertEquals(3, g.getIntValue("memberCount"));
        assertEquals(1, g.getIntValue("recvOpt"));
        assertEquals(9005, list().getJSONObject(1).getIntValue("resultCode"));
        in("j27c");
        r("Group.setGroupInfo [{'groupID': 'j27g', 'groupName': 'X'}, 'cb']");
        assertEquals(9007, code());
        in("j27b");
        r("Group.setGroupInfo [{'groupID': 'j27g', 'introduction': 'i'}, 'cb']");
        assertEquals(0, code());
    }

    @Test
    public void j28GroupMembers() throws Exception {
        StringBuilder ms = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            in("j28m" + i);
            ms.append(i == 0 ? "" : ",").append("{'userID': 'j28m").append(i).append("'}");
        }
        in("j28a");
        r("Group.createGroup [{'groupID': 'j28g', 'groupType': 'Work', 'groupName': 'N'}, [" + ms + "], 'cb']");
        r("Group.getGroupMemberList ['j28g', 0, 0, 'cb']");
        assertEquals(10, obj().getJSONArray("memberInfoList").size());
        r("Group.getGroupMemberList ['j28g', 0, " + obj().getLongValue("nextSeq") + ", 'cb']");
        assertEquals(2, obj().getJSONArray("memberInfoList").size());
        assertEquals(0, obj().getLongValue("nextSeq"));
        r("Group.getGroupMemberList ['j28g', 4, 0, 'cb']");
        assertEquals("j28a", obj().getJSONArray("memberInfoList").getJSONObject(0).getString("userID"));
        r("Group.setGroupMemberInfo ['j28g', {'userID': 'j28m0', 'nameCard': 'card'}, 'cb']");
        r("Group.muteGroupMember ['j28g', 'j28m0', 60, 'cb']");
        r("Group.getGroupMembersInfo ['j28g', ['j28m0'], 'cb']");
        assertEquals("card", list().getJSONObject(0).getString("nameCard"));
        assertTrue(list().getJSONObject(0).getLongValue("muteUntil") > 0);
        r("Group.kickGroupMember ['j28g', ['j28m1'], 'bye', 'cb']");
        assertEquals(1, list().getJSONObject(0).getIntValue("result"));
        r("Group.setGroupMemberRole ['j28g', 'j28m2', 2, 'cb']");
        r("Group.getGroupMemberList ['j28g', 2, 0, 'cb']");
        assertEquals("j28m2", obj().getJSONArray("memberInfoList").getJSONObject(0).getString("userID"));
        r("Group.transferGroupOwner ['j28g', 'j28m2', 'cb']");
        r("Group.inviteUserToGroup ['j28g', ['j28m1', 'j28m3', 'nobody28'], 'cb']");
        assertEquals("[1,0,2]", JSON.toJSONString(list().stream().map(o -> ((JSONObject) o).getInteger("result")).toArray()));
        r("Group.getGroupsInfo [['j28g'], 'cb']");
        assertEquals("j28m2", list().getJSONObject(0).getJSONObject("groupInfo").getString("owner"));
        in("j28m0");
        r("SdkWX.sendGroupTextMessage ['x', 'j28g', 0, 'cb']");
        assertEquals(9008, code());
        r("Group.kickGroupMember ['j28g', ['j28m3'], 'bye', 'cb']");
        assertEquals(9007, code());
    }

    @Test
    public void j29GroupApplications() throws Exception {
        r("SdkWX.setGroupListener ['grp']");
        in("j29a");
        r("Group.createGroup [{'groupID': 'j29g', 'groupType': 'Public', 'groupName': 'N', 'groupAddOpt': 1}, [], 'cb']");
        in("j29b");
        r("SdkWX.joinGroup ['j29g', 'me b', 'cb']");
        in("j29c");
        r("SdkWX.joinGroup ['j29g', 'me c', 'cb']");
        r("Group.getGroupApplicationList ['cb']");
        assertEquals(0, obj().getJSONArray("groupApplicationList").size());
        in("j29a");
        assertEquals(2, count("onReceiveJoinApplication"));
        r("Group.getGroupApplicationList ['cb']");
        assertEquals(2, obj().getIntValue("unreadCount"));
        JSONArray apps = obj().getJSONArray("groupApplicationList");
        r("Group.setGroupApplicationRead ['cb']");
        r("Group.getGroupApplicationList ['cb']");
        assertEquals(0, obj().getIntValue("unreadCount"));
        r("Group.acceptGroupApplication [" + apps.getJSONObject(0) + ", 'ok', 'cb']");
        r("Group.refuseGroupApplication [" + apps.getJSONObject(1) + ", 'no', 'cb']");
        assertEquals(0, code());
        r("Group.getGroupApplicationList ['cb']");
        assertEquals(0, obj().getJSONArray("groupApplicationList").size());
        r("Group.getGroupMembersInfo ['j29g', ['j29b', 'j29c'], 'cb']");
        assertEquals(1, list().size());
        in("j29c");
        assertEquals(false, ev("onApplicationProcessed").getBoolean("isAgreeJoin"));
    }

    @Test
    public void j30Friends() throws Exception {
        r("Friendship.setFriendListener ['fr']");
        in("j30b");
        in("j30a");
        r("Friendship.addFriend [{'userID': 'j30b', 'friendRemark': 'Bee'}, 'cb']");
        assertEquals("added", obj().getString("resultInfo"));
        assertEquals("j30b", evs("onFriendListAdded").getJSONObject(0).getString("userID"));
        r("Friendship.getFriendList ['cb']");
        assertEquals("Bee", list().getJSONObject(0).getString("friendRemark"));
        r("Friendship.setFriendInfo [{'userID': 'j30b', 'friendRemark': 'B2'}, 'cb']");
        assertEquals("B2", evs("onFriendInfoChanged").getJSONObject(0).getString("friendRemark"));
        r("Friendship.getFriendsInfo [['j30b'], 'cb']");
        assertEquals(3, list().getJSONObject(0).getIntValue("relation"));
        r("Friendship.deleteFromFriendList [['j30b'], 0, 'cb']");
        assertEquals("j30b", p.event("onFriendListDeleted").getJSONArray("data").get(0));
        r("Friendship.checkFriend ['j30b', 1, 'cb']");
        assertEquals(2, obj().getIntValue("resultType"));
        r("Friendship.checkFriend ['j30b', 0, 'cb']");
        assertEquals(0, obj().getIntValue("resultType"));
        r("Friendship.setFriendInfo [{'userID': 'j30b', 'friendRemark': 'B3'}, 'cb']");
        assertEquals(9012, code());
    }

    @Test
    public void j31FriendApplications() throws Exception {
        r("Friendship.setFriendListener ['fr']");
        in("j31b");
        r("SdkWX.setSelfInfo [{'allowType': 1}, 'cb']");
        in("j31c");
        r("SdkWX.setSelfInfo [{'allowType': 2}, 'cb']");
        in("j31a");
        r("Friendship.addFriend [{'userID': 'j31c'}, 'cb']");
        assertEquals(9010, code());
        r("Friendship.addFriend [{'userID': 'j31b', 'addWording': 'hi'}, 'cb']");
        assertEquals("pending", obj().getString("resultInfo"));
        r("Friendship.getFriendApplicationList ['cb']");
        assertEquals(2, obj().getJSONArray("friendApplicationList").getJSONObject(0).getIntValue("type"));
        in("j31c");
        r("Friendship.addFriend [{'userID': 'j31b'}, 'cb']");
        in("j31b");
        r("Friendship.getFriendApplicationList ['cb']");
        assertEquals(2, obj().getIntValue("unreadCount"));
        JSONArray apps = obj().getJSONArray("friendApplicationList");
        r("Friendship.setFriendApplicationRead ['cb']");
        assertNotNull(p.event("onFriendApplicationListRead"));
        r("Friendship.acceptFriendApplication [" + apps.getJSONObject(0) + ", 1, 'cb']");
        assertEquals("j31a", obj().getString("userID"));
        r("Friendship.refuseFriendApplication [" + apps.getJSONObject(1) + ", 'cb']");
        assertEquals(0, code());
        r("Friendship.checkFriend ['j31a', 1, 'cb']");
        assertEquals(3, obj().getIntValue("resultType"));
        r("Friendship.checkFriend ['j31c', 1, 'cb']");
        assertEquals(0, obj().getIntValue("resultType"));
        in("j31c");
        r("Friendship.addFriend [{'userID': 'j31b'}, 'cb']");
        r("Friendship.deleteFriendApplication [{'userID': 'j31b', 'type': 2}, 'cb']");
        assertEquals(0, code());
        r("Friendship.getFriendApplicationList ['cb']");
        assertEquals(0, obj().getJSONArray("friendApplicationList").size());
    }

    @Test
    public void j32FriendGroups() throws Exception {
        in("j32b");
        in("j32c");
        in("j32a");
        r("Friendship.addFriend [{'userID': 'j32b'}, 'cb']");
        r("Friendship.addFriend [{'userID': 'j32c'}, 'cb']");
        r("Friendship.createFriendGroup ['g1', ['j32b', 'j32x'], 'cb']");
        assertEquals(0, list().getJSONObject(0).getIntValue("resultCode"));
        assertEquals(9012, list().getJSONObject(1).getIntValue("resultCode"));
        r("Friendship.addFriendsToFriendGroup ['g1', ['j32c'], 'cb']");
        r("Friendship.getFriendGroups [[], 'cb']");
        assertEquals(2, list().getJSONObject(0).getIntValue("friendCount"));
        r("Friendship.renameFriendGroup ['g1', 'g2', 'cb']");
        r("Friendship.deleteFriendsFromFriendGroup ['g2', ['j32b'], 'cb']");
        r("Friendship.getFriendGroups [['g2'], 'cb']");
        assertEquals("[\"j32c\"]", list().getJSONObject(0).getJSONArray("friendIDList").toJSONString());
        r("Friendship.deleteFriendGroup [['g2'], 'cb']");
        r("Friendship.getFriendGroups [[], 'cb']");
        assertEquals(0, list().size());
    }

    @Test
    public void j33Signaling() throws Exception {
        r("Signaling.addSignalingListener ['sig']");
        r("SdkWX.addSimpleMsgListener ['msg']");
        in("j33b");
        in("j33c");
        in("j33a");
        r("Signaling.invite ['j33b', 'call', 0, 'cb']");
        assertEquals(0, code());
        r("SdkWX.sendC2CTextMessage ['plain', 'j33b', 'cb']");
        in("j33b");
        String id = ev("onReceiveNewInvitation").getString("inviteID");
        JSONObject info = (JSONObject) r("Signaling.getSignalingInfo ['{\\'msgID\\': \\'" + ev("onRecvC2CCustomMessage").getString("msgID") + "\\'}']");
        assertEquals(id, info.getString("inviteID"));
        assertEquals("j33a", info.getString("inviter"));
        assertNull(r("Signaling.getSignalingInfo ['{\\'msgID\\': \\'" + ev("onRecvC2CTextMessage").getString("msgID") + "\\'}']"));
        r("Signaling.accept ['" + id + "', 'ok', 'cb']");
        in("j33a");
        assertEquals("j33b", ev("onInviteeAccepted").getString("invitee"));
        r("Group.createGroup [{'groupID': 'j33g', 'groupType': 'Work', 'groupName': 'N'}, [{'userID': 'j33b'}, {'userID': 'j33c'}], 'cb']");
        r("Signaling.inviteInGroup ['j33g', ['j33b', 'j33c'], 'meet', 0, 'cb']");
        in("j33c");
        id = ev("onReceiveNewInvitation").getString("inviteID");
        r("Signaling.reject ['" + id + "', 'no', 'cb']");
        in("j33a");
        assertEquals("j33c", ev("onInviteeRejected").getString("invitee"));
        r("Signaling.cancel ['" + id + "', 'off', 'cb']");
        assertEquals(0, code());
        in("j33b");
        assertEquals(id, ev("onInvitationCancelled").getString("inviteID"));
        r("Signaling.accept ['" + id + "', 'late', 'cb']");
        assertEquals(9011, code());
        int n = count("onReceiveNewInvitation");
        r("Signaling.removeSignalingListener []");
        in("j33a");
        r("Signaling.invite ['j33b', 'again', 0, 'cb']");
        in("j33b");
        assertEquals(n, count("onReceiveNewInvitation"));
    }
}
