/*
 * Holds at most one TXCloudVideoView child, filling the frame, that shows the local camera
 * preview, a remote user's main stream or a remote user's sub stream. Each start method acts only
 * when no child exists: it creates and attaches the child, sets a fill mode on the shared
 * TRTCCloud instance, then starts the stream into it. Each stop method acts only when a child
 * exists: it stops its stream, removes the child and clears the field. All six methods share that
 * one field.
 */
package com.zennotia.txtrtcsdkwx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

public class TXTRTCVideoView extends FrameLayout {
    /**
     * Null means nothing is shown; the start methods test it to avoid adding a second child.
     */
    private TXCloudVideoView mVideoView = null;

    public TXTRTCVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TXTRTCVideoView(Context context) {
        // Chains to the three-argument constructor with null attributes and default style 0.
        this(context, null);
    }

    public TXTRTCVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void startLocalPreview(boolean front) {
        if (mVideoView == null) {
            mVideoView = new TXCloudVideoView(getContext());
            addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The fill mode is set before the preview starts, on the same shared instance.
            TRTCCloud.sharedInstance(getContext()).setLocalViewFillMode(0);
            TRTCCloud.sharedInstance(getContext()).startLocalPreview(front, mVideoView);
        }
    }

    /**
     * Does nothing when no child exists; otherwise detaches and drops the child so a later start
     * builds a fresh one.
     */
    public void stopLocalPreview() {
        if (mVideoView != null) {
            TRTCCloud.sharedInstance(getContext()).stopLocalPreview();
            removeView(mVideoView);
            mVideoView = null;
        }
    }

    /**
     * userId selects whose main stream is drawn; the call is ignored while any child exists, even
     * one showing another user.
     */
    public void startRemoteView(String userId) {
        if (mVideoView == null) {
            mVideoView = new TXCloudVideoView(getContext());
            addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TRTCCloud.sharedInstance(getContext()).setRemoteViewFillMode(userId, 0);
            TRTCCloud.sharedInstance(getContext()).startRemoteView(userId, mVideoView);
        }
    }

    public void stopRemoteView(String userId) {
        if (mVideoView != null) {
            TRTCCloud.sharedInstance(getContext()).stopRemoteView(userId);
            removeView(mVideoView);
            mVideoView = null;
        }
    }

    /**
     * Same pattern as startRemoteView, but for the user's sub stream with its own fill-mode
     * setter.
     */
    public void startRemoteSubStreamView(String userId) {
        if (mVideoView == null) {
            mVideoView = new TXCloudVideoView(getContext());
            addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TRTCCloud.sharedInstance(getContext()).setRemoteSubStreamViewFillMode(userId, 0);
            TRTCCloud.sharedInstance(getContext()).startRemoteSubStreamView(userId, mVideoView);
        }
    }

    public void stopRemoteSubStreamView(String userId) {
        // Removes the child whatever started it, after telling the shared instance to stop this
        // user's sub stream.
        if (mVideoView != null) {
            TRTCCloud.sharedInstance(getContext()).stopRemoteSubStreamView(userId);
            removeView(mVideoView);
            mVideoView = null;
        }
    }
}
