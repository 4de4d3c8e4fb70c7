/*
 * Hosts one TXCloudVideoView at a time for the shared TRTCLiveRoom, adding it when preview or
 * playback starts and removing it when either stops. Both share the single mVideoView slot, so a
 * start call while it is filled does nothing, not even invoking its callback, and a stop call
 * while it is empty does nothing.
 */
package com.zennotia.txtrtcsdkwx.liveroom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.liteav.liveroom.model.TRTCLiveRoom;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXTRTCLiveRoomView extends FrameLayout {

    /**
     * Non-null exactly while a preview or playback started by this view is in place.
     */
    private TXCloudVideoView mVideoView = null;

    public TXTRTCLiveRoomView(Context context) {
        this(context,null);
    }

    public TXTRTCLiveRoomView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TXTRTCLiveRoomView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void startCameraPreview(boolean isFrontCamera, TRTCLiveRoomCallback.ActionCallback callback) {
        // The view is added before the SDK call so the SDK renders into a child already attached
        // and sized to fill this layout.
        if (mVideoView == null) {
            mVideoView = new TXCloudVideoView(getContext());
            this.addView(mVideoView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            ));
            TRTCLiveRoom.sharedInstance(getContext()).startCameraPreview(isFrontCamera, mVideoView, callback);
        }
    }

    public void stopCameraPreview() {
        if (mVideoView != null) {
            // The SDK is stopped before the view is removed, so rendering ends before its target
            // leaves the layout.
            TRTCLiveRoom.sharedInstance(getContext()).stopCameraPreview();
            this.removeView(mVideoView);
            mVideoView = null;
        }
    }

    public void startPlay(String playUrl, TRTCLiveRoomCallback.ActionCallback callback) {
        if (mVideoView == null) {
            mVideoView = new TXCloudVideoView(getContext());
            this.addView(mVideoView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            ));
            TRTCLiveRoom.sharedInstance(getContext()).startPlay(playUrl, mVideoView, callback);
        }
    }

    public void stopPlay(String playUrl, TRTCLiveRoomCallback.ActionCallback callback) {
        if (mVideoView != null) {
            // Stops the stream by URL; the callback is passed along only when a view is present,
            // so an empty slot leaves it uncalled.
            TRTCLiveRoom.sharedInstance(getContext()).stopPlay(playUrl, callback);
            this.removeView(mVideoView);
            mVideoView = null;
        }
    }
}
