/*
 * Tests the five IM modules, SdkWX, Conversation, Group, Friendship and Signaling, as the start
 * registers them, on the in-memory IM service. One page logs in as several users in turn, and
 * events addressed to a user who is not logged in arrive when that user next logs in, which is why
 * so many steps switch users before reading an event. Callback results carry a code and events
 * carry an event name; res skips back over events to the latest result. Failures come back as
 * codes in the 9000s, and each test uses user and group names of its own.
 */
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
        // Each test starts from an initialised SDK; initLoginLogoutStatus shows that login fails
        // without this.
        call("SdkWX.initSDK [1400000001, {}, 'sdk']");
    }

    /** Plays "Module.method [args]" on TXIM-Module; ' stands for ". */
    private Object call(String command) throws Exception { return page.run("TXIM-" + command.replace('\'', '"')); }

    private JSONObject res() {
        for (int i = page.got.size() - 1; ; i--) {
            // JSON.toJSON lets both maps and JSON objects be read as a JSONObject.
            JSONObject answer = (JSONObject) JSON.toJSON(page.got.get(i));
            if (answer.containsKey("code")) return answer;
        }
    }

    private int code() { return res().getIntValue("code"); }
    private JSONArray list() { return res().getJSONArray("data"); }
    private JSONObject obj() { return res().getJSONObject("data"); }
    private JSONObject eventData(String name) { return page.event(name).getJSONObject("data"); }
    private JSONArray evs(String name) { return page.event(name).getJSONArray("data"); }

    /**
     * Counts an event over every answer so far, across logins, which proves whether an event
     * arrived once, twice or not again.
     */
    private int count(String event) {
        int matches = 0;
        for (Object answer : page.got) if (event.equals(((JSONObject) JSON.toJSON(answer)).get("event"))) matches++;
        return matches;
    }

    private void loginAs(String user) throws Exception {
        // Switching user is simply another login; every step after it acts as this user.
        call("SdkWX.login ['" + user + "', 'sig', 'cb']");
        assertEquals(0, code());
    }

    @Test
    public void initLoginLogoutStatus() throws Exception {
        call("SdkWX.unInitSDK []");
        call("SdkWX.login ['initAlice', 'sig', 'cb']");
        // Login after unInitSDK answers 9001, and initSDK returns true when called again.
        assertEquals(9001, code());
        assertEquals(true, call("SdkWX.initSDK [1400000001, {}, 'sdk']"));
        loginAs("initAlice");
        assertNotNull(page.event("onConnecting"));
        assertNotNull(page.event("onConnectSuccess"));
        assertEquals("initAlice", call("SdkWX.getLoginUser []"));
        // Status 1 while logged in and 2 after logout; a second logout answers 9002.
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
        // Bob logs in first so that he is known to the service, and then Alice becomes the sender.
        loginAs("messageBob");
        loginAs("messageAlice");
        call("Group.createGroup [{'groupID': 'messageGroup', 'groupType': 'Work', 'groupName': 'G'}, [{'userID': 'messageBob'}], 'cb']");
        // The message id is returned at once and also appears as msgID in the callback result.
        Object messageID = call("SdkWX.sendC2CTextMessage ['hi', 'messageBob', 'cb']");
        assertEquals(messageID, obj().getString("msgID"));
        call("SdkWX.sendC2CCustomMessage ['c1', 'messageBob', 'cb']");
        call("SdkWX.sendGroupTextMessage ['all', 'messageGroup', 0, 'cb']");
        call("SdkWX.sendGroupCustomMessage ['c2', 'messageGroup', 0, 'cb']");
        assertEquals(0, code());
        // No receive event while Alice is logged in; Bob's login delivers all four messages.
        assertNull(page.event("onRecvC2CTextMessage"));
        loginAs("messageBob");
        assertEquals(messageID, eventData("onRecvC2CTextMessage").getString("msgID"));
        assertEquals("hi", eventData("onRecvC2CTextMessage").getString("text"));
        assertEquals("messageAlice", eventData("onRecvC2CCustomMessage").getJSONObject("sender").getString("userID"));
        assertEquals("c1", eventData("onRecvC2CCustomMessage").getString("customData"));
        assertEquals("all", eventData("onRecvGroupTextMessage").getString("text"));
        assertEquals("messageGroup", eventData("onRecvGroupCustomMessage").getString("groupID"));
        assertEquals("c2", eventData("onRecvGroupCustomMessage").getString("customData"));
        call("SdkWX.removeSimpleMsgListener []");
        loginAs("messageAlice");
        call("SdkWX.sendC2CTextMessage ['again', 'messageBob', 'cb']");
        loginAs("messageBob");
        // After removeSimpleMsgListener, the second text raises no event, so the count stays at
        // the 1 from before.
        assertEquals(1, count("onRecvC2CTextMessage"));
    }

    @Test
    public void createJoinQuitDismissWithGroupEvents() throws Exception {
        call("SdkWX.setGroupListener ['grp']");
        loginAs("simpleGroupBob");
        loginAs("simpleGroupAlice");
        call("SdkWX.createGroup ['Public', 'simpleGroup', 'N', 'cb']");
        // The result data and the onGroupCreated event both carry the bare group id.
        assertEquals("simpleGroup", res().get("data"));
        assertEquals("simpleGroup", page.event("onGroupCreated").get("data"));
        loginAs("simpleGroupBob");
        call("SdkWX.joinGroup ['noSuchGroup', 'hi', 'cb']");
        assertEquals(9005, code());
        call("SdkWX.joinGroup ['simpleGroup', 'hi', 'cb']");
        assertEquals("simpleGroupBob", eventData("onMemberEnter").getJSONArray("memberList").getJSONObject(0).getString("userID"));
        call("SdkWX.dismissGroup ['simpleGroup', 'cb']");
        // A plain member cannot dismiss the group, so the answer is 9007.
        assertEquals(9007, code());
        call("SdkWX.quitGroup ['simpleGroup', 'cb']");
        assertEquals("simpleGroup", page.event("onQuitFromGroup").get("data"));
        call("SdkWX.joinGroup ['simpleGroup', 'hi', 'cb']");
        loginAs("simpleGroupAlice");
        assertEquals("simpleGroupBob", eventData("onMemberLeave").getJSONObject("member").getString("userID"));
        // Bob's two joins give four onMemberEnter events across Bob's and Alice's sessions.
        assertEquals(4, count("onMemberEnter"));
        call("SdkWX.quitGroup ['simpleGroup', 'cb']");
        // The owner cannot quit (9013) but can dismiss, and the dismissal names Alice as opUser.
        assertEquals(9013, code());
        call("SdkWX.dismissGroup ['simpleGroup', 'cb']");
        assertEquals(0, code());
        assertEquals("simpleGroupAlice", eventData("onGroupDismissed").getJSONObject("opUser").getString("userID"));
        loginAs("simpleGroupBob");
        // Bob receives his own onGroupDismissed when he logs in, which makes two.
        assertEquals(2, count("onGroupDismissed"));
    }

    @Test
    public void usersInfoAndSelfInfo() throws Exception {
        loginAs("profileAlice");
        call("SdkWX.setSelfInfo [{'nickName': 'Ann', 'faceUrl': 'f.png', 'selfSignature': 'yo'}, 'cb']");
        assertEquals(0, code());
        assertEquals("Ann", eventData("onSelfInfoUpdated").getString("nickName"));
        call("SdkWX.getUsersInfo [['profileAlice'], 'cb']");
        assertEquals("f.png", list().getJSONObject(0).getString("faceUrl"));
        assertEquals("yo", list().getJSONObject(0).getString("selfSignature"));
        call("SdkWX.getUsersInfo [['nobody'], 'cb']");
        // An unknown user id answers 9004 instead of an empty list.
        assertEquals(9004, code());
    }

    @Test
    public void conversationEventsAndPages() throws Exception {
        call("Conversation.setConversationListener ['conv']");
        loginAs("conversationBob");
        loginAs("conversationCarol");
        loginAs("conversationAlice");
        call("SdkWX.sendC2CTextMessage ['1', 'conversationBob', 'cb']");
        // The first message to a peer creates the conversation, whose id is "c2c_" followed by the
        // peer's user id.
        assertEquals("c2c_conversationBob", evs("onNewConversation").getJSONObject(0).getString("conversationID"));
        call("SdkWX.sendC2CTextMessage ['2', 'conversationBob', 'cb']");
        assertEquals("2", evs("onConversationChanged").getJSONObject(0).getJSONObject("lastMessage").getString("text"));
        call("SdkWX.sendC2CTextMessage ['3', 'conversationCarol', 'cb']");
        // Pages start at nextSeq 0, newest first: with count 1 the first page holds Carol, the
        // last peer written to, with nextSeq 1 and finished false; the next page from 1 holds Bob
        // and is finished.
        call("Conversation.getConversationList [0, 1, 'cb']");
        assertEquals("conversationCarol", obj().getJSONArray("conversationList").getJSONObject(0).getString("userID"));
        assertEquals(1, obj().getIntValue("nextSeq"));
        assertEquals(false, obj().getBoolean("finished"));
        call("Conversation.getConversationList [1, 5, 'cb']");
        assertEquals("conversationBob", obj().getJSONArray("conversationList").getJSONObject(0).getString("userID"));
        assertEquals(true, obj().getBoolean("finished"));
        loginAs("conversationBob");
        assertNotNull(page.event("onSyncServerFinish"));
        // Bob logs in to a finished sync and a conversation with 2 unread messages from Alice.
        assertEquals(2, evs("onConversationChanged").getJSONObject(0).getIntValue("unreadCount"));
    }

    @Test
    public void groupAdmin() throws Exception {
        call("SdkWX.setGroupListener ['grp']");
        loginAs("adminBob");
        loginAs("adminCarol");
        loginAs("adminAlice");
        // Bob joins with role 2 and Carol with the default role; the creator's role comes back as
        // 3 in the joined-group list.
        call("Group.createGroup [{'groupID': 'adminGroup', 'groupType': 'Work', 'groupName': 'N'}, [{'userID': 'adminBob', 'role': 2}, {'userID': 'adminCarol'}], 'cb']");
        assertEquals("adminGroup", res().get("data"));
        call("Group.getJoinedGroupList ['cb']");
        assertEquals(3, list().getJSONObject(0).getIntValue("role"));
        call("Group.setGroupInfo [{'groupID': 'adminGroup', 'groupName': 'M', 'notification': 'n'}, 'cb']");
        // Changing the name and the notification gives two changeInfos.
        assertEquals(2, eventData("onGroupInfoChanged").getJSONArray("changeInfos").size());
        call("Group.setReceiveMessageOpt ['adminGroup', 1, 'cb']");
        // Results follow the id order: the known group answers with its info, and the unknown one
        // answers resultCode 9005 at index 1.
        call("Group.getGroupsInfo [['adminGroup', 'noSuchGroup'], 'cb']");
        JSONObject groupInfo = list().getJSONObject(0).getJSONObject("groupInfo");
        assertEquals("M", groupInfo.getString("groupName"));
        // Alice, Bob and Carol make 3 members, and recvOpt shows the option set just before.
        assertEquals(3, groupInfo.getIntValue("memberCount"));
        assertEquals(1, groupInfo.getIntValue("recvOpt"));
        assertEquals(9005, list().getJSONObject(1).getIntValue("resultCode"));
        loginAs("adminCarol");
        call("Group.setGroupInfo [{'groupID': 'adminGroup', 'groupName': 'X'}, 'cb']");
        // Carol, a plain member, is refused with 9007, while Bob with role 2 may change the
        // introduction.
        assertEquals(9007, code());
        loginAs("adminBob");
        call("Group.setGroupInfo [{'groupID': 'adminGroup', 'introduction': 'i'}, 'cb']");
        assertEquals(0, code());
    }

    @Test
    public void groupMembers() throws Exception {
        StringBuilder memberList = new StringBuilder();
        // member0 to member10 make eleven members; with the owner the group has twelve.
        for (int i = 0; i < 11; i++) {
            loginAs("member" + i);
            memberList.append(i == 0 ? "" : ",").append("{'userID': 'member").append(i).append("'}");
        }
        loginAs("membersOwner");
        call("Group.createGroup [{'groupID': 'membersGroup', 'groupType': 'Work', 'groupName': 'N'}, [" + memberList + "], 'cb']");
        // With filter 0 and nextSeq 0 the first page holds 10 members; its nextSeq fetches the
        // other 2, and a nextSeq of 0 then marks the end.
        call("Group.getGroupMemberList ['membersGroup', 0, 0, 'cb']");
        assertEquals(10, obj().getJSONArray("memberInfoList").size());
        call("Group.getGroupMemberList ['membersGroup', 0, " + obj().getLongValue("nextSeq") + ", 'cb']");
        assertEquals(2, obj().getJSONArray("memberInfoList").size());
        assertEquals(0, obj().getLongValue("nextSeq"));
        // Filter 4 lists the owner first.
        call("Group.getGroupMemberList ['membersGroup', 4, 0, 'cb']");
        assertEquals("membersOwner", obj().getJSONArray("memberInfoList").getJSONObject(0).getString("userID"));
        call("Group.setGroupMemberInfo ['membersGroup', {'userID': 'member0', 'nameCard': 'card'}, 'cb']");
        call("Group.muteGroupMember ['membersGroup', 'member0', 60, 'cb']");
        call("Group.getGroupMembersInfo ['membersGroup', ['member0'], 'cb']");
        assertEquals("card", list().getJSONObject(0).getString("nameCard"));
        // A 60-second mute leaves muteUntil above 0.
        assertTrue(list().getJSONObject(0).getLongValue("muteUntil") > 0);
        call("Group.kickGroupMember ['membersGroup', ['member1'], 'bye', 'cb']");
        assertEquals(1, list().getJSONObject(0).getIntValue("result"));
        call("Group.setGroupMemberRole ['membersGroup', 'member2', 2, 'cb']");
        call("Group.getGroupMemberList ['membersGroup', 2, 0, 'cb']");
        assertEquals("member2", obj().getJSONArray("memberInfoList").getJSONObject(0).getString("userID"));
        call("Group.transferGroupOwner ['membersGroup', 'member2', 'cb']");
        call("Group.inviteUserToGroup ['membersGroup', ['member1', 'member3', 'nobody'], 'cb']");
        // Results follow the invite order: member1, kicked earlier, is added (1), member3 is
        // already a member (0), and nobody answers 2.
        assertEquals("[1,0,2]", JSON.toJSONString(list().stream().map(result -> ((JSONObject) result).getInteger("result")).toArray()));
        call("Group.getGroupsInfo [['membersGroup'], 'cb']");
        assertEquals("member2", list().getJSONObject(0).getJSONObject("groupInfo").getString("owner"));
        loginAs("member0");
        call("SdkWX.sendGroupTextMessage ['x', 'membersGroup', 0, 'cb']");
        // member0 is still muted, so sending to the group answers 9008, and as a plain member it
        // cannot kick (9007).
        assertEquals(9008, code());
        call("Group.kickGroupMember ['membersGroup', ['member3'], 'bye', 'cb']");
        assertEquals(9007, code());
    }

    @Test
    public void groupApplications() throws Exception {
        call("SdkWX.setGroupListener ['grp']");
        loginAs("applicationAlice");
        // With groupAddOpt 1, joins become applications that the owner receives instead of
        // membership.
        call("Group.createGroup [{'groupID': 'applicationGroup', 'groupType': 'Public', 'groupName': 'N', 'groupAddOpt': 1}, [], 'cb']");
        loginAs("applicationBob");
        call("SdkWX.joinGroup ['applicationGroup', 'me b', 'cb']");
        loginAs("applicationCarol");
        call("SdkWX.joinGroup ['applicationGroup', 'me c', 'cb']");
        call("Group.getGroupApplicationList ['cb']");
        // An applicant's own application list is empty, and the owner gets both applications on
        // login.
        assertEquals(0, obj().getJSONArray("groupApplicationList").size());
        loginAs("applicationAlice");
        assertEquals(2, count("onReceiveJoinApplication"));
        call("Group.getGroupApplicationList ['cb']");
        assertEquals(2, obj().getIntValue("unreadCount"));
        JSONArray apps = obj().getJSONArray("groupApplicationList");
        call("Group.setGroupApplicationRead ['cb']");
        call("Group.getGroupApplicationList ['cb']");
        assertEquals(0, obj().getIntValue("unreadCount"));
        // The application objects are sent back as they were read, Bob's first and then Carol's.
        call("Group.acceptGroupApplication [" + apps.getJSONObject(0) + ", 'ok', 'cb']");
        call("Group.refuseGroupApplication [" + apps.getJSONObject(1) + ", 'no', 'cb']");
        assertEquals(0, code());
        call("Group.getGroupApplicationList ['cb']");
        assertEquals(0, obj().getJSONArray("groupApplicationList").size());
        call("Group.getGroupMembersInfo ['applicationGroup', ['applicationBob', 'applicationCarol'], 'cb']");
        // Only the accepted applicant became a member.
        assertEquals(1, list().size());
        loginAs("applicationCarol");
        assertEquals(false, eventData("onApplicationProcessed").getBoolean("isAgreeJoin"));
    }

    @Test
    public void friends() throws Exception {
        call("Friendship.setFriendListener ['fr']");
        loginAs("friendBob");
        loginAs("friendAlice");
        call("Friendship.addFriend [{'userID': 'friendBob', 'friendRemark': 'Bee'}, 'cb']");
        // Bob has no allowType set, so the add completes at once with "added" and raises
        // onFriendListAdded.
        assertEquals("added", obj().getString("resultInfo"));
        assertEquals("friendBob", evs("onFriendListAdded").getJSONObject(0).getString("userID"));
        call("Friendship.getFriendList ['cb']");
        assertEquals("Bee", list().getJSONObject(0).getString("friendRemark"));
        call("Friendship.setFriendInfo [{'userID': 'friendBob', 'friendRemark': 'B2'}, 'cb']");
        assertEquals("B2", evs("onFriendInfoChanged").getJSONObject(0).getString("friendRemark"));
        call("Friendship.getFriendsInfo [['friendBob'], 'cb']");
        assertEquals(3, list().getJSONObject(0).getIntValue("relation"));
        call("Friendship.deleteFromFriendList [['friendBob'], 0, 'cb']");
        assertEquals("friendBob", page.event("onFriendListDeleted").getJSONArray("data").get(0));
        call("Friendship.checkFriend ['friendBob', 1, 'cb']");
        // After deleting with type 0, checking with type 1 answers 2 and checking with type 0
        // answers 0.
        assertEquals(2, obj().getIntValue("resultType"));
        call("Friendship.checkFriend ['friendBob', 0, 'cb']");
        assertEquals(0, obj().getIntValue("resultType"));
        call("Friendship.setFriendInfo [{'userID': 'friendBob', 'friendRemark': 'B3'}, 'cb']");
        // Changing a friend who was deleted answers 9012.
        assertEquals(9012, code());
    }

    @Test
    public void friendApplications() throws Exception {
        call("Friendship.setFriendListener ['fr']");
        loginAs("requestBob");
        // Bob sets allowType 1 and Carol allowType 2, which decide how adds to each of them are
        // answered.
        call("SdkWX.setSelfInfo [{'allowType': 1}, 'cb']");
        loginAs("requestCarol");
        call("SdkWX.setSelfInfo [{'allowType': 2}, 'cb']");
        loginAs("requestAlice");
        call("Friendship.addFriend [{'userID': 'requestCarol'}, 'cb']");
        // Adding Carol answers 9010, while adding Bob leaves a pending application that shows in
        // Alice's list with type 2.
        assertEquals(9010, code());
        call("Friendship.addFriend [{'userID': 'requestBob', 'addWording': 'hi'}, 'cb']");
        assertEquals("pending", obj().getString("resultInfo"));
        call("Friendship.getFriendApplicationList ['cb']");
        assertEquals(2, obj().getJSONArray("friendApplicationList").getJSONObject(0).getIntValue("type"));
        loginAs("requestCarol");
        call("Friendship.addFriend [{'userID': 'requestBob'}, 'cb']");
        loginAs("requestBob");
        call("Friendship.getFriendApplicationList ['cb']");
        // Bob has unread applications from Alice and then Carol, in that order.
        assertEquals(2, obj().getIntValue("unreadCount"));
        JSONArray apps = obj().getJSONArray("friendApplicationList");
        call("Friendship.setFriendApplicationRead ['cb']");
        assertNotNull(page.event("onFriendApplicationListRead"));
        call("Friendship.acceptFriendApplication [" + apps.getJSONObject(0) + ", 1, 'cb']");
        // Accepting the first application answers with Alice's user id, and afterwards Alice
        // checks as 3 while Carol, refused, checks as 0.
        assertEquals("requestAlice", obj().getString("userID"));
        call("Friendship.refuseFriendApplication [" + apps.getJSONObject(1) + ", 'cb']");
        assertEquals(0, code());
        call("Friendship.checkFriend ['requestAlice', 1, 'cb']");
        assertEquals(3, obj().getIntValue("resultType"));
        call("Friendship.checkFriend ['requestCarol', 1, 'cb']");
        assertEquals(0, obj().getIntValue("resultType"));
        loginAs("requestCarol");
        call("Friendship.addFriend [{'userID': 'requestBob'}, 'cb']");
        // Carol can delete her own outgoing application to Bob, which leaves her list empty.
        call("Friendship.deleteFriendApplication [{'userID': 'requestBob', 'type': 2}, 'cb']");
        assertEquals(0, code());
        call("Friendship.getFriendApplicationList ['cb']");
        assertEquals(0, obj().getJSONArray("friendApplicationList").size());
    }

    @Test
    public void friendGroups() throws Exception {
        loginAs("friendGroupBob");
        loginAs("friendGroupCarol");
        loginAs("friendGroupAlice");
        call("Friendship.addFriend [{'userID': 'friendGroupBob'}, 'cb']");
        call("Friendship.addFriend [{'userID': 'friendGroupCarol'}, 'cb']");
        call("Friendship.createFriendGroup ['g1', ['friendGroupBob', 'friendGroupStranger'], 'cb']");
        assertEquals(0, list().getJSONObject(0).getIntValue("resultCode"));
        // Per-id results follow the list order: the friend is added (0), and the stranger, who is
        // not a friend, answers 9012.
        assertEquals(9012, list().getJSONObject(1).getIntValue("resultCode"));
        call("Friendship.addFriendsToFriendGroup ['g1', ['friendGroupCarol'], 'cb']");
        // An empty id list asks for every friend group.
        call("Friendship.getFriendGroups [[], 'cb']");
        assertEquals(2, list().getJSONObject(0).getIntValue("friendCount"));
        call("Friendship.renameFriendGroup ['g1', 'g2', 'cb']");
        call("Friendship.deleteFriendsFromFriendGroup ['g2', ['friendGroupBob'], 'cb']");
        call("Friendship.getFriendGroups [['g2'], 'cb']");
        // After the rename and the removal of Bob, only Carol is left in g2.
        assertEquals("[\"friendGroupCarol\"]", list().getJSONObject(0).getJSONArray("friendIDList").toJSONString());
        call("Friendship.deleteFriendGroup [['g2'], 'cb']");
        call("Friendship.getFriendGroups [[], 'cb']");
        assertEquals(0, list().size());
    }

    @Test
    public void signaling() throws Exception {
        call("Signaling.addSignalingListener ['sig']");
        call("SdkWX.addSimpleMsgListener ['msg']");
        loginAs("signalBob");
        loginAs("signalCarol");
        loginAs("signalAlice");
        // The invite answers code 0; a plain text to Bob follows so that both message kinds are
        // there to compare.
        call("Signaling.invite ['signalBob', 'call', 0, 'cb']");
        assertEquals(0, code());
        call("SdkWX.sendC2CTextMessage ['plain', 'signalBob', 'cb']");
        loginAs("signalBob");
        String inviteID = eventData("onReceiveNewInvitation").getString("inviteID");
        // With the message listener set, the invitation also reaches Bob as a custom message, and
        // getSignalingInfo reads the invite back from it; for the plain text it returns null.
        JSONObject info = (JSONObject) call("Signaling.getSignalingInfo ['{\\'msgID\\': \\'" + eventData("onRecvC2CCustomMessage").getString("msgID") + "\\'}']");
        assertEquals(inviteID, info.getString("inviteID"));
        assertEquals("signalAlice", info.getString("inviter"));
        assertNull(call("Signaling.getSignalingInfo ['{\\'msgID\\': \\'" + eventData("onRecvC2CTextMessage").getString("msgID") + "\\'}']"));
        call("Signaling.accept ['" + inviteID + "', 'ok', 'cb']");
        loginAs("signalAlice");
        // Alice learns of Bob's acceptance only when she logs in again.
        assertEquals("signalBob", eventData("onInviteeAccepted").getString("invitee"));
        call("Group.createGroup [{'groupID': 'signalGroup', 'groupType': 'Work', 'groupName': 'N'}, [{'userID': 'signalBob'}, {'userID': 'signalCarol'}], 'cb']");
        call("Signaling.inviteInGroup ['signalGroup', ['signalBob', 'signalCarol'], 'meet', 0, 'cb']");
        loginAs("signalCarol");
        inviteID = eventData("onReceiveNewInvitation").getString("inviteID");
        // In a group invite each invitee answers on their own; Carol rejects, and Alice later
        // cancels the rest of the invite.
        call("Signaling.reject ['" + inviteID + "', 'no', 'cb']");
        loginAs("signalAlice");
        assertEquals("signalCarol", eventData("onInviteeRejected").getString("invitee"));
        call("Signaling.cancel ['" + inviteID + "', 'off', 'cb']");
        assertEquals(0, code());
        loginAs("signalBob");
        assertEquals(inviteID, eventData("onInvitationCancelled").getString("inviteID"));
        call("Signaling.accept ['" + inviteID + "', 'late', 'cb']");
        // Accepting after the cancel answers 9011.
        assertEquals(9011, code());
        int invitations = count("onReceiveNewInvitation");
        call("Signaling.removeSignalingListener []");
        loginAs("signalAlice");
        call("Signaling.invite ['signalBob', 'again', 0, 'cb']");
        loginAs("signalBob");
        // After removeSignalingListener, a new invitation adds no onReceiveNewInvitation event.
        assertEquals(invitations, count("onReceiveNewInvitation"));
    }
}
