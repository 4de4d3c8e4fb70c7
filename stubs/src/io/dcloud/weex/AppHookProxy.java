package io.dcloud.weex;

import android.app.Application;

/**
 * Stand-in for the uni-app runtime's app hook (stubs/): the host app calls onCreate once when it
 * starts. The host runner (stubs/runner) plays that part.
 */
public interface AppHookProxy {
    void onCreate(Application application);
}
