/*
 * Exercises the live-room module and its view component by running script lines on a Page and
 * reading the answers and events that Page collects in its got list. Several users share one
 * process and one V2TIMManager login, so each test plays them in turn through switchTo, and an
 * event meant for a user is only looked up after switching back to that user. liveRoomCall records
 * where its answer lands, and data() reads that same entry, so data() is only valid right after a
 * liveRoomCall that got an answer. Effects on the video engine are checked through the argument
 * arrays that TRTCCloud.lastCall reports.
 */
package com.zennotia.txtrtcsdkwx.liveroom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** TXTRTC-LiveRoom and txtrtc_live_room_view; several users are played by logging in and out. */
@RunWith(RobolectricTestRunner.class)
public class TXTRTCLiveRoomTest {
    /**
     * Replaced by start at the beginning of each test, so answers and events never carry over from
     * one test to the next.
     */
    private Page page;
    /**
     * Index in page.got of the answer to the latest liveRoomCall; data() reads it, and repeated
     * data() calls (as in rooms) keep returning the same entry.
     */
    private int answerIndex;

    /** Runs a module call with a callback last and answers the code of its callback (MIN_VALUE: none yet). */
    private int liveRoomCall(String call) throws Exception {
        // The size before the run is where the callback's answer will land: with 4 entries already
        // in got, the answer becomes entry 4.
        answerIndex = page.got.size();
        page.run("TXTRTC-LiveRoom." + call);
        // If nothing was added, the callback is still pending, as for requestJoinAnchor, whose
        // answer only comes once the anchor responds; that case yields MIN_VALUE.
        return page.got.size() > answerIndex ? ((JSONObject) JSON.toJSON(page.got.get(answerIndex))).getIntValue("code") : Integer.MIN_VALUE;
    }

    private Object data() {
        return ((JSONObject) JSON.toJSON(page.got.get(answerIndex))).get("data");
    }

    /** A fresh page whose delegate is set, with user logged in. */
    private void start(String user) throws Exception {
        page = new Page();
        // The delegate is registered on the new page before the first login.
        page.run("TXTRTC-LiveRoom.setDelegate [\"ev\"]");
        switchTo(user);
    }

    private void switchTo(String user) throws Exception {
        // The login user lives in the V2TIMManager singleton and no test logs out at its end, so
        // the first switchTo of a test usually logs out the user the previous test left behind.
        if (V2TIMManager.getInstance().getLoginUser() != null) {
            assertEquals(0, liveRoomCall("logout [\"cb\"]"));
        }
        assertEquals(0, liveRoomCall("login [1400000001, \"" + user + "\", \"sig\", {}, \"cb\"]"));
    }

    private void room(int roomId) throws Exception {
        assertEquals(0, liveRoomCall("createRoom [" + roomId + ", {\"roomName\": \"R" + roomId + "\", \"coverUrl\": \"http://c/" + roomId + "\"}, \"cb\"]"));
    }

    private String ids(String call) throws Exception {
        assertEquals(0, liveRoomCall(call + " [\"cb\"]"));
        // Joins the userId of each listed member with single spaces; trim drops the trailing
        // space, and an empty list gives "".
        StringBuilder userIds = new StringBuilder();
        for (Object member : (JSONArray) data()) {
            userIds.append(((JSONObject) member).getString("userId")).append(' ');
        }
        return userIds.toString().trim();
    }

    @Test
    public void loginLogoutProfile() throws Exception {
        start("loginAlice");
        assertEquals("loginAlice", V2TIMManager.getInstance().getLoginUser());
        room(15001);
        switchTo("loginBob");
        // Bob sets his profile before entering, so the enter event Alice later reads must carry
        // this name and avatar.
        assertEquals(0, liveRoomCall("setSelfProfile [\"Bea\", \"http://a/b.png\", \"cb\"]"));
        assertEquals(0, liveRoomCall("enterRoom [15001, \"cb\"]"));
        assertEquals(0, liveRoomCall("logout [\"cb\"]"));
        assertNull(V2TIMManager.getInstance().getLoginUser());
        // With nobody logged in, setSelfProfile answers a non-zero code.
        assertNotEquals(0, liveRoomCall("setSelfProfile [\"X\", \"\", \"cb\"]"));
        switchTo("loginAlice");
        JSONObject who = page.event("onAudienceEnter").getJSONObject("data");
        assertEquals("loginBob Bea http://a/b.png", who.getString("userId") + " " + who.getString("userName") + " " + who.getString("avatarUrl"));
    }

