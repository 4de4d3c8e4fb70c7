package com.zennotia.txtrtcsdkwx.common.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Turns SDK values that cannot cross the Weex bridge into ones JS can read. Null gives null.
 */
public class ConvertUtil {

    /**
     * A JSONObject with each key of the Bundle and its value.
     */
    public static JSONObject convertBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        for (String key : bundle.keySet()) {
            object.put(key, bundle.get(key));
        }
        return object;
    }

    /**
     * A PNG data URL that an image element can show.
     */
    public static String convertBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
