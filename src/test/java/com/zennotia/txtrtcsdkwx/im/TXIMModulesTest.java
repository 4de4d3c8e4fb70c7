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

/** The five IM modules as the start registers them, on the in-memory IM service. */
@RunWith(RobolectricTestRunner.class)
public class TXIMModulesTest {
    private Page page;

    @Before
    public void start() throws Exception {
        page = new Page();
        call("SdkWX.initSDK [1400000001, {}, 'sdk']");
    }

    /** Plays "Module.method [args]" on TXIM-Module; ' stands for ". */
    private Object call(String command) throws Exception { return page.run("TXIM-" + command.replace('\'', '"')); }

    private JSONObject res() {
        for (int i = page.got.size() - 1; ; i--) {
            JSONObject answer = (JSONObject) JSON.toJSON(page.got.get(i));
            if (answer.containsKey("code")) return answer;
        }
    }

    private int code() { return res().getIntValue("code"); }
    private JSONArray list() { return res().getJSONArray("data"); }
    private JSONObject obj() { return res().getJSONObject("data"); }
    private JSONObject eventData(String name) { return page.event(name).getJSONObject("data"); }
    private JSONArray evs(String name) { return page.event(name).getJSONArray("data"); }

    private int count(String event) {
        int matches = 0;
        for (Object answer : page.got) if (event.equals(((JSONObject) JSON.toJSON(answer)).get("event"))) matches++;
        return matches;
    }

    private void loginAs(String user) throws Exception {
        call("SdkWX.login ['" + user + "', 'sig', 'cb']");
        assertEquals(0, code());
    }

    @Test
    public void initLoginLogoutStatus() throws Exception {
        call("SdkWX.unInitSDK []");
        call("SdkWX.login ['j22a', 'sig', 'cb']");
        assertEquals(9001, code());
        assertEquals(true, call("SdkWX.initSDK [1400000001, {}, 'sdk']"));
        loginAs("j22a");
        assertNotNull(page.event("onConnecting"));
        assertNotNull(page.event("onConnectSuccess"));
        assertEquals("j22a", call("SdkWX.getLoginUser []"));
        assertEquals(1, call("SdkWX.getLoginStatus []"));
        call("SdkWX.logout ['cb']");
        assertEquals(0, code());
        assertNull(call("SdkWX.getLoginUser []"));
        assertEquals(2, call("SdkWX.getLoginStatus []"));
        call("SdkWX.logout ['cb']");
        assertEquals(9002, code());
    }

    @Test
    public void messagesWaitForTheReceiversLogin() throws Exception {
        call("SdkWX.addSimpleMsgListener ['msg']");
        loginAs("j23b");
        loginAs("j23a");
        call("Group.createGroup [{'groupID': 'j23g', 'groupType': 'Work', 'groupName': 'G'}, [{'userID': 'j23b'}], 'cb']");
        Object messageID = call("SdkWX.sendC2CTextMessage ['hi', 'j23b', 'cb']");
        assertEquals(messageID, obj().getString("msgID"));
        call("SdkWX.sendC2CCustomMessage ['c1', 'j23b', 'cb']");
        call("SdkWX.sendGroupTextMessage ['all', 'j23g', 0, 'cb']");
        call("SdkWX.sendGroupCustomMessage ['c2', 'j23g', 0, 'cb']");
        assertEquals(0, code());
        assertNull(page.event("onRecvC2CTextMessage"));
        loginAs("j23b");
        assertEquals(messageID, eventData("onRecvC2CTextMessage").getString("msgID"));
        assertEquals("hi", eventData("onRecvC2CTextMessage").getString("text"));
        assertEquals("j23a", eventData("onRecvC2CCustomMessage").getJSONObject("sender").getString("userID"));
        assertEquals("c1", eventData("onRecvC2CCustomMessage").getString("customData"));
        assertEquals("all", eventData("onRecvGroupTextMessage").getString("text"));
        assertEquals("j23g", eventData("onRecvGroupCustomMessage").getString("groupID"));
        assertEquals("c2", eventData("onRecvGroupCustomMessage").getString("customData"));
        call("SdkWX.removeSimpleMsgListener []");
        loginAs("j23a");
        call("SdkWX.sendC2CTextMessage ['again', 'j23b', 'cb']");
        loginAs("j23b");
        assertEquals(1, count("onRecvC2CTextMessage"));
    }