    @Test
    public void rooms() throws Exception {
        start("roomAlice");
        room(16001);
        // Only 16001 exists, so the list asked for two ids but holds one entry.
        assertEquals(0, liveRoomCall("getRoomInfos [[16001, 16999], \"cb\"]"));
        JSONObject info = ((JSONArray) data()).getJSONObject(0);
        // memberCount is 1 because only the owner is in the room at this point.
        assertEquals("16001 R16001 http://c/16001 roomAlice 1", info.get("roomId") + " " + info.get("roomName") + " "
                + info.get("coverUrl") + " " + info.get("ownerId") + " " + info.get("memberCount"));
        assertEquals(1, ((JSONArray) data()).size());
        switchTo("roomBob");
        // Entering a room that was never created fails.
        assertNotEquals(0, liveRoomCall("enterRoom [16999, \"cb\"]"));
        assertEquals(0, liveRoomCall("enterRoom [16001, \"cb\"]"));
        switchTo("roomCarol");
        assertEquals(0, liveRoomCall("enterRoom [16001, \"cb\"]"));
        assertEquals("roomAlice", ids("getAnchorList"));
        assertEquals("roomBob roomCarol", ids("getAudienceList"));
        // Carol is audience, not owner, so destroyRoom fails for her.
        assertNotEquals(0, liveRoomCall("destroyRoom [\"cb\"]"));
        assertEquals(0, liveRoomCall("exitRoom [\"cb\"]"));
        // After exitRoom Carol is in no room, so the list call fails.
        assertNotEquals(0, liveRoomCall("getAudienceList [\"cb\"]"));
        switchTo("roomAlice");
        assertEquals("roomCarol", page.event("onAudienceExit").getJSONObject("data").getString("userId"));
        assertEquals("roomBob", ids("getAudienceList"));
        assertEquals(0, liveRoomCall("destroyRoom [\"cb\"]"));
        // A destroyed room is simply left out: the call succeeds with an empty list.
        assertEquals(0, liveRoomCall("getRoomInfos [[16001], \"cb\"]"));
        assertEquals(0, ((JSONArray) data()).size());
        switchTo("roomBob");
        // The destroy event's data is the room id as a string.
        assertEquals("16001", page.event("onRoomDestroy").get("data"));
        assertNotEquals(0, liveRoomCall("getAnchorList [\"cb\"]"));
    }

    @Test
    public void previewPublishPlay() throws Exception {
        start("playAlice");
        room(17001);
        assertEquals(0, liveRoomCall("startCameraPreview [false, \"cb\"]"));
        // The false passed to startCameraPreview reaches startLocalPreview as its first argument.
        assertEquals(false, TRTCCloud.lastCall("startLocalPreview")[0]);
        assertEquals(0, liveRoomCall("startPublish [\"s17a\", \"cb\"]"));
        assertEquals("[s17a, 0]", java.util.Arrays.toString(TRTCCloud.lastCall("startPublishing")));
        // No callback argument is given, so this call adds no answer to check.
        page.run("TXTRTC-LiveRoom.stopCameraPreview []");
        switchTo("playBob");
        // Bob has entered no room yet, so publishing fails.
        assertNotEquals(0, liveRoomCall("startPublish [\"s17b\", \"cb\"]"));
        assertEquals(0, liveRoomCall("enterRoom [17001, \"cb\"]"));
        // No anchor publishes stream s17x, so playing it fails.
        assertNotEquals(0, liveRoomCall("startPlay [\"s17x\", \"cb\"]"));
        assertEquals(0, liveRoomCall("startPlay [\"s17a\", \"cb\"]"));
        // Playing s17a opens the remote view of its publisher, Alice.
        assertEquals("playAlice", TRTCCloud.lastCall("startRemoteView")[0]);
        assertEquals("playAlice", ids("getAnchorList"));
        assertEquals("s17a", ((JSONArray) data()).getJSONObject(0).getString("streamId"));
        assertEquals(0, liveRoomCall("stopPlay [\"s17a\", \"cb\"]"));
        assertEquals("playAlice", TRTCCloud.lastCall("stopRemoteView")[0]);
        // Stopping a stream that is no longer played fails.
        assertNotEquals(0, liveRoomCall("stopPlay [\"s17a\", \"cb\"]"));
        switchTo("playAlice");
        // assertNotSame compares array identity, so a new stopPublishing call is detected even
        // when its arguments equal the earlier ones.
        Object[] before = TRTCCloud.lastCall("stopPublishing");
        assertEquals(0, liveRoomCall("stopPublish [\"cb\"]"));
        assertNotSame(before, TRTCCloud.lastCall("stopPublishing"));
    }

