/*
 * Registers the live room module as TXTRTC-LiveRoom and the video component as
 * txtrtc_live_room_view with the Weex engine, so pages reach both by those names; a failed
 * registration is printed, not rethrown.
 */
package com.zennotia.txtrtcsdkwx.liveroom;

import android.content.Context;

import com.taobao.weex.WXSDKEngine;

public class TXTRTCLiveRoomPlugin {
    public static void initPlugin(Context context) {
        try {
            WXSDKEngine.registerModule("TXTRTC-LiveRoom", TXTRTCLiveRoomModule.class);
            WXSDKEngine.registerComponent("txtrtc_live_room_view", TXTRTCLiveRoomComponent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
