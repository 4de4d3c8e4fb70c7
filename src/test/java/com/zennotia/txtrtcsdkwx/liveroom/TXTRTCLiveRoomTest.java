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

/** TXTRTC-LiveRoom (J15..J20) and txtrtc_live_room_view (J21); several users are played by logging in and out. */
@RunWith(RobolectricTestRunner.class)
public class TXTRTCLiveRoomTest {
    private Page p;
    private int n;

    /** Runs a module call with a callback last and answers the code of its callback (MIN_VALUE: none yet). */
    private int lr(String call) throws Exception {
        n = p.got.size();
        p.run("TXTRTC-LiveRoom." + call);
        return p.got.size() > n ? ((JSONObject) JSON.toJSON(p.got.get(n))).getIntValue("code") : Integer.MIN_VALUE;
    }

    private Object data() {
        return ((JSONObject) JSON.toJSON(p.got.get(n))).get("data");
    }

    /** A fresh page whose delegate is set, with user logged in. */
    private void start(String user) throws Exception {
        p = new Page();
        p.run("TXTRTC-LiveRoom.setDelegate [\"ev\"]");
        as(user);
    }

    private void as(String user) throws Exception {
        if (V2TIMManager.getInstance().getLoginUser() != null) {
            assertEquals(0, lr("logout [\"cb\"]"));
        }
        assertEquals(0, lr("login [1400000001, \"" + user + "\", \"sig\", {}, \"cb\"]"));
    }

    private void room(int id) throws Exception {
        assertEquals(0, lr("createRoom [" + id + ", {\"roomName\": \"R" + id + "\", \"coverUrl\": \"http://c/" + id + "\"}, \"cb\"]"));
    }

