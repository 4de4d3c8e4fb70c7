/*
 * Events given to the live room's delegate; the TRTCLiveRoom here never raises onError, onWarning
 * or onRoomInfoChange.
 */
package com.tencent.liteav.liveroom.model;

/** Stand-in for TRTCLiveRoom's delegate (stubs/): the events raised for the logged-in user. */
public interface TRTCLiveRoomDelegate {
    void onError(int code, String msg);
    void onWarning(int code, String msg);
    void onDebugLog(String log);
    void onRoomInfoChange(TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo);
    void onRoomDestroy(String roomId);
    void onAnchorEnter(String userId);
    void onAnchorExit(String userId);
    void onAudienceEnter(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo);
    void onAudienceExit(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo);
    void onRequestJoinAnchor(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, String reason, int timeOut);
    void onKickoutJoinAnchor();
    void onRequestRoomPK(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, int timeOut);
    void onQuitRoomPK();
    void onRecvRoomTextMsg(String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo);
    void onRecvRoomCustomMsg(String cmd, String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo);
}
