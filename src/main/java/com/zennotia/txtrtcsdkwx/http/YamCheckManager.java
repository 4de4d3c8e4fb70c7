package com.zennotia.txtrtcsdkwx.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

/**
 * Asks the licence server whether this app may use the plug-in. enable stays false until a check
 * answers yes; enterRoom depends on it.
 */
public class YamCheckManager {
    public static boolean enable = false;

    public interface OnResultListener {
        void onResult(boolean result, String msg);
    }

    /**
     * Asks off the main thread and reports on that thread: the server's answer {"enable", "msg"},
     * or false with the failure's message when there is no answer that can be read.
     */
    public static void check(final Context context, final OnResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                String msg;
                try {
                    String body = HttpClient.getInstance().get("/check", Collections.singletonMap("package", context.getPackageName()));
                    JSONObject answer = JSON.parseObject(body);
                    result = answer.getBooleanValue("enable");
                    msg = answer.getString("msg");
                } catch (Exception e) {
                    result = false;
                    msg = e.toString();
                }
                listener.onResult(result, msg);
            }
        }, "licence-check").start();
    }
}
