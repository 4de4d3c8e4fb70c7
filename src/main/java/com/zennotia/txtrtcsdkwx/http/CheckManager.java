package com.zennotia.txtrtcsdkwx.http;

/**
 * The second switch enterRoom depends on; false unless something sets it.
 */
public class CheckManager {
    public static boolean enable = false;
}