    @Test
    public void joinAnchorAndPK() throws Exception {
        start("pkCarol");
        room(18002);
        switchTo("pkAlice");
        room(18001);
        switchTo("pkBob");
        assertEquals(0, liveRoomCall("enterRoom [18001, \"cb\"]"));
        assertEquals(Integer.MIN_VALUE, liveRoomCall("requestJoinAnchor [\"let me\", \"cb\"]"));
        switchTo("pkAlice");
        JSONObject req = page.event("onRequestJoinAnchor").getJSONObject("data");
        assertEquals("pkBob let me", req.getJSONObject("userInfo").getString("userId") + " " + req.getString("reason"));
        // The response carries no callback; its effect shows up as the answer to Bob's pending
        // request.
        page.run("TXTRTC-LiveRoom.responseJoinAnchor [\"pkBob\", true, \"ok\"]");
        switchTo("pkBob");
        // page.last() is Bob's delayed requestJoinAnchor answer, with Alice's reason as data.
        assertEquals("{\"code\":0,\"data\":\"ok\"}", page.last().toJSONString());
        assertEquals("pkAlice pkBob", ids("getAnchorList"));
        switchTo("pkAlice");
        assertEquals(0, liveRoomCall("kickoutJoinAnchor [\"pkBob\", \"cb\"]"));
        // pkBob is no longer a joined anchor, so a second kick fails.
        assertNotEquals(0, liveRoomCall("kickoutJoinAnchor [\"pkBob\", \"cb\"]"));
        // The PK answer waits for pkCarol's response, hence MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, liveRoomCall("requestRoomPK [18002, \"pkCarol\", \"cb\"]"));
        switchTo("pkBob");
        assertNotNull(page.event("onKickoutJoinAnchor"));
        switchTo("pkCarol");
        assertEquals("pkAlice", page.event("onRequestRoomPK").getJSONObject("data").getJSONObject("userInfo").getString("userId"));
        page.run("TXTRTC-LiveRoom.responseRoomPK [\"pkAlice\", false, \"busy\"]");
        switchTo("pkAlice");
        // A refused PK answers code -2 with the refusal reason as data.
        assertEquals("{\"code\":-2,\"data\":\"busy\"}", page.last().toJSONString());
        // No PK is running after the refusal, so quitting fails.
        assertNotEquals(0, liveRoomCall("quitRoomPK [\"cb\"]"));
        // The code is left unchecked; the answer arrives once pkCarol accepts below.
        liveRoomCall("requestRoomPK [18002, \"pkCarol\", \"cb\"]");
        switchTo("pkCarol");
        page.run("TXTRTC-LiveRoom.responseRoomPK [\"pkAlice\", true, \"\"]");
        switchTo("pkAlice");
        assertEquals("{\"code\":0,\"data\":\"\"}", page.last().toJSONString());
        assertEquals(0, liveRoomCall("quitRoomPK [\"cb\"]"));
        switchTo("pkCarol");
        assertNotNull(page.event("onQuitRoomPK"));
        // Carol's side already ended with Alice's quit, so her own quit fails.
        assertNotEquals(0, liveRoomCall("quitRoomPK [\"cb\"]"));
    }

    @Test
    public void roomMessages() throws Exception {
        start("chatAlice");
        room(19001);
        switchTo("chatBob");
        assertEquals(0, liveRoomCall("enterRoom [19001, \"cb\"]"));
        assertEquals(0, liveRoomCall("sendRoomTextMsg [\"hi\", \"cb\"]"));
        assertEquals(0, liveRoomCall("sendRoomCustomMsg [\"like\", \"3\", \"cb\"]"));
        // Marks got before Alice logs back in, so the loop below counts only what arrived for her.
        int mark = page.got.size();
        switchTo("chatAlice");
        JSONObject text = page.event("onRecvRoomTextMsg").getJSONObject("data");
        assertEquals("hi chatBob", text.getString("message") + " " + text.getJSONObject("userInfo").getString("userId"));
        JSONObject custom = page.event("onRecvRoomCustomMsg").getJSONObject("data");
        assertEquals("like 3 chatBob", custom.getString("cmd") + " " + custom.getString("message") + " " + custom.getJSONObject("userInfo").getString("userId"));
        // the enter announcement is no room custom message: only one arrived since login
        int customs = 0;
        for (Object answer : page.got.subList(mark, page.got.size())) {
            customs += JSON.toJSONString(answer).contains("onRecvRoomCustomMsg") ? 1 : 0;
        }
        assertEquals(1, customs);
    }

