/*
 * Bridges the IM SDK's conversation manager to Weex JavaScript. setConversationListener stores the
 * JS callback and registers one listener, which turns each SDK sync or conversation event into a
 * named event. getConversationList sends one paged request and reports it through
 * CallbackUtil.onCallback: code 0 with the JSON-converted result, or the SDK error code and
 * description.
 */
package com.zennotia.txtrtcsdkwx.im;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.zennotia.txtrtcsdkwx.common.util.CallbackUtil;

import java.util.List;

/**
 * 会话模块
 */
public class TXIMConversationModule extends WXModule {

    //会话事件回调
    private JSCallback mEventCallback = null;

    /**
     * V2TIMCallback 的回调
     */
    private V2TIMCallback v2TIMCallback(final JSCallback jsCallback){
        // Success reports code 0 with a null payload. Failure puts the description in that same
        // payload slot, so JavaScript must branch on the code and not on the payload.
        return new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess() {
                CallbackUtil.onCallback(0, null, jsCallback);
            }
        };
    }

    /**
     * 会话监听器
     */
    private V2TIMConversationListener mConversationListener = new V2TIMConversationListener(){
        @Override
        public void onSyncServerStart() {
            super.onSyncServerStart();
            // Sync events carry no data, so the payload is null, and the event name alone tells
            // them apart.
            CallbackUtil.onKeepAliveCallback("onSyncServerStart", null, mEventCallback);
        }

        @Override
        public void onSyncServerFinish() {
            super.onSyncServerFinish();
            CallbackUtil.onKeepAliveCallback("onSyncServerFinish", null, mEventCallback);
        }

        @Override
        public void onSyncServerFailed() {
            super.onSyncServerFailed();
            CallbackUtil.onKeepAliveCallback("onSyncServerFailed", null, mEventCallback);
        }

        @Override
        public void onNewConversation(List<V2TIMConversation> conversationList) {
            super.onNewConversation(conversationList);
            // JSON.toJSON builds a fastjson array of objects from each conversation's getters,
            // which the bridge can hand to JavaScript.
            CallbackUtil.onKeepAliveCallback("onNewConversation", JSON.toJSON(conversationList), mEventCallback);
        }

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            super.onConversationChanged(conversationList);
            CallbackUtil.onKeepAliveCallback("onConversationChanged", JSON.toJSON(conversationList), mEventCallback);
        }
    };

    /**
     * 设置会话监听器
     */
    @JSMethod
    public void setConversationListener(final JSCallback callback) {
        // The callback is stored before the listener is registered, so an event raised right after
        // registration already finds it. A later call replaces it, and only the newest callback
        // receives events.
        mEventCallback = callback;
        V2TIMManager.getConversationManager().setConversationListener(mConversationListener);
    }

    /**
     * 获取会话列表
     */
    @JSMethod
    public void getConversationList(long nextSeq, int count, final JSCallback jsCallback) {
        // nextSeq and count pass through unchanged; no paging state is kept here, so the caller
        // carries it between calls.
        V2TIMManager.getConversationManager().getConversationList(nextSeq, count, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
                public void onSuccess(V2TIMConversationResult result) {
                    //获取会话列表成功
                    CallbackUtil.onCallback(0, JSON.toJSON(result), jsCallback);
                }
                @Override
                public void onError(int code, String desc) {
                    //获取会话列表失败
                    CallbackUtil.onCallback(code, desc, jsCallback);
                }
            });
    }

}
