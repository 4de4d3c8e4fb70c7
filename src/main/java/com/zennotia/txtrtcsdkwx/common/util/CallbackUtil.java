package com.zennotia.txtrtcsdkwx.common.util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

/**
 * The one payload shape every module answers JS with. Nothing happens without a callback.
 */
public class CallbackUtil {

    /**
     * Answers once with {"code": code, "data": data}.
     */
    public static void onCallback(Object code, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject object = new JSONObject(true);
            object.put("code", code);
            object.put("data", data);
            callback.invoke(object);
        }
    }

    /**
     * Answers with {"event": event, "data": data} and keeps the callback for later events.
     */
    public static void onKeepAliveCallback(String event, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject object = new JSONObject(true);
            object.put("event", event);
            object.put("data", data);
            callback.invokeAndKeepAlive(object);
        }
    }
}