    private String ids(String call) throws Exception {
        assertEquals(0, lr(call + " [\"cb\"]"));
        StringBuilder b = new StringBuilder();
        for (Object o : (JSONArray) data()) {
            b.append(((JSONObject) o).getString("userId")).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void j15LoginLogoutProfile() throws Exception {
        start("j15a");
        assertEquals("j15a", V2TIMManager.getInstance().getLoginUser());
        room(15001);
        as("j15b");
        assertEquals(0, lr("setSelfProfile [\"Bea\", \"http://a/b.png\", \"cb\"]"));
        assertEquals(0, lr("enterRoom [15001, \"cb\"]"));
        assertEquals(0, lr("logout [\"cb\"]"));
        assertNull(V2TIMManager.getInstance().getLoginUser());
        assertNotEquals(0, lr("setSelfProfile [\"X\", \"\", \"cb\"]"));
        as("j15a");
        JSONObject who = p.event("onAudienceEnter").getJSONObject("data");
        assertEquals("j15b Bea http://a/b.png", who.getString("userId") + " " + who.getString("userName") + " " + who.getString("avatarUrl"));
    }

    @Test
    public void j16Rooms() throws Exception {
        start("j16a");
        room(16001);
        assertEquals(0, lr("getRoomInfos [[16001, 16999], \"cb\"]"));
        JSONObject info = ((JSONArray) data()).getJSONObject(0);
        assertEquals("16001 R16001 http://c/16001 j16a 1", info.get("roomId") + " " + info.get("roomName") + " "
                + info.get("coverUrl") + " " + info.get("ownerId") + " " + info.get("memberCount"));
        assertEquals(1, ((JSONArray) data()).size());
        as("j16b");
        assertNotEquals(0, lr("enterRoom [16999, \"cb\"]"));
        assertEquals(0, lr("enterRoom [16001, \"cb\"]"));
        as("j16c");
        assertEquals(0, lr("enterRoom [16001, \"cb\"]"));
        assertEquals("j16a", ids("getAnchorList"));
        assertEquals("j16b j16c", ids("getAudienceList"));
        assertNotEquals(0, lr("destroyRoom [\"cb\"]"));
        assertEquals(0, lr("exitRoom [\"cb\"]"));
        assertNotEquals(0, lr("getAudienceList [\"cb\"]"));
        as("j16a");
        assertEquals("j16c", p.event("onAudienceExit").getJSONObject("data").getString("userId"));
        assertEquals("j16b", ids("getAudienceList"));
        assertEquals(0, lr("destroyRoom [\"cb\"]"));
        assertEquals(0, lr("getRoomInfos [[16001], \"cb\"]"));
        assertEquals(0, ((JSONArray) data()).size());
        as("j16b");
        assertEquals("16001", p.event("onRoomDestroy").get("data"));
        assertNotEquals(0, lr("getAnchorList [\"cb\"]"));
    }

    @Test
    public void j17PreviewPublishPlay() throws Exception {
        start("j17a");
        room(17001);
        assertEquals(0, lr("startCameraPreview [false, \"cb\"]"));
        assertEquals(false, TRTCCloud.lastCall("startLocalPreview")[0]);
        assertEquals(0, lr("startPublish [\"s17a\", \"cb\"]"));
        assertEquals("[s17a, 0]", java.util.Arrays.toString(TRTCCloud.lastCall("startPublishing")));
        p.run("TXTRTC-LiveRoom.stopCameraPreview []");
        as("j17b");
        assertNotEquals(0, lr("startPublish [\"s17b\", \"cb\"]"));
        assertEquals(0, lr("enterRoom [17001, \"cb\"]"));
        assertNotEquals(0, lr("startPlay [\"s17x\", \"cb\"]"));
        assertEquals(0, lr("startPlay [\"s17a\", \"cb\"]"));
        assertEquals("j17a", TRTCCloud.lastCall("startRemoteView")[0]);
        assertEquals("j17a", ids("getAnchorList"));
        assertEquals("s17a", ((JSONArray) data()).getJSONObject(0).getString("streamId"));
        assertEquals(0, lr("stopPlay [\"s17a\", \"cb\"]"));
        assertEquals("j17a", TRTCCloud.lastCall("stopRemoteView")[0]);
        assertNotEquals(0, lr("stopPlay [\"s17a\", \"cb\"]"));
        as("j17a");
        Object[] before = TRTCCloud.lastCall("stopPublishing");
        assertEquals(0, lr("stopPublish [\"cb\"]"));
        assertNotSame(before, TRTCCloud.lastCall("stopPublishing"));
    }

    @Test
    public void j18JoinAnchorAndPK() throws Exception {
        start("j18c");
        room(18002);
        as("j18a");
        room(18001);
        as("j18b");
        assertEquals(0, lr("enterRoom [18001, \"cb\"]"));
        assertEquals(Integer.MIN_VALUE, lr("requestJoinAnchor [\"let me\", \"cb\"]"));
        as("j18a");
        JSONObject req = p.event("onRequestJoinAnchor").getJSONObject("data");
        assertEquals("j18b let me", req.getJSONObject("userInfo").getString("userId") + " " + req.getString("reason"));
        p.run("TXTRTC-LiveRoom.responseJoinAnchor [\"j18b\", true, \"ok\"]");
        as("j18b");
        assertEquals("{\"code\":0,\"data\":\"ok\"}", p.last().toJSONString());
        assertEquals("j18a j18b", ids("getAnchorList"));
        as("j18a");
        assertEquals(0, lr("kickoutJoinAnchor [\"j18b\", \"cb\"]"));
        assertNotEquals(0, lr("kickoutJoinAnchor [\"j18b\", \"cb\"]"));
        assertEquals(Integer.MIN_VALUE, lr("requestRoomPK [18002, \"j18c\", \"cb\"]"));
        as("j18b");
        assertNotNull(p.event("onKickoutJoinAnchor"));
        as("j18c");
        assertEquals("j18a", p.event("onRequestRoomPK").getJSONObject("data").getJSONObject("userInfo").getString("userId"));
        p.run("TXTRTC-LiveRoom.responseRoomPK [\"j18a\", false, \"busy\"]");
        as("j18a");
        assertEquals("{\"code\":-2,\"data\":\"busy\"}", p.last().toJSONString());
        assertNotEquals(0, lr("quitRoomPK [\"cb\"]"));
        lr("requestRoomPK [18002, \"j18c\", \"cb\"]");
        as("j18c");
        p.run("TXTRTC-LiveRoom.responseRoomPK [\"j18a\", true, \"\"]");
        as("j18a");
        assertEquals("{\"code\":0,\"data\":\"\"}", p.last().toJSONString());
        assertEquals(0, lr("quitRoomPK [\"cb\"]"));
        as("j18c");
        assertNotNull(p.event("onQuitRoomPK"));
        assertNotEquals(0, lr("quitRoomPK [\"cb\"]"));
    }

    @Test
    public void j19RoomMessages() throws Exception {
        start("j19a");
        room(19001);
        as("j19b");
        assertEquals(0, lr("enterRoom [19001, \"cb\"]"));
        assertEquals(0, lr("sendRoomTextMsg [\"hi\", \"cb\"]"));
        assertEquals(0, lr("sendRoomCustomMsg [\"like\", \"3\", \"cb\"]"));
        int mark = p.got.size();
        as("j19a");
        JSONObject text = p.event("onRecvRoomTextMsg").getJSONObject("data");
        assertEquals("hi j19b", text.getString("message") + " " + text.getJSONObject("userInfo").getString("userId"));
        JSONObject custom = p.event("onRecvRoomCustomMsg").getJSONObject("data");
        assertEquals("like 3 j19b", custom.getString("cmd") + " " + custom.getString("message") + " " + custom.getJSONObject("userInfo").getString("userId"));
        // the enter announcement is no room custom message: only one arrived since login
        int customs = 0;
        for (Object o : p.got.subList(mark, p.got.size())) {
            customs += JSON.toJSONString(o).contains("onRecvRoomCustomMsg") ? 1 : 0;
        }
        assertEquals(1, customs);
    }

    @Test
    public void j20CameraMirrorAudioDebug() throws Exception {
        start("j20a");
        Object[] before = TRTCCloud.lastCall("switchCamera");
        p.run("TXTRTC-LiveRoom.switchCamera []");
        assertNotSame(before, TRTCCloud.lastCall("switchCamera"));
        p.run("TXTRTC-LiveRoom.setMirror [true]");
        assertEquals(1, TRTCCloud.lastCall("setLocalViewMirror")[0]);
        p.run("TXTRTC-LiveRoom.setMirror [false]");
        assertEquals(2, TRTCCloud.lastCall("setLocalViewMirror")[0]);
        p.run("TXTRTC-LiveRoom.muteLocalAudio [true]");
        assertEquals(true, TRTCCloud.lastCall("muteLocalAudio")[0]);
        p.run("TXTRTC-LiveRoom.muteRemoteAudio [\"j20b\", true]");
        assertEquals("[j20b, true]", java.util.Arrays.toString(TRTCCloud.lastCall("muteRemoteAudio")));
        p.run("TXTRTC-LiveRoom.muteAllRemoteAudio [false]");
        assertEquals(false, TRTCCloud.lastCall("muteAllRemoteAudio")[0]);
        p.run("TXTRTC-LiveRoom.showVideoDebugLog [true]");
        p.run("TXTRTC-LiveRoom.switchCamera []");
        assertEquals("switchCamera", p.event("onDebugLog").get("data"));
        p.run("TXTRTC-LiveRoom.showVideoDebugLog [false]");
        int mark = p.got.size();
        p.run("TXTRTC-LiveRoom.switchCamera []");
        assertEquals(mark, p.got.size());
    }

    @Test
    public void j21ViewOneAtATime() throws Exception {
        start("j21a");
        room(21001);
        assertEquals(0, lr("startPublish [\"s21a\", \"cb\"]"));
        as("j21b");
        assertEquals(0, lr("enterRoom [21001, \"cb\"]"));
        TXTRTCLiveRoomView host = ((TXTRTCLiveRoomComponent) p.module("txtrtc_live_room_view")).getHostView();
        p.run("txtrtc_live_room_view.startCameraPreview [true, \"cb\"]");
        assertEquals(0, p.last().getIntValue("code"));
        assertEquals(1, host.getChildCount());
        assertSame(host.getChildAt(0), TRTCCloud.lastCall("startLocalPreview")[1]);
        int mark = p.got.size();
        p.run("txtrtc_live_room_view.startPlay [\"s21a\", \"cb\"]");
        assertEquals(mark, p.got.size());
        p.run("txtrtc_live_room_view.stopCameraPreview []");
        assertEquals(0, host.getChildCount());
        p.run("txtrtc_live_room_view.startPlay [\"s21a\", \"cb\"]");
        assertEquals(0, p.last().getIntValue("code"));
        assertEquals(1, host.getChildCount());
        assertSame(host.getChildAt(0), TRTCCloud.lastCall("startRemoteView")[1]);
        assertEquals("j21a", TRTCCloud.lastCall("startRemoteView")[0]);
        p.run("txtrtc_live_room_view.stopPlay [\"s21a\", \"cb\"]");
        assertEquals(0, p.last().getIntValue("code"));
        assertEquals(0, host.getChildCount());
        assertEquals("j21a", TRTCCloud.lastCall("stopRemoteView")[0]);
    }
}
