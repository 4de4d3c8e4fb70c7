package com.zennotia.txtrtcsdkwx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;
import com.zennotia.txtrtcsdkwx.common.util.CallbackUtil;
import com.zennotia.txtrtcsdkwx.common.util.ConvertUtil;
import com.zennotia.txtrtcsdkwx.http.CheckManager;
import com.zennotia.txtrtcsdkwx.http.YamCheckManager;

import java.util.ArrayList;

public class TXTRTCModule extends WXModule {

  /**
   * Stays null until setListener runs. Every listener method reads this field when the event
   * fires, so events always go to the callback most recently passed to setListener.
   */
  private JSCallback mEventCallback = null;
  /**
   * One listener instance serves the whole module. Each SDK event is forwarded through the single
   * mEventCallback, with the event name as the first argument so JS can tell events apart. Events
   * go through onKeepAliveCallback because the same callback has to be invoked many times.
   */
  private TRTCCloudListener mTRTCCloudListener =  new TRTCCloudListener() {
    /**
     * 错误回调
     *
     * @param errCode   错误码
     * @param errMsg    错误信息
     * @param extraInfo 额外信息
     */
    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
      JSONObject object = new JSONObject();
      object.put("errCode", errCode);
      object.put("errMsg", errMsg);
      // The extra-info Bundle is converted by ConvertUtil so it can be sent as part of the JSON
      // payload.
      object.put("extraInfo", ConvertUtil.convertBundle(extraInfo));
      CallbackUtil.onKeepAliveCallback("onError", object, mEventCallback);
    }

