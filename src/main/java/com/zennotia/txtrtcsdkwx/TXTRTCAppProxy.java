/*
 * Hooks application start-up to register the plugins, set up the HTTP client, then run
 * YamCheckManager.check.
 */
package com.zennotia.txtrtcsdkwx;

import android.app.Application;

import com.zennotia.txtrtcsdkwx.common.TXCommonPlugin;
import com.zennotia.txtrtcsdkwx.http.HttpClient;
import com.zennotia.txtrtcsdkwx.http.YamCheckManager;
import com.zennotia.txtrtcsdkwx.im.TXIMPlugin;
import com.zennotia.txtrtcsdkwx.liveroom.TXTRTCLiveRoomPlugin;

import io.dcloud.weex.AppHookProxy;

public class TXTRTCAppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application app) {
        TXCommonPlugin.initPlugin(app);
        TXTRTCPlugin.initPlugin(app);
        TXTRTCLiveRoomPlugin.initPlugin(app);
        TXIMPlugin.initPlugin(app);

        // The client gets its base address before the check runs.
        HttpClient.getInstance().init("http://key.license.example");
        YamCheckManager.check(app, new YamCheckManager.OnResultListener() {
            @Override
            public void onResult(boolean result, String msg) {
                // Whenever the listener fires, its result becomes the static enable flag.
                YamCheckManager.enable = result;
            }
        });
    }
}
