package host;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.zennotia.txtrtcsdkwx.TXTRTCAppProxy;
import com.zennotia.txtrtcsdkwx.http.HttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part (stubs/runner): starts the plug-in as the uni-app host app does and plays a
 * page's JS calls against the names that the start registered, printing each call, answer and
 * callback. Used by HostRunner and by the tests.
 */
public class Page {
    public static LicenceServer licence;
    /** Every payload a callback was given, in order. */
    public final List<Object> got = Collections.synchronizedList(new ArrayList<>());
    public final Activity activity;
    public final WXSDKInstance instance;
    private final Map<String, Object> made = new HashMap<>();
    private int line;

    public Page() throws Exception {
        if (licence == null) {
            licence = new LicenceServer();
            System.setProperty(HttpClient.LICENCE_URL, licence.url());
        }
        new TXTRTCAppProxy().onCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
    }

    /** The module or component made for a registered name, made on first use. */
    public Object module(String name) throws Exception {
        Object target = made.get(name);
        if (target == null) {
            Class<?> type = WXSDKEngine.getRegistered(name);
            if (type == null) {
                throw new IllegalArgumentException("nothing is registered as " + name);
            }
            if (WXModule.class.isAssignableFrom(type)) {
                WXModule module = (WXModule) type.newInstance();
                instance.addModule(module);
                target = module;
            } else {
                WXComponent<?> component = (WXComponent<?>) type.getConstructor(WXSDKInstance.class, WXVContainer.class,
                        BasicComponentData.class).newInstance(instance, null, new BasicComponentData());
                component.createView();
                target = component;
            }
            made.put(name, target);
        }
        return target;
    }

    /**
     * Plays one line, `name.method [JSON arguments]` ("instance" names the page instance), and
     * answers what the method returns.
     */
    public Object run(String script) throws Exception {
        final int number = ++line;
        System.out.println("[" + number + "] " + script);
        int space = script.indexOf(' ');
        String call = space < 0 ? script : script.substring(0, space);
        JSONArray args = space < 0 ? new JSONArray() : JSON.parseArray(script.substring(space + 1));
        int dot = call.lastIndexOf('.');
        String name = call.substring(0, dot);
        Object target = name.equals("instance") ? instance : module(name);
        Method method = find(target, call.substring(dot + 1), args.size());
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == JSCallback.class) {
                // Any non-null argument in a callback's place becomes a local callback that
                // records its payload, and the argument's own value is not used, where Weex
                // instead hands over an id that leads back to a JS function.
                values[i] = args.get(i) == null ? null : new JSCallback() {
                    @Override
                    public void invoke(Object data) {
                        got.add(data);
                        System.out.println("[" + number + "] callback: " + JSON.toJSONString(data));
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        got.add(data);
                        System.out.println("[" + number + "] event: " + JSON.toJSONString(data));
                    }
                };
            } else {
                values[i] = TypeUtils.cast(args.get(i), types[i], ParserConfig.getGlobalInstance());
            }
        }
        Object answer;
        try {
            // The method runs on the calling thread whatever its JSMethod uiThread flag says,
            // where Weex moves such calls to the UI thread; the main looper is idled only after
            // the method returns.
            answer = method.invoke(target, values);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (method.getReturnType() != void.class) {
            System.out.println("[" + number + "] answer: " + JSON.toJSONString(answer));
        }
        return answer;
    }

    /**
     * Methods are matched by name and argument count, where Weex keys module methods by name
     * alone; any public method of the page instance may be called, with no JSMethod mark needed.
     */
    private static Method find(Object target, String name, int arity) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == arity
                    && (target instanceof WXSDKInstance || method.isAnnotationPresent(JSMethod.class))) {
                return method;
            }
        }
        throw new IllegalArgumentException("no JS method " + name + " with " + arity + " arguments");
    }

    /** The last payload, as JSON. */
    public JSONObject last() {
        return (JSONObject) JSON.toJSON(got.get(got.size() - 1));
    }

    /** The last keep-alive payload of the named event, or null. */
    public JSONObject event(String name) {
        for (int i = got.size() - 1; i >= 0; i--) {
            JSONObject payload = (JSONObject) JSON.toJSON(got.get(i));
            if (name.equals(payload.get("event"))) {
                return payload;
            }
        }
        return null;
    }
}