    /**
     * 警告回调
     *
     * @param warningCode 警告码
     * @param warningMsg  警告信息
     * @param extraInfo   额外信息
     */
    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
      JSONObject object = new JSONObject();
      object.put("warningCode", warningCode);
      object.put("warningMsg", warningMsg);
      object.put("extraInfo", ConvertUtil.convertBundle(extraInfo));
      CallbackUtil.onKeepAliveCallback("onWarning", object, mEventCallback);
    }

    /**
     * 进入房间的事件回调
     *
     * @param result result > 0 时为进房耗时（ms），表示进房成功；result < 0 时为进房错误码，表示进房失败
     */
    @Override
    public void onEnterRoom(long result) {
      CallbackUtil.onKeepAliveCallback("onEnterRoom", result, mEventCallback);
    }

    /**
     * 离开房间的事件回调
     *
     * @param reason 离开房间原因
     */
    @Override
    public void onExitRoom(int reason) {
      CallbackUtil.onKeepAliveCallback("onExitRoom", reason, mEventCallback);
    }

    /**
     * 切换角色的事件回调
     *
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    @Override
    public void onSwitchRole(int errCode, String errMsg) {
      JSONObject object = new JSONObject();
      object.put("errCode", errCode);
      object.put("errMsg", errMsg);
      CallbackUtil.onKeepAliveCallback("onSwitchRole", object, mEventCallback);
    }

    /**
     * 跨房连接的结果回调
     *
     * @param userId  要连接的目标用户 id
     * @param errCode 错误码
     * @param errMsg  错误详细信息
     */
    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
      JSONObject object = new JSONObject();
      object.put("userId", userId);
      object.put("errCode", errCode);
      object.put("errMsg", errMsg);
      CallbackUtil.onKeepAliveCallback("onConnectOtherRoom", object, mEventCallback);
    }

    /**
     * 断开跨房连接的结果回调
     *
     * @param errCode 错误码
     * @param errMsg  错误详细信息
     */
    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {
      JSONObject object = new JSONObject();
      object.put("errCode", errCode);
      object.put("errMsg", errMsg);
      CallbackUtil.onKeepAliveCallback("onDisConnectOtherRoom", object, mEventCallback);
    }

    /**
     * 有用户加入了当前房间
     *
     * @param userId 用户标识
     */
    @Override
    public void onRemoteUserEnterRoom(String userId) {
      CallbackUtil.onKeepAliveCallback("onRemoteUserEnterRoom", userId, mEventCallback);
    }

    /**
     * 有用户离开了当前房间
     *
     * @param userId 用户标识
     * @param reason 离开原因
     */
    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
      JSONObject object = new JSONObject();
      object.put("userId", userId);
      object.put("reason", reason);
      CallbackUtil.onKeepAliveCallback("onRemoteUserLeaveRoom", object, mEventCallback);
    }

    /**
     * 用户的声音可用状态发生改变
     *
     * @param userId    用户标识
     * @param available 声音是否开启
     */
    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
      JSONObject object = new JSONObject();
      object.put("userId", userId);
      object.put("available", available);
      CallbackUtil.onKeepAliveCallback("onUserAudioAvailable", object, mEventCallback);
    }

    /**
     * 用户视频的可用状态发生改变
     *
     * @param userId    用户标识
     * @param available 画面是否开启
     */
    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
      JSONObject object = new JSONObject();
      object.put("userId", userId);
      object.put("available", available);
      CallbackUtil.onKeepAliveCallback("onUserVideoAvailable", object, mEventCallback);
    }

    /**
     * 用户辅路视频的可用状态发生改变
     *
     * @param userId    用户标识
     * @param available 画面是否开启
     */
    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
      JSONObject object = new JSONObject();
      object.put("userId", userId);
      object.put("available", available);
      CallbackUtil.onKeepAliveCallback("onUserSubStreamAvailable", object, mEventCallback);
    }

    /**
     * 首帧视频已经被加载
     *
     * @param userId     加载的是哪个用户的画面
     * @param streamType 视频流类型
     * @param width      画面宽度
     * @param height     画面高度
     */
    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
      JSONObject object = new JSONObject();
      object.put("userId", userId);
      object.put("streamType", streamType);
      object.put("width", width);
      object.put("height", height);
      CallbackUtil.onKeepAliveCallback("onFirstVideoFrame", object, mEventCallback);
    }

    /**
     * 首帧音频已经被加载
     *
     * @param userId 加载的是哪个用户的音频
     */
    @Override
    public void onFirstAudioFrame(String userId) {
      CallbackUtil.onKeepAliveCallback("onFirstAudioFrame", userId, mEventCallback);
    }

    /**
     * 开始发送本地视频的首帧画面时回调。
     *
     * @param streamType 视频流类型
     */
    @Override
    public void onSendFirstLocalVideoFrame(int streamType) {
      CallbackUtil.onKeepAliveCallback("onSendFirstLocalVideoFrame", streamType, mEventCallback);
    }

    /**
     * 开始发送本地音频的首帧时回调。
     */
    @Override
    public void onSendFirstLocalAudioFrame() {
      // Events that carry no data are forwarded with a null payload; only the event name is
      // meaningful.
      CallbackUtil.onKeepAliveCallback("onSendFirstLocalAudioFrame", null, mEventCallback);
    }

    /**
     * 当前的网络质量
     *
     * @param localQuality  本地网络质量
     * @param remoteQuality 远端用户网络质量
     */
    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
      JSONObject object = new JSONObject();
      // SDK quality objects are serialised with JSON.toJSON, so JS receives their fields, not Java
      // objects. remoteQuality becomes a JSON array.
      object.put("localQuality", JSON.toJSON(localQuality));
      object.put("remoteQuality", JSON.toJSON(remoteQuality));
      CallbackUtil.onKeepAliveCallback("onNetworkQuality", object, mEventCallback);
    }

    /**
     * 技术指标统计回调
     *
     * @param statistics 统计数据
     */
    @Override
    public void onStatistics(TRTCStatistics statistics) {
      // The whole statistics object is serialised with JSON.toJSON and sent as the payload, with
      // no wrapper object.
      CallbackUtil.onKeepAliveCallback("onStatistics", JSON.toJSON(statistics), mEventCallback);
    }

    /**
     * SDK 与服务器的连接断开
     */
    @Override
    public void onConnectionLost() {
      CallbackUtil.onKeepAliveCallback("onConnectionLost", null, mEventCallback);
    }

    /**
     * SDK 尝试重新连接到服务器
     */
    @Override
    public void onTryToReconnect() {
      CallbackUtil.onKeepAliveCallback("onTryToReconnect", null, mEventCallback);
    }

    /**
     * SDK 跟服务器的连接恢复
     */
    @Override
    public void onConnectionRecovery() {
      CallbackUtil.onKeepAliveCallback("onConnectionRecovery", null, mEventCallback);
    }

    /**
     * 测速结果回调
     *
     * @param currentResult 本次回调的测速结果
     * @param finishedCount 已经完成测速的线路条数
     * @param totalCount    总共测速线路的条数
     */
    @Override
    public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {
      JSONObject object = new JSONObject();
      // The current result is serialised with JSON.toJSON. finishedCount and totalCount let JS
      // track progress, for example 3 of 5 lines tested.
      object.put("currentResult", JSON.toJSON(currentResult));
      object.put("finishedCount", finishedCount);
      object.put("totalCount", totalCount);
      CallbackUtil.onKeepAliveCallback("onSpeedTest", object, mEventCallback);
    }

    // Camera and microphone readiness events carry no data, so they are forwarded with a null
    // payload.
    @Override
    public void onCameraDidReady() {
      CallbackUtil.onKeepAliveCallback("onCameraDidReady", null, mEventCallback);
    }

    @Override
    public void onMicDidReady() {
      CallbackUtil.onKeepAliveCallback("onMicDidReady", null, mEventCallback);
    }

    @Override
    public void onAudioRouteChanged(int newRoute, int oldRoute) {
      JSONObject object = new JSONObject();
      object.put("newRoute", newRoute);
      object.put("oldRoute", oldRoute);
      CallbackUtil.onKeepAliveCallback("onAudioRouteChanged", object, mEventCallback);
    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
      JSONObject object = new JSONObject();
      // The volume list is serialised to a JSON array. totalVolume is sent alongside it as a plain
      // int.
      object.put("userVolumes", JSON.toJSON(userVolumes));
      object.put("totalVolume", totalVolume);
      CallbackUtil.onKeepAliveCallback("onUserVoiceVolume", object, mEventCallback);
    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
      JSONObject object = new JSONObject();
      object.put("userId", userId);
      object.put("cmdID", cmdID);
      object.put("seq", seq);
      // The bytes are decoded with the platform default charset, the same charset getBytes() uses
      // in sendCustomCmdMsg. The payload reaches JS as a string, so only text that fits that
      // charset comes through unchanged.
      object.put("message", new String(message));
      CallbackUtil.onKeepAliveCallback("onRecvCustomCmdMsg", object, mEventCallback);
    }

    @Override
    public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
      JSONObject object = new JSONObject();
      object.put("userId", userId);
      object.put("cmdID", cmdID);
      object.put("errCode", errCode);
      object.put("missed", missed);
      CallbackUtil.onKeepAliveCallback("onMissCustomCmdMsg", object, mEventCallback);
    }

    @Override
    public void onRecvSEIMsg(String userId, byte[] data) {
      JSONObject object = new JSONObject();
      object.put("userId", userId);
      // SEI data is turned into a string with the platform default charset, matching the
      // getBytes() call in sendSEIMsg. Binary SEI content reaches JS only in that decoded form.
      object.put("data", new String(data));
      CallbackUtil.onKeepAliveCallback("onRecvSEIMsg", object, mEventCallback);
    }

    @Override
    public void onStartPublishing(int err, String errMsg) {
      JSONObject object = new JSONObject();
      object.put("err", err);
      object.put("errMsg", errMsg);
      CallbackUtil.onKeepAliveCallback("onStartPublishing", object, mEventCallback);
    }

    @Override
    public void onStopPublishing(int err, String errMsg) {
      JSONObject object = new JSONObject();
      object.put("err", err);
      object.put("errMsg", errMsg);
      CallbackUtil.onKeepAliveCallback("onStopPublishing", object, mEventCallback);
    }

    @Override
    public void onStartPublishCDNStream(int err, String errMsg) {
      JSONObject object = new JSONObject();
      object.put("err", err);
      object.put("errMsg", errMsg);
      CallbackUtil.onKeepAliveCallback("onStartPublishCDNStream", object, mEventCallback);
    }

    @Override
    public void onStopPublishCDNStream(int err, String errMsg) {
      JSONObject object = new JSONObject();
      object.put("err", err);
      object.put("errMsg", errMsg);
      CallbackUtil.onKeepAliveCallback("onStopPublishCDNStream", object, mEventCallback);
    }

    @Override
    public void onSetMixTranscodingConfig(int err, String errMsg) {
      JSONObject object = new JSONObject();
      object.put("err", err);
      object.put("errMsg", errMsg);
      CallbackUtil.onKeepAliveCallback("onSetMixTranscodingConfig", object, mEventCallback);
    }

    @Override
    public void onAudioEffectFinished(int effectId, int code) {
      JSONObject object = new JSONObject();
      object.put("effectId", effectId);
      object.put("code", code);
      CallbackUtil.onKeepAliveCallback("onAudioEffectFinished", object, mEventCallback);
    }

    // Screen capture start, pause and resume events carry no data. Only onScreenCaptureStopped
    // carries a reason.
    @Override
    public void onScreenCaptureStarted() {
      CallbackUtil.onKeepAliveCallback("onScreenCaptureStarted", null, mEventCallback);
    }

    @Override
    public void onScreenCapturePaused() {
      CallbackUtil.onKeepAliveCallback("onScreenCapturePaused", null, mEventCallback);
    }

    @Override
    public void onScreenCaptureResumed() {
      CallbackUtil.onKeepAliveCallback("onScreenCaptureResumed", null, mEventCallback);
    }

    @Override
    public void onScreenCaptureStopped(int reason) {
      // The stop reason reaches JS as the raw int from the SDK, without any mapping.
      CallbackUtil.onKeepAliveCallback("onScreenCaptureStopped", reason, mEventCallback);
    }
  };

  /**
   * Every bridge method gets the SDK through here. All of them therefore act on the one shared
   * TRTCCloud obtained with the Weex instance's context, not on a per-module object.
   */
  private TRTCCloud getTRTCCloud() {
    return TRTCCloud.sharedInstance(mWXSDKInstance.getContext());
  }

  private TXBeautyManager getBeautyManager() {
    // Taken from the shared TRTCCloud on every call, so beauty settings always apply to the same
    // SDK instance.
    return getTRTCCloud().getBeautyManager();
  }

  private TXAudioEffectManager getAudioEffectManager() {
    // Taken from the shared TRTCCloud on every call, so music and voice effects always apply to
    // the same SDK instance.
    return getTRTCCloud().getAudioEffectManager();
  }

  //权限申请回调
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Results are passed on to PermissionManager so the request started in checkPermission can
    // reach its OnPermissionListener.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @JSMethod
  public void checkPermission(final JSCallback jsCallback) {
    // Permissions are only requested when the instance context is an Activity. For any other
    // context jsCallback is never invoked.
    if (mWXSDKInstance.getContext() instanceof Activity) {
      Activity activity = (Activity) mWXSDKInstance.getContext();
      PermissionManager.getInstance().requestPermissions(activity,
        new PermissionManager.OnPermissionListener() {
          @Override
          public void onCompleted(boolean success, String errorMessage) {
            // A granted result is reported as code 0 and a refused one as -1, each with the
            // listener's message.
            CallbackUtil.onCallback(success ? 0 : -1, errorMessage, jsCallback);
          }
        });
    }
  }

  /**
   * 设置 SDK 的回调
   *
   * @param callback 接收所有 SDK 事件的回调
   */
  @JSMethod
  public void setListener(JSCallback callback) {
    // The JS callback is stored before the listener is registered, so events raised as soon as the
    // SDK holds the listener already have a target. Calling setListener again replaces the JS
    // callback and registers the same listener object again.
    mEventCallback = callback;
    getTRTCCloud().setListener(mTRTCCloudListener);
  }

  /**
   * 进入房间，仅在两项校验都开启时才会进房
   *
   * @param room     进房参数，转换为 TRTCParams
   * @param roleType 随进房参数一起传给 SDK 的类型值
   */
  @JSMethod
  public void enterRoom(JSONObject room, int roleType) {
    // Both CheckManager.enable and YamCheckManager.enable must be true at call time. If either is
    // false the call silently does nothing: the SDK is not asked to enter, so no onEnterRoom event
    // follows and the JS side gets no error.
    if (CheckManager.enable && YamCheckManager.enable) {
      // JSON.toJavaObject maps the JS object by field name onto TRTCParams. roleType is passed to
      // the SDK unchanged.
      getTRTCCloud().enterRoom(JSON.toJavaObject(room, TRTCCloudDef.TRTCParams.class), roleType);
    }
  }

  /**
   * 退出房间
   */
  @JSMethod
  public void exitRoom() {
    getTRTCCloud().exitRoom();
  }

  /**
   * 切换角色
   *
   * @param role 目标角色
   */
  @JSMethod
  public void switchRole(int role) {
    getTRTCCloud().switchRole(role);
  }

  /**
   * 请求跨房通话
   *
   * @param paramKey 目标房间 id 和用户 id 的 JSON 字符串
   */
  @JSMethod
  public void ConnectOtherRoom(String paramKey) {
    getTRTCCloud().ConnectOtherRoom(paramKey);
  }

  /**
   * 请求退出通过 ConnectOtherRoom() 实现的跨房通话
   */
  @JSMethod
  public void DisconnectOtherRoom() {
    getTRTCCloud().DisconnectOtherRoom();
  }

  /**
   * 设置默认收流模式
   *
   * @param autoRecvAudio 是否自动接收音频
   * @param autoRecvVideo 是否自动接收视频
   */
  @JSMethod
  public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
    getTRTCCloud().setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
  }

  /**
   * 开始发布本地的音视频流
   *
   * @param streamId   流 ID
   * @param streamType 视频流类型
   */
  @JSMethod
  public void startPublishing(String streamId, int streamType) {
    getTRTCCloud().startPublishing(streamId, streamType);
  }

  /**
   * 停止发布本地的音视频流
   */
  @JSMethod
  public void stopPublishing() {
    getTRTCCloud().stopPublishing();
  }

  /**
   * 启动旁路推流到 CDN
   *
   * @param params 转换为 TRTCPublishCDNParam
   */
  @JSMethod
  public void startPublishCDNStream(JSONObject params) {
    // The JSON is mapped by field name onto TRTCPublishCDNParam. Fields that are absent keep the
    // class defaults.
    getTRTCCloud().startPublishCDNStream(JSON.toJavaObject(params, TRTCCloudDef.TRTCPublishCDNParam.class));
  }

  /**
   * 停止旁路推流
   */
  @JSMethod
  public void stopPublishCDNStream() {
    getTRTCCloud().stopPublishCDNStream();
  }

  /**
   * 设置云端的混流转码参数
   *
   * @param params 转换为 TRTCTranscodingConfig
   */
  @JSMethod
  public void setMixTranscodingConfig(JSONObject params) {
    // The JSON is mapped by field name onto TRTCTranscodingConfig before it is handed to the SDK.
    getTRTCCloud().setMixTranscodingConfig(JSON.toJavaObject(params, TRTCCloudDef.TRTCTranscodingConfig.class));
  }

  /**
   * 停止摄像头采集和预览
   */
  @JSMethod
  public void stopLocalPreview() {
    getTRTCCloud().stopLocalPreview();
  }

  /**
   * 停止显示远端用户的画面
   *
   * @param userId 用户标识
   */
  @JSMethod
  public void stopRemoteView(String userId) {
    getTRTCCloud().stopRemoteView(userId);
  }

  /**
   * 暂停/恢复推送本地的视频数据
   *
   * @param mute true：画面暂停；false：恢复画面。
   */
  @JSMethod
  public void muteLocalVideo(boolean mute) {
    getTRTCCloud().muteLocalVideo(mute);
  }

  /**
   * 停止显示所有远端画面
   */
  @JSMethod
  public void stopAllRemoteView() {
    getTRTCCloud().stopAllRemoteView();
  }

  /**
   * 暂停/恢复接收指定的远程视频流
   *
   * @param userId 用户标识
   * @param mute   是否停止订阅该用户的视频流
   */
  @JSMethod
  public void muteRemoteVideoStream(String userId, boolean mute) {
    getTRTCCloud().muteRemoteVideoStream(userId, mute);
  }

  /**
   * 暂停/恢复接收所有的远程视频流
   *
   * @param mute true：暂停接收所有远程视频流；false：恢复接收所有远程视频流。
   */
  @JSMethod
  public void muteAllRemoteVideoStreams(boolean mute) {
    getTRTCCloud().muteAllRemoteVideoStreams(mute);
  }

  /**
   * 设置视频编码参数
   *
   * @param param 视频参数，转换为 TRTCVideoEncParam
   */
  @JSMethod
  public void setVideoEncoderParam(JSONObject param) {
    // The JSON is mapped by field name onto TRTCVideoEncParam. Fields that are absent keep the
    // class defaults.
    getTRTCCloud().setVideoEncoderParam(JSON.toJavaObject(param, TRTCCloudDef.TRTCVideoEncParam.class));
  }

  /**
   * 设置网络流控相关参数
   *
   * @param qosParam 网络流控相关参数，转换为 TRTCNetworkQosParam
   */
  @JSMethod
  public void setNetworkQosParam(JSONObject qosParam) {
    // The JSON is mapped by field name onto TRTCNetworkQosParam before it is handed to the SDK.
    getTRTCCloud().setNetworkQosParam(JSON.toJavaObject(qosParam, TRTCCloudDef.TRTCNetworkQosParam.class));
  }

  /**
   * 设置本地摄像头预览画面的填充模式
   *
   * @param mode 填充模式
   */
  @JSMethod
  public void setLocalViewFillMode(int mode) {
    getTRTCCloud().setLocalViewFillMode(mode);
  }

  /**
   * 设置远端用户的视频画面填充模式
   *
   * @param userId 用户标识
   * @param mode   填充模式
   */
  @JSMethod
  public void setRemoteViewFillMode(String userId, int mode) {
    getTRTCCloud().setRemoteViewFillMode(userId, mode);
  }

  /**
   * 设置本地摄像头预览画面的旋转角度
   *
   * @param rotation 旋转角度
   */
  @JSMethod
  public void setLocalViewRotation(int rotation) {
    getTRTCCloud().setLocalViewRotation(rotation);
  }

  /**
   * 设置远端用户的视频画面的旋转角度
   *
   * @param userId   用户标识
   * @param rotation 旋转角度
   */
  @JSMethod
  public void setRemoteViewRotation(String userId, int rotation) {
    getTRTCCloud().setRemoteViewRotation(userId, rotation);
  }

  /**
   * 设置视频编码输出的画面方向
   *
   * @param rotation 旋转角度
   */
  @JSMethod
  public void setVideoEncoderRotation(int rotation) {
    getTRTCCloud().setVideoEncoderRotation(rotation);
  }

  /**
   * 设置本地摄像头预览画面的镜像类型
   *
   * @param mirror 镜像类型
   */
  @JSMethod
  public void setLocalViewMirror(int mirror) {
    getTRTCCloud().setLocalViewMirror(mirror);
  }

  /**
   * 设置视频编码输出的画面镜像模式
   *
   * @param mirror true：镜像；false：非镜像
   */
  @JSMethod
  public void setVideoEncoderMirror(boolean mirror) {
    getTRTCCloud().setVideoEncoderMirror(mirror);
  }

  /**
   * 设置重力感应模式
   *
   * @param mode 重力感应模式
   */
  @JSMethod
  public void setGSensorMode(int mode) {
    getTRTCCloud().setGSensorMode(mode);
  }

  /**
   * 设置是否开启大小画面双路编码
   *
   * @param enable          是否开启小画面编码
   * @param smallVideoParam 小画面的视频参数
   * @return SDK 返回的结果码
   */
  @JSMethod(uiThread = false)
  public int enableEncSmallVideoStream(boolean enable, JSONObject smallVideoParam) {
    // uiThread = false lets Weex call this method off the UI thread and hand the return value
    // straight back to JS. The JSON is mapped by field name onto TRTCVideoEncParam.
    return getTRTCCloud().enableEncSmallVideoStream(enable, JSON.toJavaObject(smallVideoParam, TRTCCloudDef.TRTCVideoEncParam.class));
  }

  /**
   * 选定观看指定 userId 的大画面或小画面
   *
   * @param userId     用户标识
   * @param streamType 视频流类型
   * @return SDK 返回的结果码
   */
  @JSMethod(uiThread = false)
  public int setRemoteVideoStreamType(String userId, int streamType) {
    return getTRTCCloud().setRemoteVideoStreamType(userId, streamType);
  }

  /**
   * 设置观众端优先观看的视频流类型
   *
   * @param streamType 视频流类型
   * @return SDK 返回的结果码
   */
  @JSMethod(uiThread = false)
  public int setPriorRemoteVideoStreamType(int streamType) {
    return getTRTCCloud().setPriorRemoteVideoStreamType(streamType);
  }

  /**
   * 视频画面截图
   *
   * @param userId     要截取画面的用户标识
   * @param streamType 视频流类型
   * @param jsCallback 截图结果回调
   */
  @JSMethod
  public void snapshotVideo(String userId, int streamType, final JSCallback jsCallback) {
    getTRTCCloud().snapshotVideo(userId, streamType, new TRTCCloudListener.TRTCSnapshotListener() {
      /**
       * 截图结果回调
       *
       * @param bitmap 截图的结果
       */
      @Override
      public void onSnapshotComplete(Bitmap bitmap) {
        // The callback is optional. Without one, the snapshot is still taken but the bitmap is
        // dropped; with one, it is converted by ConvertUtil before it reaches JS.
        if (jsCallback != null) {
          jsCallback.invoke(ConvertUtil.convertBitmap(bitmap));
        }
      }
    });
  }

  /**
   * 设置音频质量
   *
   * @param quality 音频质量
   */
  @JSMethod
  public void setAudioQuality(int quality) {
    getTRTCCloud().setAudioQuality(quality);
  }

  /**
   * 开启本地音频的采集和上行
   */
  @JSMethod
  public void startLocalAudio() {
    getTRTCCloud().startLocalAudio();
  }

  /**
   * 停止本地音频的采集和上行
   */
  @JSMethod
  public void stopLocalAudio() {
    getTRTCCloud().stopLocalAudio();
  }

  /**
   * 静音/恢复本地麦克风音频
   *
   * @param mute 是否静音
   */
  @JSMethod
  public void muteLocalAudio(boolean mute) {
    getTRTCCloud().muteLocalAudio(mute);
  }

  /**
   * 设置音频路由
   */
  @JSMethod
  public void setAudioRoute(int type) {
    getTRTCCloud().setAudioRoute(type);
  }

  /**
   * 静音指定远程用户的声音
   *
   * @param userId 用户标识
   * @param mute   是否静音
   */
  @JSMethod
  public void muteRemoteAudio(String userId, boolean mute) {
    getTRTCCloud().muteRemoteAudio(userId, mute);
  }

  /**
   * 静音所有远端用户的声音
   *
   * @param mute 是否静音
   */
  @JSMethod
  public void muteAllRemoteAudio(boolean mute) {
    getTRTCCloud().muteAllRemoteAudio(mute);
  }

  /**
   * 设置某个远程用户的播放音量
   *
   * @param userId 用户标识
   * @param volume 音量大小
   */
  @JSMethod
  public void setRemoteAudioVolume(String userId, int volume) {
    getTRTCCloud().setRemoteAudioVolume(userId, volume);
  }

  /**
   * 设置 SDK 采集音量
   *
   * @param volume 音量大小
   */
  @JSMethod
  public void setAudioCaptureVolume(int volume) {
    getTRTCCloud().setAudioCaptureVolume(volume);
  }

  /**
   * 获取 SDK 采集音量
   */
  @JSMethod(uiThread = false)
  public int getAudioCaptureVolume() {
    return getTRTCCloud().getAudioCaptureVolume();
  }

  /**
   * 设置 SDK 播放音量
   *
   * @param volume 音量大小
   */
  @JSMethod
  public void setAudioPlayoutVolume(int volume) {
    getTRTCCloud().setAudioPlayoutVolume(volume);
  }

  /**
   * 获取 SDK 播放音量
   */
  @JSMethod(uiThread = false)
  public int getAudioPlayoutVolume() {
    return getTRTCCloud().getAudioPlayoutVolume();
  }

  /**
   * 开启音量大小回调
   *
   * @param intervalMs onUserVoiceVolume 回调的触发间隔，单位为ms
   */
  @JSMethod
  public void enableAudioVolumeEvaluation(int intervalMs) {
    getTRTCCloud().enableAudioVolumeEvaluation(intervalMs);
  }

  /**
   * 开始录音
   *
   * @param recordingParams 转换为 TRTCAudioRecordingParams
   */
  @JSMethod(uiThread = false)
  public int startAudioRecording(JSONObject recordingParams) {
    // Runs off the UI thread so the SDK's result code can be returned to JS directly. The JSON is
    // mapped onto TRTCAudioRecordingParams.
    return getTRTCCloud().startAudioRecording(JSON.toJavaObject(recordingParams, TRTCCloudDef.TRTCAudioRecordingParams.class));
  }

  /**
   * 停止录音
   */
  @JSMethod
  public void stopAudioRecording() {
    getTRTCCloud().stopAudioRecording();
  }

  @JSMethod
  public void setSystemVolumeType(int type) {
    getTRTCCloud().setSystemVolumeType(type);
  }

  /**
   * 开启耳返，isMonitorEnable = true 开启
   *
   * @param isMonitorEnable 是否开启
   */
  @JSMethod
  public void enableAudioEarMonitoring(boolean isMonitorEnable) {
    getTRTCCloud().enableAudioEarMonitoring(isMonitorEnable);
  }


  @JSMethod
  public void switchCamera() {
    getTRTCCloud().switchCamera();
  }

  /**
   * This and the other camera capability queries run off the UI thread so their boolean answers
   * can be returned to JS directly.
   */
  @JSMethod(uiThread = false)
  public boolean isCameraZoomSupported() {
    return getTRTCCloud().isCameraZoomSupported();
  }

  @JSMethod
  public void setZoom(int distance) {
    getTRTCCloud().setZoom(distance);
  }

  @JSMethod(uiThread = false)
  public boolean isCameraTorchSupported() {
    return getTRTCCloud().isCameraTorchSupported();
  }

  /**
   * Runs off the UI thread so the SDK's boolean result can be returned to JS directly.
   */
  @JSMethod(uiThread = false)
  public boolean enableTorch(boolean enable) {
    return getTRTCCloud().enableTorch(enable);
  }

  @JSMethod(uiThread = false)
  public boolean isCameraFocusPositionInPreviewSupported() {
    return getTRTCCloud().isCameraFocusPositionInPreviewSupported();
  }

  @JSMethod
  public void setFocusPosition(int x, int y) {
    getTRTCCloud().setFocusPosition(x, y);
  }

  @JSMethod(uiThread = false)
  public boolean isCameraAutoFocusFaceModeSupported() {
    return getTRTCCloud().isCameraAutoFocusFaceModeSupported();
  }

  /**
   * 设置美颜样式
   *
   * @param beautyStyle 美颜样式
   */
  @JSMethod
  public void setBeautyStyle(int beautyStyle) {
    getBeautyManager().setBeautyStyle(beautyStyle);
  }

  /**
   * 设置颜色滤镜
   *
   * @param filter 图片路径
   */
  @JSMethod
  public void setFilter(String filter) {
    // BitmapFactory.decodeFile returns null when the path cannot be read or decoded. In that case
    // null is what setFilter receives.
    getBeautyManager().setFilter(BitmapFactory.decodeFile(filter));
  }

  /**
   * 设置颜色滤镜浓度
   *
   * @param strength 强度
   */
  @JSMethod
  public void setFilterStrength(float strength) {
    getBeautyManager().setFilterStrength(strength);
  }

  /**
   * 设置绿幕文件
   *
   * @param file 文件路径
   */
  @JSMethod
  public void setGreenScreenFile(String file) {
    getBeautyManager().setGreenScreenFile(file);
  }

  /**
   * 美颜强度
   *
   * @param beautyLevel 美颜级别
   */
  @JSMethod
  public void setBeautyLevel(int beautyLevel) {
    getBeautyManager().setBeautyLevel(beautyLevel);
  }

  /**
   * 设置美白强度
   *
   * @param whitenessLevel 美白级别
   */
  @JSMethod
  public void setWhitenessLevel(int whitenessLevel) {
    getBeautyManager().setWhitenessLevel(whitenessLevel);
  }

  /**
   * 锐化
   *
   * @param  enable 锐化开关;
   */
  @JSMethod
  public void enableSharpnessEnhancement(boolean enable) {
    getBeautyManager().enableSharpnessEnhancement(enable);
  }

  /**
   * 设置红润强度
   *
   * @param ruddyLevel 红润级别
   */
  @JSMethod
  public void setRuddyLevel(int ruddyLevel) {
    getBeautyManager().setRuddyLevel(ruddyLevel);
  }

  /**
   * 设置大眼强度
   *
   * @param eyeScaleLevel 大眼级别
   */
  @JSMethod
  public void setEyeScaleLevel(int eyeScaleLevel) {
    getBeautyManager().setEyeScaleLevel(eyeScaleLevel);
  }

  /**
   * 设置瘦脸强度
   *
   * @param faceSlimLevel 瘦脸级别
   */
  @JSMethod
  public void setFaceSlimLevel(int faceSlimLevel) {
    getBeautyManager().setFaceSlimLevel(faceSlimLevel);
  }

  /**
   * 设置V脸效果
   *
   * @param faceVLevel V脸级别
   */
  @JSMethod
  public void setFaceVLevel(int faceVLevel) {
    getBeautyManager().setFaceVLevel(faceVLevel);
  }

  /**
   * 设置下巴拉伸或收缩效果
   *
   * @param chinLevel 下巴级别
   */
  @JSMethod
  public void setChinLevel(int chinLevel) {
    getBeautyManager().setChinLevel(chinLevel);
  }

  /**
   * 设置短脸效果
   *
   * @param faceShortLevel 短脸级别
   */
  @JSMethod
  public void setFaceShortLevel(int faceShortLevel) {
    getBeautyManager().setFaceShortLevel(faceShortLevel);
  }

  /**
   * 设置瘦鼻效果
   *
   * @param noseSlimLevel 瘦鼻级别
   */
  @JSMethod
  public void setNoseSlimLevel(int noseSlimLevel) {
    getBeautyManager().setNoseSlimLevel(noseSlimLevel);
  }

  /**
   * 设置亮眼效果
   *
   * @param eyeLightenLevel 亮眼级别
   */
  @JSMethod
  public void setEyeLightenLevel(int eyeLightenLevel) {
    getBeautyManager().setEyeLightenLevel(eyeLightenLevel);
  }

  /**
   * 设置白牙效果
   *
   * @param toothWhitenLevel 白牙级别
   */
  @JSMethod
  public void setToothWhitenLevel(int toothWhitenLevel) {
    getBeautyManager().setToothWhitenLevel(toothWhitenLevel);
  }

  /**
   * 设置祛皱效果
   *
   * @param wrinkleRemoveLevel 祛皱级别
   */
  @JSMethod
  public void setWrinkleRemoveLevel(int wrinkleRemoveLevel) {
    getBeautyManager().setWrinkleRemoveLevel(wrinkleRemoveLevel);
  }

  /**
   * 设置祛眼袋效果
   *
   * @param pounchRemoveLevel 祛眼袋级别
   */
  @JSMethod
  public void setPounchRemoveLevel(int pounchRemoveLevel) {
    getBeautyManager().setPounchRemoveLevel(pounchRemoveLevel);
  }

  /**
   * 设置祛法令纹效果
   *
   * @param smileLinesRemoveLevel 祛法令纹级别
   */
  @JSMethod
  public void setSmileLinesRemoveLevel(int smileLinesRemoveLevel) {
    getBeautyManager().setSmileLinesRemoveLevel(smileLinesRemoveLevel);
  }

  /**
   * 设置发际线调整效果
   *
   * @param foreheadLevel 发际线级别
   */
  @JSMethod
  public void setForeheadLevel(int foreheadLevel) {
    getBeautyManager().setForeheadLevel(foreheadLevel);
  }

  /**
   * 设置眼距调整效果
   *
   * @param nEyeDistanceLevel 眼距级别
   */
  @JSMethod
  public void setEyeDistanceLevel(int nEyeDistanceLevel) {
    getBeautyManager().setEyeDistanceLevel(nEyeDistanceLevel);
  }

  /**
   * 设置眼角调整效果
   *
   * @param nEyeAngleLevel 眼角级别
   */
  @JSMethod
  public void setEyeAngleLevel(int nEyeAngleLevel) {
    getBeautyManager().setEyeAngleLevel(nEyeAngleLevel);
  }

  /**
   * 设置嘴型调整效果
   *
   * @param nMouthShapeLevel 嘴型级别
   */
  @JSMethod
  public void setMouthShapeLevel(int nMouthShapeLevel) {
    getBeautyManager().setMouthShapeLevel(nMouthShapeLevel);
  }

  /**
   * 设置鼻翼调整效果
   *
   * @param nNoseWingLevel 鼻翼级别
   */
  @JSMethod
  public void setNoseWingLevel(int nNoseWingLevel) {
    getBeautyManager().setNoseWingLevel(nNoseWingLevel);
  }

  /**
   * 设置鼻子位置调整效果
   *
   * @param nNosePositionLevel 鼻子位置级别
   */
  @JSMethod
  public void setNosePositionLevel(int nNosePositionLevel) {
    getBeautyManager().setNosePositionLevel(nNosePositionLevel);
  }

  /**
   * 设置嘴唇厚度调整效果
   *
   * @param nLipsThicknessLevel 嘴唇厚度级别
   */
  @JSMethod
  public void setLipsThicknessLevel(int nLipsThicknessLevel) {
    getBeautyManager().setLipsThicknessLevel(nLipsThicknessLevel);
  }

  /**
   * 设置脸型调整效果
   *
   * @param nFaceBeautyLevel 脸型级别
   */
  @JSMethod
  public void setFaceBeautyLevel(int nFaceBeautyLevel) {
    getBeautyManager().setFaceBeautyLevel(nFaceBeautyLevel);
  }

  /**
   * 设置动效路径
   *
   * @param tmplPath 动效路径
   */
  @JSMethod
  public void setMotionTmpl(String tmplPath) {
    getBeautyManager().setMotionTmpl(tmplPath);
  }

  /**
   * 设置动效静音
   *
   * @param motionMute 是否静音
   */
  @JSMethod
  public void setMotionMute(boolean motionMute) {
    getBeautyManager().setMotionMute(motionMute);
  }


  /**
   * Sets a watermark from an image file. streamType, x, y and width are passed to the SDK
   * unchanged.
   */
  @JSMethod
  public void setWatermark(String watermarkPath, int streamType, float x, float y, float width) {
    // The watermark image is decoded from the file path first. If decoding fails, the SDK receives
    // a null bitmap with the given position and width.
    getTRTCCloud().setWatermark(BitmapFactory.decodeFile(watermarkPath), streamType, x, y, width);
  }

  /**
   * 开启耳返
   *
   * @param enable true：打开，false：关闭
   */
  @JSMethod
  public void enableVoiceEarMonitor(boolean enable) {
    getAudioEffectManager().enableVoiceEarMonitor(enable);
  }

  /**
   * 调节耳返音量大小
   *
   * @param volume 音量大小
   */
  @JSMethod
  public void setVoiceEarMonitorVolume(int volume) {
    getAudioEffectManager().setVoiceEarMonitorVolume(volume);
  }

  /**
   * 设置变声类型
   *
   * @param type 变声类型，经 TXTRTCConverter 转换后传给 SDK
   */
  @JSMethod
  public void setVoiceReverbType(int type) {
    // The JS value is not passed through as is. TXTRTCConverter maps the int to the SDK's voice
    // reverb type first.
    getAudioEffectManager().setVoiceReverbType(TXTRTCConverter.convertToTXVoiceReverbType(type));
  }

  /**
   * 调节人声音量大小
   *
   * @param volume 人声音量
   */
  @JSMethod
  public void setVoiceCaptureVolume(int volume) {
    getAudioEffectManager().setVoiceCaptureVolume(volume);
  }

  /**
   * 设置背景音效的播放回调
   *
   * @param musicId    音效 ID
   * @param jsCallback 自定义回调
   */
  @JSMethod
  public void setMusicObserver(final int musicId, final JSCallback jsCallback) {
    // Each call builds a new observer bound to this musicId and this jsCallback. Progress and
    // start events for that music id are delivered to jsCallback under the names "onStart",
    // "onPlayProgress" and "onComplete".
    getAudioEffectManager().setMusicObserver(musicId, new TXAudioEffectManager.TXMusicPlayObserver() {
      /**
       * 背景音效开始播放
       *
       * @param id      音效ID
       * @param errCode 开始播放时的错误码
       */
      @Override
      public void onStart(int id, int errCode) {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("errCode", errCode);
        CallbackUtil.onKeepAliveCallback("onStart", object, jsCallback);
      }

      /**
       * 播放进度回调
       *
       * @param id         音效ID
       * @param curPtsMS   当前播放时间戳，单位：ms
       * @param durationMS 总时长，单位：ms
       */
      @Override
      public void onPlayProgress(int id, long curPtsMS, long durationMS) {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("curPtsMS", curPtsMS);
        object.put("durationMS", durationMS);
        CallbackUtil.onKeepAliveCallback("onPlayProgress", object, jsCallback);
      }

      /**
       * 背景音效播放结束
       *
       * @param id      音效ID
       * @param errCode 停止播放时的错误码
       */
      @Override
      public void onComplete(int id, int errCode) {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("errCode", errCode);
        CallbackUtil.onKeepAliveCallback("onComplete", object, jsCallback);
      }
    });
  }

  /**
   * 开始播放背景音效
   *
   * @param music 转换为 AudioMusicParam
   */
  @JSMethod(uiThread = false)
  public boolean startPlayMusic(JSONObject music) {
    // Runs off the UI thread so the SDK's boolean result can be returned to JS directly. The JSON
    // is mapped onto AudioMusicParam.
    return getAudioEffectManager().startPlayMusic(JSON.toJavaObject(music, TXAudioEffectManager.AudioMusicParam.class));
  }

  /**
   * 停止播放背景音效
   *
   * @param id 音效 ID，用于指定停止哪一路音效
   */
  @JSMethod
  public void stopPlayMusic(int id) {
    getAudioEffectManager().stopPlayMusic(id);
  }

  /**
   * 暂停播放背景音效
   *
   * @param id 音效 ID，用于指定暂停哪一路音效
   */
  @JSMethod
  public void pausePlayMusic(int id) {
    getAudioEffectManager().pausePlayMusic(id);
  }

  /**
   * 恢复播放背景音效
   *
   * @param id 音效 ID，用于指定恢复哪一路音效
   */
  @JSMethod
  public void resumePlayMusic(int id) {
    getAudioEffectManager().resumePlayMusic(id);
  }

  /**
   * 调节某一路背景音效的远端音量大小
   *
   * @param id     音效 ID
   * @param volume 音量大小
   */
  @JSMethod
  public void setMusicPublishVolume(int id, int volume) {
    getAudioEffectManager().setMusicPublishVolume(id, volume);
  }

  /**
   * 调节某一路背景音效的本地播放音量大小
   *
   * @param id     音效 ID
   * @param volume 音量大小
   */
  @JSMethod
  public void setMusicPlayoutVolume(int id, int volume) {
    getAudioEffectManager().setMusicPlayoutVolume(id, volume);
  }

  /**
   * 调节所有背景音效的音量大小
   *
   * @param volume 音量大小
   */
  @JSMethod
  public void setAllMusicVolume(int volume) {
    getAudioEffectManager().setAllMusicVolume(volume);
  }

  /**
   * 设置背景音效的音调
   *
   * @param id    音效 ID
   * @param pitch 音调
   */
  @JSMethod
  public void setMusicPitch(int id, float pitch) {
    getAudioEffectManager().setMusicPitch(id, pitch);
  }

  /**
   * 设置背景音效的播放速度
   *
   * @param id        音效 ID
   * @param speedRate 播放速度
   */
  @JSMethod
  public void setMusicSpeedRate(int id, float speedRate) {
    getAudioEffectManager().setMusicSpeedRate(id, speedRate);
  }

  /**
   * 获取背景音效的当前播放进度
   *
   * @param id 音效 ID
   * @return 当前的播放进度，单位 ms
   */
  @JSMethod(uiThread = false)
  public long getMusicCurrentPosInMS(int id) {
    return getAudioEffectManager().getMusicCurrentPosInMS(id);
  }

  /**
   * 调整背景音效的播放进度
   *
   * @param id  音效 ID
   * @param pts 单位 ms
   */
  @JSMethod
  public void seekMusicToPosInMS(int id, int pts) {
    // pts is an int, so the seek target is limited to Integer.MAX_VALUE ms (about 24.8 days).
    // getMusicCurrentPosInMS and getMusicDurationInMS, by contrast, return long.
    getAudioEffectManager().seekMusicToPosInMS(id, pts);
  }

  /**
   * 获取音乐文件总时长
   *
   * @return 返回音乐时长，单位 ms
   */
  @JSMethod(uiThread = false)
  public long getMusicDurationInMS(String path) {
    return getAudioEffectManager().getMusicDurationInMS(path);
  }

  /**
   * 启动屏幕分享
   *
   * @param param             转换为 TRTCVideoEncParam
   * @param screenShareParams 转换为 TRTCScreenShareParams
   */
  @JSMethod
  public void startScreenCapture(JSONObject param, JSONObject screenShareParams) {
    // Both JSON arguments are converted separately, one to TRTCVideoEncParam and one to
    // TRTCScreenShareParams, before screen capture starts.
    getTRTCCloud().startScreenCapture(JSON.toJavaObject(param, TRTCCloudDef.TRTCVideoEncParam.class), JSON.toJavaObject(screenShareParams, TRTCCloudDef.TRTCScreenShareParams.class));
  }

  /**
   * 停止屏幕分享
   */
  @JSMethod
  public void stopScreenCapture() {
    getTRTCCloud().stopScreenCapture();
  }

  @JSMethod
  public void pauseScreenCapture() {
    getTRTCCloud().pauseScreenCapture();
  }

  @JSMethod
  public void resumeScreenCapture() {
    getTRTCCloud().resumeScreenCapture();
  }

  /**
   * 停止显示远端的辅路画面
   *
   * @param userId 用户标识
   */
  @JSMethod
  public void stopRemoteSubStreamView(String userId) {
    getTRTCCloud().stopRemoteSubStreamView(userId);
  }

  /**
   * 设置远端用户辅路画面的填充模式
   *
   * @param userId 用户标识
   * @param mode   填充模式
   */
  @JSMethod
  public void setRemoteSubStreamViewFillMode(String userId, int mode) {
    getTRTCCloud().setRemoteSubStreamViewFillMode(userId, mode);
  }

  /**
   * 设置远端用户辅路画面的旋转角度
   *
   * @param userId   用户标识
   * @param rotation 视频旋转方向
   */
  @JSMethod
  public void setRemoteSubStreamViewRotation(String userId, int rotation) {
    getTRTCCloud().setRemoteSubStreamViewRotation(userId, rotation);
  }

  /**
   * 发送自定义消息
   *
   * @param cmdID    消息 ID
   * @param message  待发送的数据
   * @param reliable 是否要求可靠传输
   * @param ordered  是否要求保序传输
   * @return true:消息已经发出; false:消息发送失败
   */
  @JSMethod(uiThread = false)
  public boolean sendCustomCmdMsg(int cmdID, String message, boolean reliable, boolean ordered) {
    // A null message is passed to the SDK as null. Any other message is encoded with the platform
    // default charset, which is the charset the receiving side uses in onRecvCustomCmdMsg.
    return getTRTCCloud().sendCustomCmdMsg(cmdID, message == null ? null : message.getBytes(), reliable, ordered);
  }

  /**
   * 发送 SEI 消息
   *
   * @param data        待发送的数据
   * @param repeatCount 消息发送次数
   * @return true:消息已经发出; false:消息发送失败
   */
  @JSMethod(uiThread = false)
  public boolean sendSEIMsg(String data, int repeatCount) {
    // A null data string is passed on as null. Any other string is encoded with the platform
    // default charset, matching the decoding in onRecvSEIMsg.
    return getTRTCCloud().sendSEIMsg(data == null ? null : data.getBytes(), repeatCount);
  }

  /**
   * 启动测速
   *
   * @param sdkAppId 应用 ID
   * @param userId   用户标识
   * @param userSig  用户签名
   */
  @JSMethod
  public void startSpeedTest(int sdkAppId, String userId, String userSig ) {
    getTRTCCloud().startSpeedTest(sdkAppId, userId, userSig);
  }

  /**
   * 停止测速
   */
  @JSMethod
  public void stopSpeedTest() {
    getTRTCCloud().stopSpeedTest();
  }
}