    @Test
    public void createJoinQuitDismissWithGroupEvents() throws Exception {
        call("SdkWX.setGroupListener ['grp']");
        loginAs("j24b");
        loginAs("j24a");
        call("SdkWX.createGroup ['Public', 'j24g', 'N', 'cb']");
        assertEquals("j24g", res().get("data"));
        assertEquals("j24g", page.event("onGroupCreated").get("data"));
        loginAs("j24b");
        call("SdkWX.joinGroup ['nog24', 'hi', 'cb']");
        assertEquals(9005, code());
        call("SdkWX.joinGroup ['j24g', 'hi', 'cb']");
        assertEquals("j24b", eventData("onMemberEnter").getJSONArray("memberList").getJSONObject(0).getString("userID"));
        call("SdkWX.dismissGroup ['j24g', 'cb']");
        assertEquals(9007, code());
        call("SdkWX.quitGroup ['j24g', 'cb']");
        assertEquals("j24g", page.event("onQuitFromGroup").get("data"));
        call("SdkWX.joinGroup ['j24g', 'hi', 'cb']");
        loginAs("j24a");
        assertEquals("j24b", eventData("onMemberLeave").getJSONObject("member").getString("userID"));
        assertEquals(4, count("onMemberEnter"));
        call("SdkWX.quitGroup ['j24g', 'cb']");
        assertEquals(9013, code());
        call("SdkWX.dismissGroup ['j24g', 'cb']");
        assertEquals(0, code());
        assertEquals("j24a", eventData("onGroupDismissed").getJSONObject("opUser").getString("userID"));
        loginAs("j24b");
        assertEquals(2, count("onGroupDismissed"));
    }

    @Test
    public void usersInfoAndSelfInfo() throws Exception {
        loginAs("j25a");
        call("SdkWX.setSelfInfo [{'nickName': 'Ann', 'faceUrl': 'f.png', 'selfSignature': 'yo'}, 'cb']");
        assertEquals(0, code());
        assertEquals("Ann", eventData("onSelfInfoUpdated").getString("nickName"));
        call("SdkWX.getUsersInfo [['j25a'], 'cb']");
        assertEquals("f.png", list().getJSONObject(0).getString("faceUrl"));
        assertEquals("yo", list().getJSONObject(0).getString("selfSignature"));
        call("SdkWX.getUsersInfo [['nobody25'], 'cb']");
        assertEquals(9004, code());
    }

    @Test
    public void conversationEventsAndPages() throws Exception {
        call("Conversation.setConversationListener ['conv']");
        loginAs("j26b");
        loginAs("j26c");
        loginAs("j26a");
        call("SdkWX.sendC2CTextMessage ['1', 'j26b', 'cb']");
        assertEquals("c2c_j26b", evs("onNewConversation").getJSONObject(0).getString("conversationID"));
        call("SdkWX.sendC2CTextMessage ['2', 'j26b', 'cb']");
        assertEquals("2", evs("onConversationChanged").getJSONObject(0).getJSONObject("lastMessage").getString("text"));
        call("SdkWX.sendC2CTextMessage ['3', 'j26c', 'cb']");
        call("Conversation.getConversationList [0, 1, 'cb']");
        assertEquals("j26c", obj().getJSONArray("conversationList").getJSONObject(0).getString("userID"));
        assertEquals(1, obj().getIntValue("nextSeq"));
        assertEquals(false, obj().getBoolean("finished"));
        call("Conversation.getConversationList [1, 5, 'cb']");
        assertEquals("j26b", obj().getJSONArray("conversationList").getJSONObject(0).getString("userID"));
        assertEquals(true, obj().getBoolean("finished"));
        loginAs("j26b");
        assertNotNull(page.event("onSyncServerFinish"));
        assertEquals(2, evs("onConversationChanged").getJSONObject(0).getIntValue("unreadCount"));
    }

