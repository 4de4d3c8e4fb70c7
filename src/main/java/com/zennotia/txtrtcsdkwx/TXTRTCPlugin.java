/*
 * Registers the TXTRTC module and the video view component with the Weex engine under fixed names.
 */
package com.zennotia.txtrtcsdkwx;

import android.content.Context;

import com.taobao.weex.WXSDKEngine;

public class TXTRTCPlugin {

    public static void initPlugin(Context context) {
        try {
            // 注册 module
            WXSDKEngine.registerModule("TXTRTC-SdkWX", TXTRTCModule.class);

            WXSDKEngine.registerComponent("txtrtc_video_view", TXTRTCVideoComponent.class);

        } catch (Exception e) {
            // An exception from the module registration skips the component registration; the
            // error is only printed and start-up continues.
            e.printStackTrace();
        }
    }

}
