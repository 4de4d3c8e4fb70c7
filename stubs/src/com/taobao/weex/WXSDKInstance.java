package com.taobao.weex;

import android.content.Context;

import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Weex page instance (stubs/): made on the page's Context; it hands the Activity's
 * permission answer to every module of the page, as the host does.
 */
public class WXSDKInstance {
    private final Context mContext;
    private final List<WXModule> mModules = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** Binds a module made for this page to it. */
    public void addModule(WXModule module) {
        module.mWXSDKInstance = this;
        mModules.add(module);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : mModules) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
