/*
 * Exposes a native video view to Weex pages: the host view created here is a TXTRTCLiveRoomView,
 * and each JS-callable method forwards to it. The page's JSCallback is turned into a
 * TRTCLiveRoomCallback.ActionCallback whose code and message go back through CallbackUtil. Preview
 * and playback render inside this component's own view, unlike the module's methods of the same
 * names.
 */
package com.zennotia.txtrtcsdkwx.liveroom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomCallback;
import com.zennotia.txtrtcsdkwx.common.util.CallbackUtil;

public class TXTRTCLiveRoomComponent extends WXComponent<TXTRTCLiveRoomView> {


    public TXTRTCLiveRoomComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public TXTRTCLiveRoomView initComponentHostView(@NonNull Context context) {
        // Sized to match its parent so the video view added later fills whatever box the page
        // layout gives the component.
        TXTRTCLiveRoomView view = new TXTRTCLiveRoomView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ));
        return view;
    }

    @JSMethod
    public void startCameraPreview(boolean frontCamera, JSCallback callback) {
        getHostView().startCameraPreview(frontCamera, actionCallback(callback));
    }

    @JSMethod
    public void stopCameraPreview() {
        getHostView().stopCameraPreview();
    }

    @JSMethod
    public void startPlay(String playUrl, JSCallback callback) {
        getHostView().startPlay(playUrl, actionCallback(callback));
    }

    @JSMethod
    public void stopPlay(String playUrl, JSCallback callback) {
        getHostView().stopPlay(playUrl, actionCallback(callback));
    }

    /**
     * One adapter per call; the captured JSCallback receives the SDK's result code and message
     * when the host view's SDK call reports back.
     */
    private TRTCLiveRoomCallback.ActionCallback actionCallback(final JSCallback jsCallback) {
        return new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        };
    }
}
