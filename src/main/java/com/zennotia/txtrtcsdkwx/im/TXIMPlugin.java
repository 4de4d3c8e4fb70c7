/*
 * Registers the five IM Weex modules under the names JavaScript uses to require them. An exception
 * during registration is printed and swallowed, so the modules later in the list are not
 * registered.
 */
package com.zennotia.txtrtcsdkwx.im;

import android.content.Context;

import com.taobao.weex.WXSDKEngine;

public class TXIMPlugin {

    public static void initPlugin(Context context) {

        try {
            WXSDKEngine.registerModule("TXIM-SdkWX", TXIMModule.class);
            WXSDKEngine.registerModule("TXIM-Conversation", TXIMConversationModule.class);
            WXSDKEngine.registerModule("TXIM-Group", TXIMGroupModule.class);
            WXSDKEngine.registerModule("TXIM-Friendship", TXIMFriendshipModule.class);
            WXSDKEngine.registerModule("TXIM-Signaling", TXIMSignalingModule.class);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