    @Test
    public void groupAdmin() throws Exception {
        call("SdkWX.setGroupListener ['grp']");
        loginAs("j27b");
        loginAs("j27c");
        loginAs("j27a");
        call("Group.createGroup [{'groupID': 'j27g', 'groupType': 'Work', 'groupName': 'N'}, [{'userID': 'j27b', 'role': 2}, {'userID': 'j27c'}], 'cb']");
        assertEquals("j27g", res().get("data"));
        call("Group.getJoinedGroupList ['cb']");
        assertEquals(3, list().getJSONObject(0).getIntValue("role"));
        call("Group.setGroupInfo [{'groupID': 'j27g', 'groupName': 'M', 'notification': 'n'}, 'cb']");
        assertEquals(2, eventData("onGroupInfoChanged").getJSONArray("changeInfos").size());
        call("Group.setReceiveMessageOpt ['j27g', 1, 'cb']");
        call("Group.getGroupsInfo [['j27g', 'nog27'], 'cb']");
        JSONObject groupInfo = list().getJSONObject(0).getJSONObject("groupInfo");
        assertEquals("M", groupInfo.getString("groupName"));
        assertEquals(3, groupInfo.getIntValue("memberCount"));
        assertEquals(1, groupInfo.getIntValue("recvOpt"));
        assertEquals(9005, list().getJSONObject(1).getIntValue("resultCode"));
        loginAs("j27c");
        call("Group.setGroupInfo [{'groupID': 'j27g', 'groupName': 'X'}, 'cb']");
        assertEquals(9007, code());
        loginAs("j27b");
        call("Group.setGroupInfo [{'groupID': 'j27g', 'introduction': 'i'}, 'cb']");
        assertEquals(0, code());
    }

