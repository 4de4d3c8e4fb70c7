package com.taobao.weex.bridge;

/**
 * Stand-in for Weex's handle on a JS function (stubs/): invoke answers once, invokeAndKeepAlive
 * may answer many times.
 */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
