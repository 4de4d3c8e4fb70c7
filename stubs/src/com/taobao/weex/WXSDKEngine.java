package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Weex engine's registry (stubs/): keeps the module and component classes that
 * plug-ins register, by the name JS uses, for the host runner to make instances of.
 */
public class WXSDKEngine {
    private static final Map<String, Class<?>> registered = new HashMap<>();

    public static boolean registerModule(String moduleName, Class<? extends com.taobao.weex.common.WXModule> moduleClass) {
        registered.put(moduleName, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends com.taobao.weex.ui.component.WXComponent> clazz) {
        registered.put(type, clazz);
        return true;
    }

    /** The class registered under a name, or null. */
    public static Class<?> getRegistered(String name) {
        return registered.get(name);
    }
}