    @Test
    public void groupMembers() throws Exception {
        StringBuilder memberList = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            loginAs("j28m" + i);
            memberList.append(i == 0 ? "" : ",").append("{'userID': 'j28m").append(i).append("'}");
        }
        loginAs("j28a");
        call("Group.createGroup [{'groupID': 'j28g', 'groupType': 'Work', 'groupName': 'N'}, [" + memberList + "], 'cb']");
        call("Group.getGroupMemberList ['j28g', 0, 0, 'cb']");
        assertEquals(10, obj().getJSONArray("memberInfoList").size());
        call("Group.getGroupMemberList ['j28g', 0, " + obj().getLongValue("nextSeq") + ", 'cb']");
        assertEquals(2, obj().getJSONArray("memberInfoList").size());
        assertEquals(0, obj().getLongValue("nextSeq"));
        call("Group.getGroupMemberList ['j28g', 4, 0, 'cb']");
        assertEquals("j28a", obj().getJSONArray("memberInfoList").getJSONObject(0).getString("userID"));
        call("Group.setGroupMemberInfo ['j28g', {'userID': 'j28m0', 'nameCard': 'card'}, 'cb']");
        call("Group.muteGroupMember ['j28g', 'j28m0', 60, 'cb']");
        call("Group.getGroupMembersInfo ['j28g', ['j28m0'], 'cb']");
        assertEquals("card", list().getJSONObject(0).getString("nameCard"));
        assertTrue(list().getJSONObject(0).getLongValue("muteUntil") > 0);
        call("Group.kickGroupMember ['j28g', ['j28m1'], 'bye', 'cb']");
        assertEquals(1, list().getJSONObject(0).getIntValue("result"));
        call("Group.setGroupMemberRole ['j28g', 'j28m2', 2, 'cb']");
        call("Group.getGroupMemberList ['j28g', 2, 0, 'cb']");
        assertEquals("j28m2", obj().getJSONArray("memberInfoList").getJSONObject(0).getString("userID"));
        call("Group.transferGroupOwner ['j28g', 'j28m2', 'cb']");
        call("Group.inviteUserToGroup ['j28g', ['j28m1', 'j28m3', 'nobody28'], 'cb']");
        assertEquals("[1,0,2]", JSON.toJSONString(list().stream().map(result -> ((JSONObject) result).getInteger("result")).toArray()));
        call("Group.getGroupsInfo [['j28g'], 'cb']");
        assertEquals("j28m2", list().getJSONObject(0).getJSONObject("groupInfo").getString("owner"));
        loginAs("j28m0");
        call("SdkWX.sendGroupTextMessage ['x', 'j28g', 0, 'cb']");
        assertEquals(9008, code());
        call("Group.kickGroupMember ['j28g', ['j28m3'], 'bye', 'cb']");
        assertEquals(9007, code());
    }

    @Test
    public void groupApplications() throws Exception {
        call("SdkWX.setGroupListener ['grp']");
        loginAs("j29a");
        call("Group.createGroup [{'groupID': 'j29g', 'groupType': 'Public', 'groupName': 'N', 'groupAddOpt': 1}, [], 'cb']");
        loginAs("j29b");
        call("SdkWX.joinGroup ['j29g', 'me b', 'cb']");
        loginAs("j29c");
        call("SdkWX.joinGroup ['j29g', 'me c', 'cb']");
        call("Group.getGroupApplicationList ['cb']");
        assertEquals(0, obj().getJSONArray("groupApplicationList").size());
        loginAs("j29a");
        assertEquals(2, count("onReceiveJoinApplication"));
        call("Group.getGroupApplicationList ['cb']");
        assertEquals(2, obj().getIntValue("unreadCount"));
        JSONArray apps = obj().getJSONArray("groupApplicationList");
        call("Group.setGroupApplicationRead ['cb']");
        call("Group.getGroupApplicationList ['cb']");
        assertEquals(0, obj().getIntValue("unreadCount"));
        call("Group.acceptGroupApplication [" + apps.getJSONObject(0) + ", 'ok', 'cb']");
        call("Group.refuseGroupApplication [" + apps.getJSONObject(1) + ", 'no', 'cb']");
        assertEquals(0, code());
        call("Group.getGroupApplicationList ['cb']");
        assertEquals(0, obj().getJSONArray("groupApplicationList").size());
        call("Group.getGroupMembersInfo ['j29g', ['j29b', 'j29c'], 'cb']");
        assertEquals(1, list().size());
        loginAs("j29c");
        assertEquals(false, eventData("onApplicationProcessed").getBoolean("isAgreeJoin"));
    }

    @Test
    public void friends() throws Exception {
        call("Friendship.setFriendListener ['fr']");
        loginAs("j30b");
        loginAs("j30a");
        call("Friendship.addFriend [{'userID': 'j30b', 'friendRemark': 'Bee'}, 'cb']");
        assertEquals("added", obj().getString("resultInfo"));
        assertEquals("j30b", evs("onFriendListAdded").getJSONObject(0).getString("userID"));
        call("Friendship.getFriendList ['cb']");
        assertEquals("Bee", list().getJSONObject(0).getString("friendRemark"));
        call("Friendship.setFriendInfo [{'userID': 'j30b', 'friendRemark': 'B2'}, 'cb']");
        assertEquals("B2", evs("onFriendInfoChanged").getJSONObject(0).getString("friendRemark"));
        call("Friendship.getFriendsInfo [['j30b'], 'cb']");
        assertEquals(3, list().getJSONObject(0).getIntValue("relation"));
        call("Friendship.deleteFromFriendList [['j30b'], 0, 'cb']");
        assertEquals("j30b", page.event("onFriendListDeleted").getJSONArray("data").get(0));
        call("Friendship.checkFriend ['j30b', 1, 'cb']");
        assertEquals(2, obj().getIntValue("resultType"));
        call("Friendship.checkFriend ['j30b', 0, 'cb']");
        assertEquals(0, obj().getIntValue("resultType"));
        call("Friendship.setFriendInfo [{'userID': 'j30b', 'friendRemark': 'B3'}, 'cb']");
        assertEquals(9012, code());
    }

    @Test
    public void friendApplications() throws Exception {
        call("Friendship.setFriendListener ['fr']");
        loginAs("j31b");
        call("SdkWX.setSelfInfo [{'allowType': 1}, 'cb']");
        loginAs("j31c");
        call("SdkWX.setSelfInfo [{'allowType': 2}, 'cb']");
        loginAs("j31a");
        call("Friendship.addFriend [{'userID': 'j31c'}, 'cb']");
        assertEquals(9010, code());
        call("Friendship.addFriend [{'userID': 'j31b', 'addWording': 'hi'}, 'cb']");
        assertEquals("pending", obj().getString("resultInfo"));
        call("Friendship.getFriendApplicationList ['cb']");
        assertEquals(2, obj().getJSONArray("friendApplicationList").getJSONObject(0).getIntValue("type"));
        loginAs("j31c");
        call("Friendship.addFriend [{'userID': 'j31b'}, 'cb']");
        loginAs("j31b");
        call("Friendship.getFriendApplicationList ['cb']");
        assertEquals(2, obj().getIntValue("unreadCount"));
        JSONArray apps = obj().getJSONArray("friendApplicationList");
        call("Friendship.setFriendApplicationRead ['cb']");
        assertNotNull(page.event("onFriendApplicationListRead"));
        call("Friendship.acceptFriendApplication [" + apps.getJSONObject(0) + ", 1, 'cb']");
        assertEquals("j31a", obj().getString("userID"));
        call("Friendship.refuseFriendApplication [" + apps.getJSONObject(1) + ", 'cb']");
        assertEquals(0, code());
        call("Friendship.checkFriend ['j31a', 1, 'cb']");
        assertEquals(3, obj().getIntValue("resultType"));
        call("Friendship.checkFriend ['j31c', 1, 'cb']");
        assertEquals(0, obj().getIntValue("resultType"));
        loginAs("j31c");
        call("Friendship.addFriend [{'userID': 'j31b'}, 'cb']");
        call("Friendship.deleteFriendApplication [{'userID': 'j31b', 'type': 2}, 'cb']");
        assertEquals(0, code());
        call("Friendship.getFriendApplicationList ['cb']");
        assertEquals(0, obj().getJSONArray("friendApplicationList").size());
    }

    @Test
    public void friendGroups() throws Exception {
        loginAs("j32b");
        loginAs("j32c");
        loginAs("j32a");
        call("Friendship.addFriend [{'userID': 'j32b'}, 'cb']");
        call("Friendship.addFriend [{'userID': 'j32c'}, 'cb']");
        call("Friendship.createFriendGroup ['g1', ['j32b', 'j32x'], 'cb']");
        assertEquals(0, list().getJSONObject(0).getIntValue("resultCode"));
        assertEquals(9012, list().getJSONObject(1).getIntValue("resultCode"));
        call("Friendship.addFriendsToFriendGroup ['g1', ['j32c'], 'cb']");
        call("Friendship.getFriendGroups [[], 'cb']");
        assertEquals(2, list().getJSONObject(0).getIntValue("friendCount"));
        call("Friendship.renameFriendGroup ['g1', 'g2', 'cb']");
        call("Friendship.deleteFriendsFromFriendGroup ['g2', ['j32b'], 'cb']");
        call("Friendship.getFriendGroups [['g2'], 'cb']");
        assertEquals("[\"j32c\"]", list().getJSONObject(0).getJSONArray("friendIDList").toJSONString());
        call("Friendship.deleteFriendGroup [['g2'], 'cb']");
        call("Friendship.getFriendGroups [[], 'cb']");
        assertEquals(0, list().size());
    }

    @Test
    public void signaling() throws Exception {
        call("Signaling.addSignalingListener ['sig']");
        call("SdkWX.addSimpleMsgListener ['msg']");
        loginAs("j33b");
        loginAs("j33c");
        loginAs("j33a");
        call("Signaling.invite ['j33b', 'call', 0, 'cb']");
        assertEquals(0, code());
        call("SdkWX.sendC2CTextMessage ['plain', 'j33b', 'cb']");
        loginAs("j33b");
        String inviteID = eventData("onReceiveNewInvitation").getString("inviteID");
        JSONObject info = (JSONObject) call("Signaling.getSignalingInfo ['{\\'msgID\\': \\'" + eventData("onRecvC2CCustomMessage").getString("msgID") + "\\'}']");
        assertEquals(inviteID, info.getString("inviteID"));
        assertEquals("j33a", info.getString("inviter"));
        assertNull(call("Signaling.getSignalingInfo ['{\\'msgID\\': \\'" + eventData("onRecvC2CTextMessage").getString("msgID") + "\\'}']"));
        call("Signaling.accept ['" + inviteID + "', 'ok', 'cb']");
        loginAs("j33a");
        assertEquals("j33b", eventData("onInviteeAccepted").getString("invitee"));
        call("Group.createGroup [{'groupID': 'j33g', 'groupType': 'Work', 'groupName': 'N'}, [{'userID': 'j33b'}, {'userID': 'j33c'}], 'cb']");
        call("Signaling.inviteInGroup ['j33g', ['j33b', 'j33c'], 'meet', 0, 'cb']");
        loginAs("j33c");
        inviteID = eventData("onReceiveNewInvitation").getString("inviteID");
        call("Signaling.reject ['" + inviteID + "', 'no', 'cb']");
        loginAs("j33a");
        assertEquals("j33c", eventData("onInviteeRejected").getString("invitee"));
        call("Signaling.cancel ['" + inviteID + "', 'off', 'cb']");
        assertEquals(0, code());
        loginAs("j33b");
        assertEquals(inviteID, eventData("onInvitationCancelled").getString("inviteID"));
        call("Signaling.accept ['" + inviteID + "', 'late', 'cb']");
        assertEquals(9011, code());
        int invitations = count("onReceiveNewInvitation");
        call("Signaling.removeSignalingListener []");
        loginAs("j33a");
        call("Signaling.invite ['j33b', 'again', 0, 'cb']");
        loginAs("j33b");
        assertEquals(invitations, count("onReceiveNewInvitation"));
    }
}