    @Test
    public void cameraMirrorAudioDebug() throws Exception {
        start("cameraAlice");
        Object[] before = TRTCCloud.lastCall("switchCamera");
        page.run("TXTRTC-LiveRoom.switchCamera []");
        assertNotSame(before, TRTCCloud.lastCall("switchCamera"));
        page.run("TXTRTC-LiveRoom.setMirror [true]");
        // setMirror true reaches setLocalViewMirror as 1 and false as 2.
        assertEquals(1, TRTCCloud.lastCall("setLocalViewMirror")[0]);
        page.run("TXTRTC-LiveRoom.setMirror [false]");
        assertEquals(2, TRTCCloud.lastCall("setLocalViewMirror")[0]);
        page.run("TXTRTC-LiveRoom.muteLocalAudio [true]");
        assertEquals(true, TRTCCloud.lastCall("muteLocalAudio")[0]);
        page.run("TXTRTC-LiveRoom.muteRemoteAudio [\"cameraBob\", true]");
        assertEquals("[cameraBob, true]", java.util.Arrays.toString(TRTCCloud.lastCall("muteRemoteAudio")));
        page.run("TXTRTC-LiveRoom.muteAllRemoteAudio [false]");
        assertEquals(false, TRTCCloud.lastCall("muteAllRemoteAudio")[0]);
        page.run("TXTRTC-LiveRoom.showVideoDebugLog [true]");
        page.run("TXTRTC-LiveRoom.switchCamera []");
        // With the debug log on, each call reports an onDebugLog event whose data names the call.
        assertEquals("switchCamera", page.event("onDebugLog").get("data"));
        page.run("TXTRTC-LiveRoom.showVideoDebugLog [false]");
        int mark = page.got.size();
        page.run("TXTRTC-LiveRoom.switchCamera []");
        // With the debug log off, the same call adds nothing to got.
        assertEquals(mark, page.got.size());
    }

    @Test
    public void viewOneAtATime() throws Exception {
        start("viewAlice");
        room(21001);
        assertEquals(0, liveRoomCall("startPublish [\"s21a\", \"cb\"]"));
        switchTo("viewBob");
        assertEquals(0, liveRoomCall("enterRoom [21001, \"cb\"]"));
        // The view component's host view lets the test check which video view is attached.
        TXTRTCLiveRoomView host = ((TXTRTCLiveRoomComponent) page.module("txtrtc_live_room_view")).getHostView();
        page.run("txtrtc_live_room_view.startCameraPreview [true, \"cb\"]");
        assertEquals(0, page.last().getIntValue("code"));
        assertEquals(1, host.getChildCount());
        // The child added by the preview is the same view object handed to startLocalPreview as
        // its second argument.
        assertSame(host.getChildAt(0), TRTCCloud.lastCall("startLocalPreview")[1]);
        int mark = page.got.size();
        page.run("txtrtc_live_room_view.startPlay [\"s21a\", \"cb\"]");
        // While the preview fills the host view, startPlay adds no answer at all, not even a
        // failure.
        assertEquals(mark, page.got.size());
        page.run("txtrtc_live_room_view.stopCameraPreview []");
        // Stopping the preview removes its child, freeing the host view for playback.
        assertEquals(0, host.getChildCount());
        page.run("txtrtc_live_room_view.startPlay [\"s21a\", \"cb\"]");
        assertEquals(0, page.last().getIntValue("code"));
        assertEquals(1, host.getChildCount());
        // Playback attaches its own child and hands that view to startRemoteView for Alice's
        // stream.
        assertSame(host.getChildAt(0), TRTCCloud.lastCall("startRemoteView")[1]);
        assertEquals("viewAlice", TRTCCloud.lastCall("startRemoteView")[0]);
        page.run("txtrtc_live_room_view.stopPlay [\"s21a\", \"cb\"]");
        assertEquals(0, page.last().getIntValue("code"));
        // stopPlay both answers 0 and removes the child, leaving the host view empty.
        assertEquals(0, host.getChildCount());
        assertEquals("viewAlice", TRTCCloud.lastCall("stopRemoteView")[0]);
    }
}
