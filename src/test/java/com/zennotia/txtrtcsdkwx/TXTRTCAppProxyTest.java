/*
 * Checks the plug-in's start as a Page brings it up: each JS name is bound to its module or
 * component class, one licence check reaches the page's licence server, and a refused or
 * unreachable licence keeps enterRoom away from the SDK. The check helper waits through a one-slot
 * queue for the answer from YamCheckManager's own thread, and both tests expect that answer to be
 * false.
 */
package com.zennotia.txtrtcsdkwx;

import com.taobao.weex.WXSDKEngine;
import com.tencent.trtc.TRTCCloud;
import com.zennotia.txtrtcsdkwx.http.HttpClient;
import com.zennotia.txtrtcsdkwx.http.YamCheckManager;
import com.zennotia.txtrtcsdkwx.im.TXIMConversationModule;
import com.zennotia.txtrtcsdkwx.im.TXIMFriendshipModule;
import com.zennotia.txtrtcsdkwx.im.TXIMGroupModule;
import com.zennotia.txtrtcsdkwx.im.TXIMModule;
import com.zennotia.txtrtcsdkwx.im.TXIMSignalingModule;
import com.zennotia.txtrtcsdkwx.liveroom.TXTRTCLiveRoomComponent;
import com.zennotia.txtrtcsdkwx.liveroom.TXTRTCLiveRoomModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import host.Page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TXTRTCAppProxyTest {

    @Test
    public void startRegistersEveryNameAndAsksTheLicenceServer() throws Exception {
        // Page.licence can still be null before the first Page is made, so the baseline is 0 in
        // that case; the new Page must add exactly one check to it.
        int checks = Page.licence == null ? 0 : Page.licence.checks.get();
        new Page();
        Class<?>[] classes = {TXTRTCModule.class, TXTRTCVideoComponent.class, TXTRTCLiveRoomModule.class,
                TXTRTCLiveRoomComponent.class, TXIMModule.class, TXIMConversationModule.class, TXIMGroupModule.class,
                TXIMFriendshipModule.class, TXIMSignalingModule.class};
        String[] names = {"TXTRTC-SdkWX", "txtrtc_video_view", "TXTRTC-LiveRoom", "txtrtc_live_room_view", "TXIM-SdkWX",
                "TXIM-Conversation", "TXIM-Group", "TXIM-Friendship", "TXIM-Signaling"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(classes[i], WXSDKEngine.getRegistered(names[i]));
        }
        // The check runs on its own thread, so this polls up to 100 times at 50 ms, about 5 s in
        // all, for the counter to move.
        for (int i = 0; i < 100 && Page.licence.checks.get() == checks; i++) {
            Thread.sleep(50);
        }
        assertEquals(checks + 1, Page.licence.checks.get());
        assertFalse(YamCheckManager.enable);
    }

    @Test
    public void licenceRefusedOrUnansweredKeepsEnterRoomFromTheSdk() throws Exception {
        Page page = new Page();
        assertEquals("no licence for this app", check()[1]);
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket at once leaves a port where
        // a connect should be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(HttpClient.LICENCE_URL, "http://127.0.0.1:" + closedPort);
        try {
            // init reads the system property first, so it must run after setProperty; the URL
            // passed here is ignored while the property is set.
            HttpClient.getInstance().init("http://key.license.example");
            // The failure message is the exception's toString, whose class name, for example
            // java.net.ConnectException, contains Connect.
            assertTrue(((String) check()[1]).contains("Connect"));
        } finally {
            // Points the client back at the page's server so that later tests in the same run
            // still get its answers.
            System.setProperty(HttpClient.LICENCE_URL, Page.licence.url());
            HttpClient.getInstance().init("http://key.license.example");
        }
        // With neither licence answer saying yes, enterRoom must not reach the SDK, so no
        // enterRoom call is recorded.
        page.run("TXTRTC-SdkWX.enterRoom [{\"roomId\": 1, \"userId\": \"u0\"}, 20]");
        assertNull(TRTCCloud.lastCall("enterRoom"));
    }

    private static Object[] check() throws InterruptedException {
        final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(1);
        YamCheckManager.check(RuntimeEnvironment.getApplication(), new YamCheckManager.OnResultListener() {
            @Override
            public void onResult(boolean result, String msg) {
                answers.add(new Object[]{result, msg});
            }
        });
        // poll gives up after 20 s; one slot is enough because the listener is called once per
        // check.
        Object[] answer = answers.poll(20, TimeUnit.SECONDS);
        assertEquals(false, answer[0]);
        return answer;
    }
}
