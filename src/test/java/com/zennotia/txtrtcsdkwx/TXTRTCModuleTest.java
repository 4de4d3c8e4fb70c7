/*
 * Drives TXTRTC-SdkWX through JS-style lines and checks each against the SDK calls TRTCCloud
 * records: page.run plays "Module.method [args]" and returns the method's result, page.got
 * collects callback answers in order, page.event finds the latest event of a name, and
 * TRTCCloud.lastCall gives the arguments of the newest call of a name. rec proves that a line
 * reached the SDK, and same also proves that the arguments arrived unchanged. Each test group then
 * reads the events that the SDK's replies raised, or the values the module returned.
 */
package com.zennotia.txtrtcsdkwx;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import host.Page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** TXTRTC-SdkWX through the page, against the TRTC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TXTRTCModuleTest {
    private Page page;
    /**
     * What the last rec returned to JS, so that a test can check the return value after same or
     * rec.
     */
    private Object ans;
    /**
     * Fresh temporary directory per test for the audio, image and WAV files the module reads or
     * writes.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        page = new Page();
        // Registers 'cb' as the listener first, so that the SDK events in every test come back as
        // page answers that data and page.event can read.
        run("setListener ['cb']");
        dir = Files.createTempDirectory("trtc").toFile();
    }

    /** Runs a line on the module; the SDK must get a new call of that name, whose arguments it answers. */
    private Object[] rec(String line) throws Exception {
        // The method name is the text before the first space, so every line needs one, as in
        // "exitRoom []".
        String method = line.substring(0, line.indexOf(' '));
        Object[] before = TRTCCloud.lastCall(method);
        ans = run(line);
        Object[] now = TRTCCloud.lastCall(method);
        assertNotNull(method, now);
        // Compared by identity: each SDK call records a new array, so a repeat call with equal
        // arguments still counts as new, while an unchanged array means the line never reached the
        // SDK.
        assertNotSame(method, before, now);
        return now;
    }

    private Object run(String line) throws Exception {
        return page.run("TXTRTC-SdkWX." + line);
    }

    /** As rec, and the SDK got the JS arguments (for an object: each of its keys). */
    private void same(String... lines) throws Exception {
        for (String line : lines) {
            Object[] got = rec(line);
            // The argument text after the first space is parsed as a JSON array; fastjson's
            // default leniency accepts the single quotes and unquoted keys used in these lines.
            JSONArray want = JSON.parseArray(line.substring(line.indexOf(' ') + 1));
            assertEquals(line, want.size(), got.length);
            for (int i = 0; i < got.length; i++) {
                if (want.get(i) instanceof JSONObject) {
                    for (String key : want.getJSONObject(i).keySet()) {
                        // Only the keys written in JS are compared, after JSON.toJSON turns the
                        // SDK object into fields; string forms make 600 as an Integer equal 600 as
                        // a Long, so "{videoBitrate: 600}" passes whatever type the SDK field has.
                        assertEquals(line, String.valueOf(want.getJSONObject(i).get(key)), String.valueOf(((JSONObject) JSON.toJSON(got[i])).get(key)));
                    }
                } else {
                    // For example, "switchRole [21]" compares "21" with String.valueOf of the
                    // SDK's first argument.
                    assertEquals(line, String.valueOf(want.get(i)), String.valueOf(got[i]));
                }
            }
        }
    }

    private JSONObject data(String event) {
        return page.event(event).getJSONObject("data");
    }

    private String quoted(File file) {
        // Quotes the path as a JSON string so that backslashes or quotes in a temporary path
        // survive inside the line.
        return JSON.toJSONString(file.getPath());
    }

    @Test
    public void checkPermission() throws Exception {
        String[] all = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // With every permission denied, checkPermission must wait for the permission result
        // instead of answering at once.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(all);
        int answersBefore = page.got.size();
        run("checkPermission ['cb']");
        assertEquals(answersBefore, page.got.size());
        // Results [0, -1, 0, 0] deny only RECORD_AUDIO, the second entry, so the answer is code -1
        // with the microphone message; the request code is 32.
        page.run("instance.onRequestPermissionsResult [32, " + JSON.toJSONString(all) + ", [0, -1, 0, 0]]");
        assertEquals(-1, page.last().getIntValue("code"));
        assertEquals("麦克风权限被禁止啦！", page.last().getString("data"));
        // Once all four are granted, the answer comes at once with code 0.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(all);
        run("checkPermission ['cb']");
        assertEquals(0, page.last().getIntValue("code"));
    }

    @Test
    public void listenerForwardsEvents() throws Exception {
        // Calling the listener the module installed on the shared TRTCCloud plays SDK events
        // without a real room.
        TRTCCloudListener listener = TRTCCloud.sharedInstance(page.activity).getListener();
        Bundle extra = new Bundle();
        extra.putString("k", "v");
        listener.onError(-7, "bad", extra);
        // The Bundle's keys arrive as a nested object under extraInfo.
        assertEquals(JSON.parseObject("{errCode: -7, errMsg: 'bad', extraInfo: {k: 'v'}}"), data("onError"));
        TRTCCloudDef.TRTCQuality far = new TRTCCloudDef.TRTCQuality();
        far.userId = "remoteBob";
        far.quality = 3;
        // A default local quality and a one-entry remote list; only the remote entry is checked.
        listener.onNetworkQuality(new TRTCCloudDef.TRTCQuality(), new ArrayList<>(Arrays.asList(far)));
        assertEquals(JSON.parseObject("{userId: 'remoteBob', quality: 3}"), data("onNetworkQuality").getJSONArray("remoteQuality").get(0));
        TRTCStatistics statistics = new TRTCStatistics();
        statistics.rtt = 42;
        listener.onStatistics(statistics);
        assertEquals(42, data("onStatistics").getIntValue("rtt"));
        // The custom message bytes come back to JS as the string "hello".
        listener.onRecvCustomCmdMsg("remoteBob", 7, 1, "hello".getBytes());
        assertEquals("hello", data("onRecvCustomCmdMsg").getString("message"));
        listener.onRemoteUserEnterRoom("remoteCarol");
        // For this event the data is the bare user id and not an object.
        assertEquals("remoteCarol", page.event("onRemoteUserEnterRoom").getString("data"));
    }

    @Test
    public void room() throws Exception {
        // The licence switches stay off, so the SDK may hold no enterRoom at all, or one with
        // other params, but never room 3301, and no onEnterRoom may be sent.
        run("enterRoom [{sdkAppId: 1, roomId: 3301, userId: 'enterAlice'}, 20]");
        Object[] enterRoomArgs = TRTCCloud.lastCall("enterRoom");
        assertTrue(enterRoomArgs == null || ((TRTCCloudDef.TRTCParams) enterRoomArgs[0]).roomId != 3301);
        assertNull(page.event("onEnterRoom"));
        rec("exitRoom []");
        // onExitRoom carries the reason 0 directly as its data.
        assertEquals(0, page.event("onExitRoom").getIntValue("data"));
        same("switchRole [21]", "setDefaultStreamRecvMode [true, false]");
        assertEquals(0, data("onSwitchRole").getIntValue("errCode"));
        // ConnectOtherRoom takes its params as a JSON string; this one succeeds with an empty
        // errMsg.
        run("ConnectOtherRoom ['{\"roomId\": 5, \"userId\": \"otherRoomBob\"}']");
        assertEquals(JSON.parseObject("{userId: 'otherRoomBob', errCode: 0, errMsg: ''}"), data("onConnectOtherRoom"));
        // A string that is not JSON still produces the event, now with a negative errCode.
        run("ConnectOtherRoom ['otherRoomBob']");
        assertTrue(data("onConnectOtherRoom").getIntValue("errCode") < 0);
        rec("DisconnectOtherRoom []");
        // The event name is spelled onDisConnectOtherRoom.
        assertEquals(0, data("onDisConnectOtherRoom").getIntValue("errCode"));
    }

    @Test
    public void publishingCdnAndMixing() throws Exception {
        same("startPublishing ['stream', 0]", "stopPublishing []",
                "startPublishCDNStream [{appId: 1400, bizId: 77, url: 'rtmp://localhost/live/cdn'}]",
                "stopPublishCDNStream []", "setMixTranscodingConfig [{mode: 1, streamId: 'mix', videoWidth: 360}]");
        // Each of the five calls must raise its own event with err 0.
        for (String eventName : new String[]{"onStartPublishing", "onStopPublishing", "onStartPublishCDNStream", "onStopPublishCDNStream", "onSetMixTranscodingConfig"}) {
            assertEquals(eventName, 0, data(eventName).getIntValue("err"));
        }
    }

    @Test
    public void videoControlAndEncoding() throws Exception {
        same("stopLocalPreview []", "stopRemoteView ['remoteVideoBob']", "muteLocalVideo [true]", "stopAllRemoteView []",
                "muteRemoteVideoStream ['remoteVideoBob', true]", "muteAllRemoteVideoStreams [false]",
                "setVideoEncoderParam [{videoResolution: 108, videoFps: 15, videoBitrate: 600}]",
                "setNetworkQosParam [{preference: 2, controlMode: 1}]", "setLocalViewFillMode [1]",
                "setRemoteViewFillMode ['remoteVideoBob', 1]", "setLocalViewRotation [3]", "setRemoteViewRotation ['remoteVideoBob', 2]",
                "setVideoEncoderRotation [1]", "setLocalViewMirror [2]", "setVideoEncoderMirror [true]", "setGSensorMode [2]",
                "stopRemoteSubStreamView ['remoteVideoBob']", "setRemoteSubStreamViewFillMode ['remoteVideoBob', 1]",
                "setRemoteSubStreamViewRotation ['remoteVideoBob', 3]");
        // These three also return 0 to JS, which is checked through ans.
        for (String line : new String[]{"enableEncSmallVideoStream [true, {videoFps: 5}]",
                "setRemoteVideoStreamType ['remoteVideoBob', 1]", "setPriorRemoteVideoStreamType [1]"}) {
            same(line);
            assertEquals(0, ans);
        }
    }

    @Test
    public void snapshotVideo() throws Exception {
        run("stopLocalPreview []");
        // After stopLocalPreview, an empty user id has nothing to capture, so the answer is null.
        run("snapshotVideo ['', 0, 'cb']");
        assertNull(page.got.get(page.got.size() - 1));
        // Starting a remote view through the component gives snapshotBob a rendered view, and its
        // snapshot comes back as a PNG data URL.
        page.run("txtrtc_video_view.startRemoteView ['snapshotBob']");
        run("snapshotVideo ['snapshotBob', 0, 'cb']");
        assertTrue(((String) page.got.get(page.got.size() - 1)).startsWith("data:image/png;base64,"));
        // A user that was never rendered answers null.
        run("snapshotVideo ['notRendered', 0, 'cb']");
        assertNull(page.got.get(page.got.size() - 1));
    }

    @Test
    public void audio() throws Exception {
        same("setAudioQuality [2]", "startLocalAudio []", "stopLocalAudio []", "muteLocalAudio [true]", "setAudioRoute [1]",
                "muteRemoteAudio ['remoteAudioBob', true]", "muteAllRemoteAudio [false]", "setRemoteAudioVolume ['remoteAudioBob', 40]",
                "setAudioCaptureVolume [61]", "setAudioPlayoutVolume [62]", "enableAudioVolumeEvaluation [300]",
                "setSystemVolumeType [1]", "enableAudioEarMonitoring [true]", "stopAudioRecording []");
        // startLocalAudio raises onMicDidReady, and setAudioRoute [1] raises onAudioRouteChanged
        // with newRoute 1.
        assertNotNull(page.event("onMicDidReady"));
        assertEquals(1, data("onAudioRouteChanged").getIntValue("newRoute"));
        // The getters return the last values set, 61 and 62.
        assertEquals(61, run("getAudioCaptureVolume []"));
        assertEquals(62, run("getAudioPlayoutVolume []"));
        File recordFile = new File(dir, "a.aac");
        String start = "startAudioRecording [{filePath: ";
        // The first start returns 0 and creates the file.
        assertEquals(0, run(start + quoted(recordFile) + "}]"));
        assertTrue(recordFile.exists());
        // A second start while recording returns -1, so the recording is stopped before the next
        // case.
        assertEquals(-1, run(start + quoted(recordFile) + "}]"));
        run("stopAudioRecording []");
        // A path in a directory that does not exist returns -2.
        assertEquals(-2, run(start + quoted(new File(dir, "no/b.aac")) + "}]"));
    }

    @Test
    public void cameraHasNoCapabilities() throws Exception {
        same("switchCamera []", "setZoom [3]", "setFocusPosition [10, 20]");
        for (String line : new String[]{"isCameraZoomSupported []", "isCameraTorchSupported []", "enableTorch [true]",
                "isCameraFocusPositionInPreviewSupported []", "isCameraAutoFocusFaceModeSupported []"}) {
            // Each of the five queries reaches the SDK and answers false to JS.
            same(line);
            assertEquals(false, ans);
        }
    }

    @Test
    public void beautyFilterGreenScreenMotionWatermark() throws Exception {
        String[] levels = ("setBeautyStyle setBeautyLevel setWhitenessLevel setRuddyLevel setEyeScaleLevel setFaceSlimLevel "
                + "setFaceVLevel setChinLevel setFaceShortLevel setNoseSlimLevel setEyeLightenLevel setToothWhitenLevel "
                + "setWrinkleRemoveLevel setPounchRemoveLevel setSmileLinesRemoveLevel setForeheadLevel setEyeDistanceLevel "
                + "setEyeAngleLevel setMouthShapeLevel setNoseWingLevel setNosePositionLevel setLipsThicknessLevel setFaceBeautyLevel").split(" ");
        for (int i = 0; i < levels.length; i++) {
            // Values cycle 1 to 9 through i % 9 + 1, so the tenth setter, setNoseSlimLevel at i =
            // 9, gets 1.
            same(levels[i] + " [" + (i % 9 + 1) + "]");
        }
        same("setFilterStrength [0.5]", "setGreenScreenFile ['/g.mp4']", "enableSharpnessEnhancement [true]",
                "setMotionTmpl ['/m']", "setMotionMute [true]");
        File png = new File(dir, "f.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4 by 4 PNG, so that the module has a file it can decode into a Bitmap.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setFilter gets a Bitmap decoded from the path, not the path itself.
        assertTrue(rec("setFilter [" + quoted(png) + "]")[0] instanceof Bitmap);
        Object[] watermarkArgs = rec("setWatermark [" + quoted(png) + ", 0, 0.1, 0.2, 0.3]");
        assertTrue(watermarkArgs[0] instanceof Bitmap);
        // After the Bitmap, the four numbers pass through unchanged.
        assertEquals("[0,0.1,0.2,0.3]", JSON.toJSONString(Arrays.copyOfRange(watermarkArgs, 1, 5)));
    }

    @Test
    public void voiceEffectsAndMusic() throws Exception {
        same("enableVoiceEarMonitor [true]", "setVoiceEarMonitorVolume [70]", "setVoiceCaptureVolume [80]");
        // Index 3 maps through TXTRTCConverter to REVERB_3.
        assertEquals(TXAudioEffectManager.TXVoiceReverbType.REVERB_3, rec("setVoiceReverbType [3]")[0]);
        File wav = new File(dir, "m.wav");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
            // RIFF/WAVE, fmt: PCM mono 8000 Hz 16 bit (16000 bytes/s), data: 24000 bytes = 1500 ms
            int[] headerValues = {24036, 16, 1 | 1 << 16, 8000, 16000, 2 | 16 << 16, 24000};
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, and WAV wants little-endian, so each value is
            // byte-reversed; 1 | 1 << 16 packs two 16-bit fields into one int, and 24036 is 36
            // header bytes plus 24000 data bytes.
            out.writeInt(Integer.reverseBytes(headerValues[0]));
            out.writeBytes("WAVEfmt ");
            for (int i = 1; i < 6; i++) {
                out.writeInt(Integer.reverseBytes(headerValues[i]));
            }
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(headerValues[6]));
            out.write(new byte[24000]);
        }
        // 24000 bytes at 16000 bytes per second gives 1500 ms, returned as a long; a missing file
        // gives -1.
        assertEquals(1500L, run("getMusicDurationInMS [" + quoted(wav) + "]"));
        assertEquals(-1L, run("getMusicDurationInMS [" + quoted(new File(dir, "none.wav")) + "]"));
        // Registers 'cb' for events of music id 1001, so onStart and onComplete come back as
        // answers.
        run("setMusicObserver [1001, 'cb']");
        assertEquals(true, run("startPlayMusic [{id: 1001, path: " + quoted(wav) + "}]"));
        assertEquals(JSON.parseObject("{id: 1001, errCode: 0}"), data("onStart"));
        // Position 0 before any seek; after seeking to 700 ms, the position reads 700.
        assertEquals(0L, run("getMusicCurrentPosInMS [1001]"));
        same("seekMusicToPosInMS [1001, 700]", "pausePlayMusic [1001]", "resumePlayMusic [1001]", "setMusicPublishVolume [1001, 50]",
                "setMusicPlayoutVolume [1001, 60]", "setAllMusicVolume [70]", "setMusicPitch [1001, 0.5]", "setMusicSpeedRate [1001, 1.5]");
        assertEquals(700L, run("getMusicCurrentPosInMS [1001]"));
        run("stopPlayMusic [1001]");
        // Stopping raises onComplete for id 1001 as the very last answer.
        assertEquals(JSON.parseObject("{event: 'onComplete', data: {id: 1001, errCode: 0}}"), page.last());
        // A path that does not exist makes startPlayMusic return false, with a negative errCode in
        // onStart.
        assertEquals(false, run("startPlayMusic [{id: 1001, path: '/none.mp3'}]"));
        assertTrue(data("onStart").getIntValue("errCode") < 0);
    }

    @Test
    public void screenCapture() throws Exception {
        same("startScreenCapture [{videoResolution: 112, videoFps: 10}, {shareAudio: true}]",
                "pauseScreenCapture []", "resumeScreenCapture []", "stopScreenCapture []");
        for (String eventName : new String[]{"onScreenCaptureStarted", "onScreenCapturePaused", "onScreenCaptureResumed"}) {
            assertNotNull(eventName, page.event(eventName));
        }
        // onScreenCaptureStopped carries the reason 0 directly as its data.
        assertEquals(0, page.event("onScreenCaptureStopped").getIntValue("data"));
    }

    @Test
    public void customCommandAndSei() throws Exception {
        // The message arrives at the SDK as bytes, between the unchanged cmd id and the two flags,
        // and a successful send returns true.
        Object[] cmdArgs = rec("sendCustomCmdMsg [5, 'hi cmd', true, false]");
        assertEquals(true, ans);
        assertEquals("[5,\"hi cmd\",true,false]", JSON.toJSONString(new Object[]{cmdArgs[0], new String((byte[]) cmdArgs[1]), cmdArgs[2], cmdArgs[3]}));
        // A null message reaches the SDK as null bytes and returns false.
        assertNull(rec("sendCustomCmdMsg [5, null, true, true]")[1]);
        assertEquals(false, ans);
        assertEquals("sei data", new String((byte[]) rec("sendSEIMsg ['sei data', 2]")[0]));
        assertEquals(true, ans);
        // A null SEI message also returns false.
        rec("sendSEIMsg [null, 1]");
        assertEquals(false, ans);
    }

    @Test
    public void speedTest() throws Exception {
        same("startSpeedTest [1400, 'speedAlice', 'sig']", "stopSpeedTest []");
        String seen = "";
        // Collects the progress of each onSpeedTest answer in arrival order; three results make
        // "1/3 2/3 3/3 ".
        for (Object answer : page.got) {
            JSONObject answerData = ((JSONObject) answer).getJSONObject("data");
            seen += "onSpeedTest".equals(((JSONObject) answer).get("event")) ? answerData.get("finishedCount") + "/" + answerData.get("totalCount") + " " : "";
        }
        assertEquals("1/3 2/3 3/3 ", seen);
        assertFalse(data("onSpeedTest").getJSONObject("currentResult").getString("ip").isEmpty());
    }
}
