/*
 * Exposes TXTRTCVideoView to Weex pages as the txtrtc_video_view component. Each JS-callable
 * method forwards unchanged to the same-named method of the host view, so the start and stop rules
 * are those of TXTRTCVideoView.
 */
package com.zennotia.txtrtcsdkwx;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public class TXTRTCVideoComponent extends WXComponent<TXTRTCVideoView> {
    public TXTRTCVideoComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public TXTRTCVideoView initComponentHostView(@NonNull Context context) {
        TXTRTCVideoView view = new TXTRTCVideoView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @JSMethod
    public void startLocalPreview(boolean front) {
        getHostView().startLocalPreview(front);
    }

    @JSMethod
    public void stopLocalPreview() {
        getHostView().stopLocalPreview();
    }

    @JSMethod
    public void startRemoteView(String userId) {
        // Because the host view holds a single video child, this does nothing if a preview or
        // another stream is already showing.
        getHostView().startRemoteView(userId);
    }

    @JSMethod
    public void stopRemoteView(String userId) {
        getHostView().stopRemoteView(userId);
    }

    @JSMethod
    public void startRemoteSubStreamView(String userId) {
        getHostView().startRemoteSubStreamView(userId);
    }

    @JSMethod
    public void stopRemoteSubStreamView(String userId) {
        getHostView().stopRemoteSubStreamView(userId);
    }

}
