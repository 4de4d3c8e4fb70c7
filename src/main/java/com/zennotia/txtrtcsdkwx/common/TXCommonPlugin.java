package com.zennotia.txtrtcsdkwx.common;

import android.content.Context;

/**
 * The common part of the plug-in, started first by TXTRTCAppProxy. It has no module of its own to
 * register: its TXCommonManager is filled in by the modules that use it.
 */
public class TXCommonPlugin {

    public static void initPlugin(Context context) {
    }
}
