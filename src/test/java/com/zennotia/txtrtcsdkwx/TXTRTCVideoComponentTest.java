/*
 * Checks that the txtrtc_video_view host holds at most one rendering child: a local preview, a
 * remote view or a sub-stream view. While one kind is shown, starting another leaves the host as
 * it is, and stopping the shown kind empties it. The recorded SDK calls show which user and which
 * child view the SDK was asked to render into.
 */
package com.zennotia.txtrtcsdkwx;

import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** txtrtc_video_view: one local, remote or sub-stream view at a time. */
@RunWith(RobolectricTestRunner.class)
public class TXTRTCVideoComponentTest {
    private Page page;

    private int children(String line) throws Exception {
        page.run("txtrtc_video_view." + line);
        // Runs one component line and answers how many children the host view has afterwards.
        return ((TXTRTCVideoComponent) page.module("txtrtc_video_view")).getHostView().getChildCount();
    }

    /** The view the SDK was last asked to render into under that call is the host's one child. */
    private void shows(String call, Object first) throws Exception {
        TXTRTCVideoView host = ((TXTRTCVideoComponent) page.module("txtrtc_video_view")).getHostView();
        // The first argument names what is rendered (true for the front camera preview, or a user
        // id), and the second must be the very view object the host shows.
        assertEquals(first, TRTCCloud.lastCall(call)[0]);
        assertSame(host.getChildAt(0), TRTCCloud.lastCall(call)[1]);
    }

    @Test
    public void oneViewAtATime() throws Exception {
        page = new Page();
        assertEquals(1, children("startLocalPreview [true]"));
        shows("startLocalPreview", true);
        // The array is taken before the line; if it is the same array afterwards, no new
        // startRemoteView reached the SDK while the local preview was showing.
        Object[] remote = TRTCCloud.lastCall("startRemoteView");
        assertEquals(1, children("startRemoteView [\"videoAlice\"]"));
        assertSame(remote, TRTCCloud.lastCall("startRemoteView"));
        assertEquals(0, children("stopLocalPreview []"));
        assertEquals(1, children("startRemoteView [\"videoAlice\"]"));
        shows("startRemoteView", "videoAlice");
        // Starting a remote view also sets that user's fill mode to 0.
        assertEquals("[videoAlice, 0]", java.util.Arrays.toString(TRTCCloud.lastCall("setRemoteViewFillMode")));
        // The count stays 1, and stopping the remote view then empties the host, so the sub-stream
        // start did not replace the remote view.
        assertEquals(1, children("startRemoteSubStreamView [\"videoBob\"]"));
        assertEquals(0, children("stopRemoteView [\"videoAlice\"]"));
        assertEquals("videoAlice", TRTCCloud.lastCall("stopRemoteView")[0]);
        assertEquals(1, children("startRemoteSubStreamView [\"videoBob\"]"));
        shows("startRemoteSubStreamView", "videoBob");
        assertEquals(0, children("stopRemoteSubStreamView [\"videoBob\"]"));
        assertEquals("videoBob", TRTCCloud.lastCall("stopRemoteSubStreamView")[0]);
    }
}
