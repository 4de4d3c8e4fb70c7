/*
 * Records and prints each call instead of capturing, sending or playing audio and video. Events
 * the SDK reports later, once devices or the network answer, are raised here inside the call
 * itself, always with success codes, and only when a listener is set. View, volume and recording
 * state is kept just so getters and snapshots can answer.
 */
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the TRTC SDK's TRTCCloud (stubs/): no audio or video. One object per process; each
 * call records its arguments (read back by {@link #lastCall}) and prints one line; setters are read
 * back by getters; calls the SDK answers with an event raise it on the held listener.
 */
public class TRTCCloud {
    private static final Map<String, Object[]> CALLS = Collections.synchronizedMap(new HashMap<String, Object[]>());
    private static TRTCCloud sInstance;

    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    private final TXAudioEffectManager mAudioEffectManager = new TXAudioEffectManager();
    private TRTCCloudListener mListener;
    private boolean mLocalPreview;
    private final Set<String> mRemoteViews = new HashSet<>();
    private final Set<String> mSubStreamViews = new HashSet<>();
    private int mCaptureVolume = 100;
    private int mPlayoutVolume = 100;
    private int mAudioRoute;
    private boolean mRecording;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    /** The arguments of the last call of that name (this object's and its two managers'), or null. */
    public static Object[] lastCall(String method) {
        return CALLS.get(method);
    }

    /** Records a call and prints it (listeners, bitmaps and views by name); the two managers record here too. */
    public static void record(String method, Object... args) {
        // Only the latest arguments of each name are kept, so an earlier call of the same method
        // can't be read back.
        CALLS.put(method, args);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            boolean listener = arg instanceof TRTCCloudListener || arg instanceof TRTCCloudListener.TRTCSnapshotListener
                    || arg instanceof TXAudioEffectManager.TXMusicPlayObserver;
            shown[i] = listener ? "listener" : arg instanceof Bitmap || arg instanceof View ? arg.getClass().getSimpleName() : arg;
        }
        System.out.println("[TRTC] " + method + " " + JSON.toJSONString(shown));
    }

    public TRTCCloudListener getListener() {
        return mListener;
    }

    public void setListener(TRTCCloudListener listener) {
        record("setListener", listener);
        mListener = listener;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return mAudioEffectManager;
    }

    // Room

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = System.currentTimeMillis();
        record("enterRoom", params, scene);
        if (mListener != null) {
            // The positive result, which means success, is just the time spent in this call, at
            // least 1 ms; no server is contacted.
            mListener.onEnterRoom(Math.max(1, System.currentTimeMillis() - start));
        }
    }

    public void exitRoom() {
        record("exitRoom");
        if (mListener != null) {
            mListener.onExitRoom(0);
        }
    }

    public void switchRole(int role) {
        record("switchRole", role);
        if (mListener != null) {
            mListener.onSwitchRole(0, "");
        }
    }

    /** The param is a JSON object naming the far room and its "userId"; anything else fails with -1. */
    public void ConnectOtherRoom(String param) {
        record("ConnectOtherRoom", param);
        String userId = null;
        try {
            userId = JSON.parseObject(param).getString("userId");
        } catch (RuntimeException e) {
            // not a JSON object: no userId
        }
        if (mListener != null) {
            if (userId == null) {
                mListener.onConnectOtherRoom("", -1, "param is not JSON with a userId");
            } else {
                mListener.onConnectOtherRoom(userId, 0, "");
            }
        }
    }

    public void DisconnectOtherRoom() {
        record("DisconnectOtherRoom");
        if (mListener != null) {
            mListener.onDisConnectOtherRoom(0, "");
        }
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        record("setDefaultStreamRecvMode", autoRecvAudio, autoRecvVideo);
    }

    // Publishing, CDN, mixing

    public void startPublishing(String streamId, int streamType) {
        record("startPublishing", streamId, streamType);
        if (mListener != null) {
            mListener.onStartPublishing(0, "");
        }
    }

    public void stopPublishing() {
        record("stopPublishing");
        if (mListener != null) {
            mListener.onStopPublishing(0, "");
        }
    }

    public void startPublishCDNStream(TRTCCloudDef.TRTCPublishCDNParam param) {
        record("startPublishCDNStream", param);
        if (mListener != null) {
            mListener.onStartPublishCDNStream(0, "");
        }
    }

    public void stopPublishCDNStream() {
        record("stopPublishCDNStream");
        if (mListener != null) {
            mListener.onStopPublishCDNStream(0, "");
        }
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        record("setMixTranscodingConfig", config);
        if (mListener != null) {
            mListener.onSetMixTranscodingConfig(0, "");
        }
    }

    // Video views and encoding

    public synchronized void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        // No camera is opened; onCameraDidReady is raised at once, and the flag set here only lets
        // snapshotVideo answer a bitmap.
        record("startLocalPreview", frontCamera, view);
        mLocalPreview = true;
        if (mListener != null) {
            mListener.onCameraDidReady();
        }
    }

    public synchronized void stopLocalPreview() {
        record("stopLocalPreview");
        mLocalPreview = false;
    }

    public synchronized void startRemoteView(String userId, TXCloudVideoView view) {
        record("startRemoteView", userId, view);
        mRemoteViews.add(userId);
    }

    public synchronized void stopRemoteView(String userId) {
        record("stopRemoteView", userId);
        mRemoteViews.remove(userId);
    }

    public synchronized void stopAllRemoteView() {
        record("stopAllRemoteView");
        mRemoteViews.clear();
        mSubStreamViews.clear();
    }

    public synchronized void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
        record("startRemoteSubStreamView", userId, view);
        mSubStreamViews.add(userId);
    }

    public synchronized void stopRemoteSubStreamView(String userId) {
        record("stopRemoteSubStreamView", userId);
        mSubStreamViews.remove(userId);
    }

    /** Answers a solid 16x16 bitmap while that user's (or, for no user, the local) stream is shown, else null. */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener) {
        record("snapshotVideo", userId, streamType, listener);
        boolean local = userId == null || userId.isEmpty();
        boolean shown;
        synchronized (this) {
            shown = local ? mLocalPreview : mRemoteViews.contains(userId) || mSubStreamViews.contains(userId);
        }
        Bitmap bitmap = null;
        if (shown) {
            bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | (local ? 0x336699 : userId.hashCode()));
        }
        listener.onSnapshotComplete(bitmap);
    }

    public void muteLocalVideo(boolean mute) { record("muteLocalVideo", mute); }
    public void muteRemoteVideoStream(String userId, boolean mute) { record("muteRemoteVideoStream", userId, mute); }
    public void muteAllRemoteVideoStreams(boolean mute) { record("muteAllRemoteVideoStreams", mute); }
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) { record("setVideoEncoderParam", param); }
    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) { record("setNetworkQosParam", param); }
    public void setLocalViewFillMode(int mode) { record("setLocalViewFillMode", mode); }
    public void setRemoteViewFillMode(String userId, int mode) { record("setRemoteViewFillMode", userId, mode); }
    public void setLocalViewRotation(int rotation) { record("setLocalViewRotation", rotation); }
    public void setRemoteViewRotation(String userId, int rotation) { record("setRemoteViewRotation", userId, rotation); }
    public void setVideoEncoderRotation(int rotation) { record("setVideoEncoderRotation", rotation); }
    public void setLocalViewMirror(int mirror) { record("setLocalViewMirror", mirror); }
    public void setVideoEncoderMirror(boolean mirror) { record("setVideoEncoderMirror", mirror); }
    public void setGSensorMode(int mode) { record("setGSensorMode", mode); }
    public void setRemoteSubStreamViewFillMode(String userId, int mode) { record("setRemoteSubStreamViewFillMode", userId, mode); }
    public void setRemoteSubStreamViewRotation(String userId, int rotation) { record("setRemoteSubStreamViewRotation", userId, rotation); }
    public void setWatermark(Bitmap image, int streamType, float x, float y, float width) { record("setWatermark", image, streamType, x, y, width); }

    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam param) {
        record("enableEncSmallVideoStream", enable, param);
        return 0;
    }

    public int setRemoteVideoStreamType(String userId, int streamType) {
        record("setRemoteVideoStreamType", userId, streamType);
        return 0;
    }

    public int setPriorRemoteVideoStreamType(int streamType) {
        record("setPriorRemoteVideoStreamType", streamType);
        return 0;
    }

    // Audio

    public void startLocalAudio() {
        record("startLocalAudio");
        if (mListener != null) {
            mListener.onMicDidReady();
        }
    }

    public void setAudioRoute(int route) {
        record("setAudioRoute", route);
        int old = mAudioRoute;
        mAudioRoute = route;
        if (mListener != null) {
            mListener.onAudioRouteChanged(route, old);
        }
    }

    public void setAudioCaptureVolume(int volume) {
        record("setAudioCaptureVolume", volume);
        mCaptureVolume = volume;
    }

    public int getAudioCaptureVolume() {
        record("getAudioCaptureVolume");
        return mCaptureVolume;
    }

    public void setAudioPlayoutVolume(int volume) {
        record("setAudioPlayoutVolume", volume);
        mPlayoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        record("getAudioPlayoutVolume");
        return mPlayoutVolume;
    }

    /** Creates the file (0); -1 while already recording; -2 when the file can't be made. */
    public synchronized int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
        record("startAudioRecording", params);
        if (mRecording) {
            return -1;
        }
        try {
            // The file is created empty and stays empty, whereas the SDK writes the recorded audio
            // into it.
            new FileOutputStream(params.filePath).close();
        } catch (Exception e) {
            return -2;
        }
        mRecording = true;
        return 0;
    }

    public synchronized void stopAudioRecording() {
        record("stopAudioRecording");
        mRecording = false;
    }

    public void setAudioQuality(int quality) { record("setAudioQuality", quality); }
    public void stopLocalAudio() { record("stopLocalAudio"); }
    public void muteLocalAudio(boolean mute) { record("muteLocalAudio", mute); }
    public void muteRemoteAudio(String userId, boolean mute) { record("muteRemoteAudio", userId, mute); }
    public void muteAllRemoteAudio(boolean mute) { record("muteAllRemoteAudio", mute); }
    public void setRemoteAudioVolume(String userId, int volume) { record("setRemoteAudioVolume", userId, volume); }
    public void enableAudioVolumeEvaluation(int intervalMs) { record("enableAudioVolumeEvaluation", intervalMs); }
    public void setSystemVolumeType(int type) { record("setSystemVolumeType", type); }
    public void enableAudioEarMonitoring(boolean enable) { record("enableAudioEarMonitoring", enable); }

    // Camera: there is none, so no capability is supported

    public void switchCamera() { record("switchCamera"); }
    public void setZoom(int distance) { record("setZoom", distance); }
    public void setFocusPosition(int x, int y) { record("setFocusPosition", x, y); }

    public boolean isCameraZoomSupported() {
        record("isCameraZoomSupported");
        return false;
    }

    public boolean isCameraTorchSupported() {
        record("isCameraTorchSupported");
        return false;
    }

    public boolean enableTorch(boolean enable) {
        record("enableTorch", enable);
        return false;
    }

    public boolean isCameraFocusPositionInPreviewSupported() {
        record("isCameraFocusPositionInPreviewSupported");
        return false;
    }

    public boolean isCameraAutoFocusFaceModeSupported() {
        record("isCameraAutoFocusFaceModeSupported");
        return false;
    }

    // Screen capture

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam param, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        record("startScreenCapture", param, shareParams);
        if (mListener != null) {
            mListener.onScreenCaptureStarted();
        }
    }

    public void pauseScreenCapture() {
        record("pauseScreenCapture");
        if (mListener != null) {
            mListener.onScreenCapturePaused();
        }
    }

    public void resumeScreenCapture() {
        record("resumeScreenCapture");
        if (mListener != null) {
            mListener.onScreenCaptureResumed();
        }
    }

    public void stopScreenCapture() {
        record("stopScreenCapture");
        if (mListener != null) {
            mListener.onScreenCaptureStopped(0);
        }
    }

    // Messages

    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        // Nothing reaches other users, so no onRecvCustomCmdMsg follows anywhere; the result is
        // only whether data was given.
        record("sendCustomCmdMsg", cmdID, data, reliable, ordered);
        return data != null;
    }

    public boolean sendSEIMsg(byte[] data, int repeatCount) {
        record("sendSEIMsg", data, repeatCount);
        return data != null;
    }

    // Speed test: three lines, all on the loopback host, each timed from the start of the test

    public void startSpeedTest(int sdkAppId, String userId, String userSig) {
        long start = System.nanoTime();
        record("startSpeedTest", sdkAppId, userId, userSig);
        int total = 3;
        List<TRTCCloudDef.TRTCSpeedTestResult> results = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            TRTCCloudDef.TRTCSpeedTestResult result = new TRTCCloudDef.TRTCSpeedTestResult();
            result.ip = InetAddress.getLoopbackAddress().getHostAddress();
            result.rtt = (int) ((System.nanoTime() - start) / 1000000);
            result.quality = result.rtt < 50 ? 1 : result.rtt < 200 ? 2 : 3;
            results.add(result);
        }
        for (int i = 0; i < total && mListener != null; i++) {
            mListener.onSpeedTest(results.get(i), i + 1, total);
        }
    }

    public void stopSpeedTest() { record("stopSpeedTest"); }
}
